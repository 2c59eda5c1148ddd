/*
 * Module that reduces a product to headlines by deep-copying the input and then running two
 * filters over the copy in order. FilterAllButHeadline blanks long descriptions, and it blanks all
 * content except URLs when those are kept. FilterOutDuplicates removes basic products whose id has
 * already been seen and rewrites the description of the first one as a marker. Because the
 * duplicate pass runs second, the marker text is set after descriptions are trimmed, so the length
 * limit does not erase it.
 */
package org.mitre.pam.aggregator;

import java.net.URL;
import java.util.Hashtable;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.ProductShell;

public class HeadlinesOnly extends NoSchedBase {

    public static String KEEPING_URL = "keepURLs";
    public static String MAX_DESCRIPTION_LENGTH = "maxDescriptionLength";

    /**
     * Constructs a new instance and sets properties to default values.
     */
    public HeadlinesOnly() {

        setDescription("Removes everything but the product's headline");
        setProperty(KEEPING_URL, "false");
        // With the default limit of 0, any non-empty description is longer than the limit and is
        // cleared.
        setProperty(MAX_DESCRIPTION_LENGTH, "0");
        metaBooleanInfo(KEEPING_URL,
                                false,
                                "Include URLs in the output");
        metaIntegerInfo(MAX_DESCRIPTION_LENGTH,
                        0,
                        "Maximum size of the output");
    }

    class FilterAllButHeadline implements ProductFilter {
        int maxDescriptionLength;
        boolean keepingURL;

        FilterAllButHeadline(int maxDescriptionLength, boolean keepingURL) {
            this.maxDescriptionLength = maxDescriptionLength;
            this.keepingURL = keepingURL;
        }

        public boolean filter(ContainerProduct parent, Product p) {

            if (p instanceof ContainerProduct) {
                return true;
            }

            if (p instanceof BasicProduct) {

                BasicProduct bp = (BasicProduct)p;

                // Example: with a limit of 10, a 12-character description becomes "" while a
                // 10-character one is kept.
                if (((ProductShell)bp).getDescription().length() > maxDescriptionLength) {

                    bp.setDescription("");
                }

                // Content survives only when it is a URL and keepURLs is true; any other
                // combination replaces it with an empty string.
                if (!(bp.getContent() instanceof URL) || !keepingURL) {

                    bp.setContent("");
                }
            }
            return true;
        }
    }

    /**
     * Removes products whose id was already seen and marks the first one
     * as having duplicates.
     */
    class FilterOutDuplicates implements ProductFilter {

        boolean keepingURL;

        /**
         * Maps each product id to the first basic product seen with it. A fresh filter is made for
         * every buildProduct call, so ids are not remembered across products.
         */
        Hashtable unique = new Hashtable();

        FilterOutDuplicates(boolean keepingURL) {
            this.keepingURL = keepingURL;
        }

        public boolean filter(ContainerProduct parent, Product p) {

            if (p instanceof ContainerProduct) {

                return true;
            }

            if (p instanceof BasicProduct) {

                BasicProduct bp = (BasicProduct)p;

                String productId = ((Identifiable)p).getId();

                if (!unique.containsKey(productId)) {

                    unique.put(productId, bp);

                } else {

                    BasicProduct uniqueProduct = (BasicProduct)unique.get(productId);

                    // The later duplicate is removed from its parent and the marker goes on the
                    // first product, so the first occurrence is the one kept.
                    parent.removeElement(p);

                    String d = keepingURL ? "* Multiple instances of this product id exist, first URL is:"
                                        : "* Multiple instances of this product id exist *";

                    uniqueProduct.setDescription(d);
                }
            }

            return true;
        }
    }

    protected Product buildProduct(Product jugglersProduct) {

        if (jugglersProduct == null) {

            return null;
        }

        Product p = jugglersProduct.cloneDeeper();

        boolean keepingURL = false;

        keepingURL = getBooleanProperty(KEEPING_URL, false);
        p.apply(new FilterAllButHeadline(getMaxDescriptionLength(), keepingURL));
        p.apply(new FilterOutDuplicates(keepingURL));

        return p;
    }

    public int getMaxDescriptionLength() {

        int maxDescriptionLength=0;

        // A missing or non-numeric value, such as "abc", falls back to 0, while "40" gives 40.
        String max = getProperty(MAX_DESCRIPTION_LENGTH);

        if (max != null) {
            try {
                maxDescriptionLength = new Integer(max);

            } catch (NumberFormatException e) {
                // Just use default of 0.
            }
        }

        return maxDescriptionLength;
    }
}
