package org.mitre.pam.getter.search.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The scanner under the web-page getters: junk HTML never stops it, and its tokens give back the
 * page as read (WebCopy writes them out again), 8-bit bytes with the eighth bit cleared.
 */
class HTMLParserTest
{
    @Test
    void junkHtmlIsReadToTheEndAndGivenBackAsItCame() throws Exception
    {
        String junk = "a < b <p align=\"left>x</p> <a href='q'=> <br/> <x-y:z k=v>caf\u00e9 <!-- open";
        LoggingHTMLParser parser = new LoggingHTMLParser(new ByteArrayInputStream(junk.getBytes(StandardCharsets.ISO_8859_1)), null);
        StringBuffer back = new StringBuffer();
        for (Token t = parser.getNextToken(); t.kind != 0; t = parser.getNextToken()) back.append(t.image);
        assertEquals(junk.replace('\u00e9', 'i'), back.toString());
    }
}
