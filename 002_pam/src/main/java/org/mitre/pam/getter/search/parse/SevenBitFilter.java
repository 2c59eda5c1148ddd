package org.mitre.pam.getter.search.parse;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a page's bytes to the HTML parser with the eighth bit cleared, so the parser reads
 * 7-bit ASCII whatever the page's character set.
 */
public class SevenBitFilter extends FilterInputStream
{
    public SevenBitFilter(InputStream in)
    {
        super(in);
    }

    public int read() throws IOException
    {
        int b = in.read();
        return b < 0 ? b : b & 0x7f;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        int n = in.read(b, off, len);
        for (int i = off; i < off + n; i++) b[i] &= 0x7f;
        return n;
    }
}
