/*
 * Builds one test product after an optional delay. The constructor registers content, ID, delay
 * and modification-date properties with defaults and metadata. doFetch reads them back, asks
 * makeContent for a content object and passes it to the executive's product factory, choosing the
 * overload by the object's runtime type. Subclasses override only makeContent to supply other
 * kinds of content.
 */
package org.mitre.pam.getter;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.store.FileRef;

public class TestPIM1 extends PIMShell1
{
    public static final String CONTENT = "content";
    public static final String PRODUCT_ID = "productID";
    public static final String DELAY = "delayInSeconds";
    public static final String MODIFICATION_DATE = "modificationDateInMilliseconds";
    public static final String TEST_CATEGORY = "Test Source";

    public TestPIM1() {
        setDescription("Creates a string product");
        setProperty(CONTENT, "<content>");
        metaStringInfo(CONTENT, "<content>", "This becomes the content of the product");
        getId();
        setProperty(PRODUCT_ID, "");
        metaStringInfo(PRODUCT_ID, "", "Optinal ID of the product");
        setProperty(DELAY, "2");
        metaIntegerInfo(DELAY, 2, "Amount of time to delay before returning a product");
        setProperty(MODIFICATION_DATE, "");
        metaStringInfo(MODIFICATION_DATE, "", "Optional modification date for the product");
        setProperty("meta_gui_group", TEST_CATEGORY);
    }

    public Product doFetch() {
        // The delay is in seconds. A value of 0 or less skips the sleep, and any exception thrown
        // during the sleep is swallowed so the fetch still goes on.
        int delay = getIntegerProperty(DELAY, 2);
        if (delay > 0) {
            try { Thread.sleep(1000 * delay); } catch (Exception e) {}
        }

        String id = getProperty(PRODUCT_ID);
        // An absent or empty PRODUCT_ID, which is the default, falls back to the module's own ID.
        if (id == null || id.length() == 0) {
            id = getId();
        }
        Object content = makeContent();
        Product prod = null;
        // FileRef and URL content each get their own factory overload; anything else is passed as
        // its string form, so the default "<content>" string takes the last branch.
        if (content instanceof FileRef) {
            prod = exec.getProductFactory().makeProduct(id, getDescription(), (FileRef)content);
        } else if (content instanceof java.net.URL) {
            prod = exec.getProductFactory().makeProduct(id, getDescription(), (java.net.URL)content);
        } else {
            prod = exec.getProductFactory().makeProduct(id, getDescription(), content.toString());
        }

        String dateString = getProperty(MODIFICATION_DATE);
        // The date is read as milliseconds. Text that is not a long, such as "yesterday", is
        // ignored, so the product keeps the date the factory gave it.
        if (dateString != null && dateString.length() != 0) {
            try {
                prod.setModificationDate(Long.parseLong(dateString));
            } catch (NumberFormatException nfe) {
                // ignored
            }
        }
        return prod;
    }

    /**
     * Returns the CONTENT property as a string, or empty if it is absent.
     */
    protected Object makeContent() {
        return getStringProperty(CONTENT, "");
    }
}
