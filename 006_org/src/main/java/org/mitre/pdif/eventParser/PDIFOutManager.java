package org.mitre.pdif.eventParser;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Knows which PDIFObjectPart, PDIFObjects are pending output   
 *
 */
public class PDIFOutManager
{
    /**
     * All three tables are keyed by uid; an id recorded as output is removed from partsNeedOutput
     * and never re-added by addNeedsOutput.
     */
    Hashtable partsAlreadyOutput = new Hashtable(20);
    Hashtable partsHaveRelation = new Hashtable(20);
    Hashtable partsNeedOutput;

    /** 
     * <blockquote><em>Constructor</em><blockquote>
     */
    public PDIFOutManager()
    {
        partsNeedOutput = new Hashtable(20);
    }

    /**
     * 
     * <blockquote><em>Constructor</em></blockquote>
     * @param partsNeedOutput The parts needing output; a copy is kept.
     */
    public PDIFOutManager(Hashtable partsNeedOutput)
    {
        // Shallow copy: removals here leave the caller's table alone, but the part objects are
        // shared.
        this.partsNeedOutput = (Hashtable) partsNeedOutput.clone();
    }

     /** Record part as already output (is not also send to partsNeedOutput).
     * @param id The part id
     * @param part The part
      */
    public void addPartAlreadyOutput(Object id, Object part)
    {
        partsAlreadyOutput.put(id, part);
        partsNeedOutput.remove(id);
    }
    /**
     * <blockquote><em>mutator</em></blockquote>
     * @param part The part
     */
    public void addPartHasRelation(PDIFItem part)
    {
        // A second part with the same uid replaces the first.
        partsHaveRelation.put(part.getUid(), part);
    }

    /**
     * <blockquote><em>mutator</em></blockquote>
     * @param product The product
     */
    public void addNeedsOutput(PDIFItem product)
    {
        String partId = product.getUid();
        if (partsAlreadyOutput.containsKey(partId))
            return;
        if (partsNeedOutput.containsKey(partId))
            return;
        // The first item queued for a uid wins; later ones with the same uid are ignored.
        partsNeedOutput.put(partId, product);
    }

    public Enumeration getNeedsOutputEnumeration()
    {
        // Order follows the Hashtable, not the order items were added.
        return partsNeedOutput.elements();
    }

    public Enumeration getRelationEnumeration()
    {
        return partsHaveRelation.elements();
    }

    /**
     * <blockquote><em>accessor</em></blockquote>
     * @return Whether there are any parts that need output.
     */
    public boolean hasNeedOutputParts()
    {
        return partsNeedOutput.size() > 0;
    }
    /**
     * <blockquote><em>accessor</em></blockquote>
     * @return whether any relations exist
     */
    public boolean hasRelations()
    {
        return partsHaveRelation.size() > 0;
    }
}
