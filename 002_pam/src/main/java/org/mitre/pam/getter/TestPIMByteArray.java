package org.mitre.pam.getter;

import java.util.StringTokenizer;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;

/**
 *   Creates a byte array product based on the input string and input radix.
 *   The input string must be byte numbers that are space separated in the format
 *   of the input worded radix (2, 8, 10, 16, etc.). The byte array for the product
 *   is composed using these numbers. Any number out of the legal byte range
 *   ([0, 255]) will cause a NumberFormatException to be thrown. This exception
 *   is reported, the corresponding byte is left as 0, and the product is still
 *   returned.
 * <p><blockquote><pre>
 *    Property Name  |      Type        |  Default   | Description
 *    __________________________________________________________________
 *       content          string          05 A8 FF 16   Input numbers
 *       radix            integer           16          numbers radix
 * </pre></blockquote>
 */
public class TestPIMByteArray extends PIMShell1
{
    /** the byte array (in source string) form */
    private static final String CONTENT = "content";
    /** the radix of the numbers in the input string */
    private static final String RADIX   = "radix";

    /**
     *   Creates a TestPIMByteArray object with default property values filled in to
     *   make it ready to run.
     */
    public TestPIMByteArray() {
        setDescription("A byte array producer for test purposes");
        setProperty(CONTENT, "05 A8 FF 16");
        setProperty(RADIX, "16");
        setProperty("meta_gui_group", "Test Source");
        metaStringInfo(CONTENT, "05 A8 FF 16", "The product content");
        metaIntegerInfo(RADIX, 16, "The radix of the product");
    }

    /**
     *   Creates the product to be pushed onto the PAM. It will be a BasicProduct with
     *   id set to the ID property of the module, and a description taken from the
     *   DESCRIPTION property of the module. The content of the product will be
     *   a byte array, composed of the byte values of the numbers in the input string.
     *   The input string is the CONTENT property and is space delimited. The
     *   numbers in this string are converted from their indicated radix (specified
     *   by a property called RADIX). Any number not contained within an unsigned
     *   byte range, [0, 255], will cause a NumberFormatException to be thrown.
     *   This exception will be reported and the corresponding byte left as 0;
     *   the product is always returned.
     */
    public Product doFetch() {
        // The id and description always come from the module, not from the content.
        BasicProduct prod = new BasicProduct(getId(), getDescription());

        // The content is split on whitespace (space, tab, newline, return, form feed), so runs of
        // spaces give no empty tokens.
        StringTokenizer st = new StringTokenizer(getProperty(CONTENT));
        // A radix outside 2..36 makes parseInt throw for every token, so every byte is reported
        // and stays 0.
        int radix = getIntegerProperty(RADIX, 16);
        int size = st.countTokens();
        // The array length is fixed by the token count, so a bad token leaves a 0 in its slot
        // rather than shortening the array.
        byte[] ba = new byte[size];

        for (int i=0; i < size; i++) {
            String s = new String(st.nextToken());
            try {
                // parseInt accepts a sign, so "-1" parses and has to be rejected by the range
                // check below.
                int tempInt = Integer.parseInt(s, radix);
                if (tempInt < 0 || tempInt > 255) {
                    throw new NumberFormatException("Not an unsigned byte format");
                } else {
                    // Values 128..255 wrap to negative bytes, e.g. "A8" in radix 16 is 168, stored
                    // as -88.
                    ba[i] = (byte)tempInt;
	        }
            } catch (NumberFormatException nfe) {
                reportException(nfe);
            }
        }

        prod.setContent(ba);

        return prod;
    }

}
