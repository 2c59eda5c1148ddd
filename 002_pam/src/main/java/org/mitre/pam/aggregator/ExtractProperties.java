/*
 * Module that parses name/value text out of the string content of basic products and stores it as
 * multi-valued properties. buildProduct deep-copies the input and applies a Filter configured from
 * the three separator properties. For each basic product with String content, the filter splits
 * the text into lines, splits each line into a key and value at the first key/value separator, and
 * splits the value into a ValueList. Products without String content pass through unchanged, and a
 * null input yields null.
 */
package org.mitre.pam.aggregator;

import java.util.StringTokenizer;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pdif.eventParser.ValueList;

public class ExtractProperties extends NoSchedBase {

    /**
     * Default separator for keywords and values
     */
    protected static String DEF_KEYVALUE_SEPARATOR = ":";

    /**
     * Default separator for lines
     */
    protected static String DEF_LINE_DELIM = "\r\n";

    /**
     * Default separator for values
     */
    protected static String DEF_VALUE_DELIM = "|" ;

    /**
     * Constant key for the key/value separator setting
     */
    public static final String KEYVALUE_SEPARATOR = "keyValueSeparator";

    /**
     * Constant key for the line separator setting
     */
    public static final String LINE_DELIM = "lineSeparator";

    /**
     * Constant key for the value separator setting
     */
    public static final String VALUE_DELIM = "valueSeparator";

    private static final String DEBUG_KEY = "ExtractProperties";

    /**
     * Creates a new module and sets the default properties.
     */
    public ExtractProperties() {

        setDescription("Extracts name/value pairs from a product's string content and sets them to its properties");

        // The line and value delimiters are character sets for StringTokenizer, not whole strings.
        // The default therefore splits on either a carriage return or a line feed, and runs of
        // them yield no empty lines.
        setProperty(LINE_DELIM, DEF_LINE_DELIM);
        setProperty(KEYVALUE_SEPARATOR, DEF_KEYVALUE_SEPARATOR);
        setProperty(VALUE_DELIM, DEF_VALUE_DELIM);

        metaStringInfo(LINE_DELIM,
                       DEF_LINE_DELIM,
                       "The characters in the delim string are the delimiters for separating lines.");

        metaStringInfo(KEYVALUE_SEPARATOR,
                       DEF_KEYVALUE_SEPARATOR,
                       "String that the separates key name from its value.");

        metaStringInfo(VALUE_DELIM,
                       DEF_VALUE_DELIM,
                       "The characters in the delim string are the delimiters for separating multiple values.");
    }

    protected Product buildProduct(Product inProduct) {

        if (inProduct == null) {
            return null;
        }

        Product p = inProduct.cloneDeeper();

        // Separators are read on each call, so property edits apply to the next product. The
        // Filter receives this module's reporter for its debug output.
        Filter filter = new Filter(getStringProperty(LINE_DELIM, DEF_LINE_DELIM),
                                   getStringProperty(KEYVALUE_SEPARATOR, DEF_KEYVALUE_SEPARATOR),
                                   getStringProperty(VALUE_DELIM, DEF_VALUE_DELIM),
                                   reporter);

        p.apply(filter);

        return p;
    }

    class Filter implements ProductFilter {

        Reporter reporter;

        String lineDelim;
        String keyValueSeparator;
        String valueDelim;

        Filter(String lineDelim, String keyValueSeparator, String valueDelim, Reporter reporter) {

            this.lineDelim = lineDelim;
            this.keyValueSeparator = keyValueSeparator;
            this.valueDelim = valueDelim;
            this.reporter = reporter;
        }

        private void processLine(String line, Product p) {

            // **For each line**

            StringTokenizer st = new StringTokenizer(line, lineDelim);

            // Example: with the defaults, "Title: A|B\r\nNote:\r\n:x" gives key Title with values
            // A and B. It skips Note because its trimmed value is empty, and skips ":x" because
            // its separator sits at index 0.
            while (st.hasMoreElements()) {

                String tok = st.nextToken();

                // **Look for first separator**

                int pos = tok.indexOf(keyValueSeparator);

                // Requiring a position of at least 1 rejects lines with no separator (-1) and
                // lines whose key would be empty (0).
                if (pos >= 1) {

                    String key = tok.substring(0, pos).trim();

                    // The value starts after the whole separator, which may be longer than one
                    // character.
                    String value = tok.substring(pos + keyValueSeparator.length()).trim();

                    reporter.debugMsg("found key=", key, ", value=", value, DEBUG_KEY);

                    if (value.length() == 0) {
                        continue;
                    }

                    StringTokenizer keyValue = new StringTokenizer(value, valueDelim);

                    // A value made only of delimiter characters, such as "|||", has no tokens and
                    // sets nothing.
                    if (keyValue.hasMoreElements()) {

                        ValueList vl = new ValueList(keyValue);

                        ((HasProperties)p).setPropertyValues(key, vl);

                        reporter.debugMsg("set property: key=", key, " value=", vl, DEBUG_KEY);
                        
                    }
                }

            } // end of while (st.hasMoreElements())
        }
        
        public boolean filter(ContainerProduct parent, Product p) {

            if (p instanceof BasicProduct) {

                // Content other than a String, including null, is ignored.
                Object content = ((BasicProduct)p).getContent();

                if (content instanceof String) {

                    processLine((String)content, p);
                }
            }

            return true;
        }
    }
}
