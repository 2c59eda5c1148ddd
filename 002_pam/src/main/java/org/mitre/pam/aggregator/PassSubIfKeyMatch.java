/*
 * Filters a product tree by keyword. Each leaf whose String or URL text contains any configured
 * word is kept or dropped, depending on the pass/reject setting. buildProduct deep-copies the
 * input and walks the copy with a FilterMatches filter, which removes failing leaves from their
 * parent container. It then prunes the copy and unwraps or discards it according to how many
 * elements remain. A root leaf that fails has no parent to be removed from, so the filter raises a
 * flag and buildProduct returns null; filtering is applied only to the clone.
 */
package org.mitre.pam.aggregator;

import java.net.URL;
import java.util.Enumeration;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pdif.eventParser.ValueList;

/*
* Juggler class that passes or rejects content or the sub-product if it matches a given key or word list.
* 
*/
public class PassSubIfKeyMatch extends NoSchedBase
{
    private static final String KEYS = "wordList";
    private static final String PASS_OR_REJECT ="passOrReject";
    private static final String[] PASS_OR_REJECT_VALUES = {"pass", "reject"};

    private static final String DEBUG_KEY= "PassSubIfKeyMatch";

    public PassSubIfKeyMatch()
    {
        setDescription("Pass/rejct only those products/subproducts that match any of the keywords");
        String[] initWords = {"word1", "word2"};
        ValueList vl = new ValueList(initWords);
        setPropertyValues(KEYS, vl);
        setProperty(PASS_OR_REJECT, "pass"); // default

        metaEnumerationInfo(PASS_OR_REJECT, "pass", "If criteria match then pass or reject the product?", PASS_OR_REJECT_VALUES);
        metaMultiStringInfo(KEYS, vl, "list of words for filter criteria");
    }
    class FilterMatches implements ProductFilter
    {
        ValueList keys;
        boolean   rejectFlag;
        Reporter  reporter;
        /**
         * Set only when the root itself is a rejected leaf; buildProduct reads it after apply
         * returns.
         */
        boolean   rejectWholeProduct = false;
        boolean   debug = false;

        FilterMatches(ValueList keys, boolean rejectFlag, Reporter reporter)
        {
            this.keys=keys;
            this.rejectFlag= rejectFlag;
            this.reporter=reporter;
        }

        public boolean filter(ContainerProduct parent, Product p)
        {
            if (p instanceof ContainerProduct)
                return true; //ok

            if (p instanceof BasicProduct)
            {
                String text;
                Object theContent = p.getContent();
                if (theContent instanceof String)
                {
                    text = (String)theContent;
                }
                else if (theContent instanceof URL)
                {
                    text = ((URL)theContent).toString();
                }
                else
                {
                    // Leaves with any other content type are reported but kept, in either mode.
                    reporter.assert_(false, "PassIfKeyMatch Juggler: skipping non-supported product type: ",theContent.getClass(),null,null);
                    return true;
                }


                boolean found= false;
                // Matching is a case-sensitive substring search, and the first key found ends the
                // loop.
                for (Enumeration keyEnum = keys.elements(); keyEnum.hasMoreElements(); )
                {
                    String key = (String)keyEnum.nextElement();
                    if (text.indexOf(key) >=0)
                    {
                        reporter.debugMsg("match found key=",key," in content=",text,DEBUG_KEY);
                        found = true;
                        break;
                    }
                }
                if (!found && debug)
                    reporter.debugMsg("match not found keys=[", keys.toString(), "] in content=",text,DEBUG_KEY );

                // Pass mode (rejectFlag false) drops leaves containing no key, and reject mode
                // drops leaves containing one. For example, with keys word1 and word2 and text
                // "has word2", found is true, so the leaf survives in pass mode and is removed in
                // reject mode.
                if (found == rejectFlag)
                {
                    reporter.debugMsg("reject subproduct ",((Identifiable)p).getId()," content=", text, DEBUG_KEY );

                    // A null parent means p is the root leaf itself, so the rejection is reported
                    // to the caller through rejectWholeProduct.
                    if (parent == null)
                    {
                        rejectWholeProduct = true;
                        return true;
                    }
                    else
                    {
                        parent.removeElement(p);
                    }
                }

                return true;
            }

            // other product types are left in place
            return true;
        }
    }

    protected Product buildProduct(Product inProduct)
    {
        if (inProduct == null)
            return null;

        String sReject = getStringProperty(PASS_OR_REJECT, "pass");
        // Any value other than reject or false, compared ignoring case, selects pass mode.
        boolean reject = sReject.equalsIgnoreCase("reject") || sReject.equalsIgnoreCase("false");

        ValueList keys = getPropertyValues(KEYS);
        // A list holding only an empty string is refused, since indexOf finds an empty key in
        // every text.
        if (keys.size() == 0 || (keys.size() == 1 && ((String)keys.elementAt(0)).length()==0))
            throw new IllegalArgumentException("Missing value for "+KEYS);

        Product p = inProduct.cloneDeeper();
        FilterMatches filter = new FilterMatches(keys, reject, reporter);
        
        // The per-miss debug message is built only when this debug key is enabled.
        filter.debug = reporter.isDebugKey(DEBUG_KEY);
        p.apply(filter);

        if (filter.rejectWholeProduct)
            return null;

        // Removing leaves can leave empty containers, so prune runs before the size check; a
        // single survivor is returned unwrapped rather than inside its container.
        if ((p != null) && (p instanceof VectorProduct))
        {
            VectorProduct vp = (VectorProduct)p;
            vp.prune();
            if (vp.size()==0)
                p = null;
            else if (vp.size() == 1)
                p = (Product)vp.elementAt(0);
        }

        return p;

    }

}
