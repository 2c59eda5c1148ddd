/*
 * Module that returns a deep copy of each incoming product after applying a ProductIDFilter built
 * from the datePattern and idAtFront properties. The filter runs on the copy rather than on the
 * product passed in, and a null input yields null.
 */
package org.mitre.pam.aggregator;

import org.mitre.pam.interfaces.Product;

public class AppendDateToId extends NoSchedBase {

    public static final String DEBUG_KEY = "appendID";

    public static final String ID_AT_FRONT = "idAtFront";

    public static final String DATE_PATTERN = "datePattern";

    public static final String DEFAULT_DATE = " M/d/yyyy h:mm a ";

    public AppendDateToId() {

        setDescription("Prepends or appends a product's id");
        // These defaults match the fallbacks passed to the getters in buildProduct, so a property
        // that is missing behaves the same as its default.
        setProperty(ID_AT_FRONT, "true");
        setProperty(DATE_PATTERN, DEFAULT_DATE);
        setProperty("logActivity", "false");
        metaBooleanInfo(ID_AT_FRONT,
                        true,
                        "True if the id should be appended to front, " +
                        "otherwise it is appended to the back");

        metaStringInfo(DATE_PATTERN,
                       DEFAULT_DATE,
                       "The date format, such as: \"M/d/yyyy h:mm a\" ");
    }

    protected Product buildProduct(Product inProduct) {

        if (inProduct == null) {

            return null;
        }

        reporter.debugMsg("incoming product", inProduct, null, null, DEBUG_KEY);

        Product deepCopy = inProduct.cloneDeeper();

        // Both properties are read on every call, so a changed setting takes effect with the next
        // product.
        ProductIDFilter pif = new ProductIDFilter(getStringProperty(DATE_PATTERN, DEFAULT_DATE),
                                                  getBooleanProperty(ID_AT_FRONT, true));

        deepCopy.apply(pif);
        return deepCopy;
    }
}
