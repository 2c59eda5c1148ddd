/*
 * Checks Codecs on known round trips, on malformed input that must fail or give null, and on
 * worked coordinate conversions.
 */
package org.mitre.pam.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CodecsTest
{
    @Test
    void base64BothWaysForStringsAndLines()
    {
        assertEquals("QWJkrP4io2UiBNGjnewcHHGsRUA=", Codecs.base64Encode("Administrator:secret"));
        assertEquals("Administrator:secret", Codecs.base64Decode("QWJkrP4io2UiBNGjnewcHHGsRUA="));
        assertArrayEquals(new byte[] { 0, -1, 10 }, Codecs.base64Decode(Codecs.base64Encode(new byte[] { 0, -1, 10 })));
    }

    @Test
    void uudecodeDecodesALineAndRejectsText()
    {
        // The length character '#' is 3 above space, so three bytes come from the four characters
        // after it.
        assertEquals("Cat", new String(Codecs.uudecode("#0V%T".getBytes())));
        assertThrows(IllegalArgumentException.class, () -> Codecs.uudecode("begin 644 cat.txt".getBytes()));
        // 'M' gives a count of 45, which needs 60 encoded characters, but only four follow.
        assertThrows(IllegalArgumentException.class, () -> Codecs.uudecode("M0V%T".getBytes()));
    }

    @Test
    void urlAndHtmlEncodings()
    {
        assertEquals("/docs/report 1.txt?v=2", Codecs.URLdecode("/docs/report%201.txt?v=2"));
        // A '%' without two hex digits makes URLDecoder throw, which URLdecode turns into null.
        assertNull(Codecs.URLdecode("100%"));
        // Space, '&' and both UTF-8 bytes of the é are escaped, while '/' passes through.
        assertEquals("a%20b/c%26d%C3%A9.txt", Codecs.urlPathEncode("a b/c&d\u00e9.txt"));
        assertEquals("&lt;b&gt;&quot;Tom&quot; &amp; Jerry&lt;/b&gt;", Codecs.HTMLEncode("<b>\"Tom\" & Jerry</b>"));
    }

    @Test
    void earthCoordinates()
    {
        assertEquals(40.5, Codecs.convertEarthCoordinateToDegrees("40.30.00N", true), 1e-9);
        // 75 plus 15/60 gives 75.25, negated for W.
        assertEquals(-75.25, Codecs.convertEarthCoordinateToDegrees("75.15.00W", false), 1e-9);
        assertEquals(-10.0, Codecs.convertEarthCoordinateToDegrees("10.0.0S", true), 1e-9);
        assertThrows(NumberFormatException.class, () -> Codecs.convertEarthCoordinateToDegrees("40.00.00E", true));
        // 'Y' is taken as the hemisphere letter and is not N or S, so this fails before any number
        // is parsed.
        assertThrows(NumberFormatException.class, () -> Codecs.convertEarthCoordinateToDegrees("forty", true));
    }
}
