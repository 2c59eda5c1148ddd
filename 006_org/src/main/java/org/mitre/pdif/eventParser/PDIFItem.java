package org.mitre.pdif.eventParser;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Defines interface for data items that can be written to PDIF output.
 */
public interface PDIFItem
{
    public void storeParts(PDIFWriter pdw) throws IOException;

    public void storeRelations(PDIFWriter pdw) throws IOException;

    // return the related PDIF items
    public Enumeration getRelatedPDIFItems();

    public String getKind();

    /**
     * PDIFOutManager keys its tables by this value, so it must be non-null and should be unique
     * per item.
     */
    public String getUid();

}
