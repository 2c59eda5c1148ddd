package org.mitre.pam.getter.search.parse;

import java.io.InputStream;

/**
 * The character stream HTMLParserTokenManager reads, under the name the parser's callers use for
 * it: JavaCC's SimpleCharStream over the page's bytes.
 */
public class ASCII_CharStream extends SimpleCharStream
{
    public ASCII_CharStream(InputStream in, int startLine, int startColumn)
    {
        super(in, startLine, startColumn);
    }
}
