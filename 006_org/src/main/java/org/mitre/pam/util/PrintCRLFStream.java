package org.mitre.pam.util;

import java.io.OutputStream;
import java.io.PrintWriter;

public class PrintCRLFStream extends PrintWriter {

    private boolean autoflush;
    private boolean trouble;

    /**
     * Constructs a PrintCRLFStream from an existing OutputStream.  This
     * writer will not flush automatically.
     *
     * @param      out   The output stream to which values and
     *             objects will be printed
     *
     * @see        java.io.PrintWriter
     */
    public PrintCRLFStream(OutputStream out) {
        super(out);
    }

    /**
     * Constructs a PrintCRLFStream from an existing OutputStream with the
     * specified autoflush mode.
     *
     * @param      out       The output stream to which values and
     *                       objects will be printed
     * @param      autoFlush Whether or not the <code>println</code>
     *                       methods will flush the output buffer
     *
     * @see        java.io.PrintWriter
     */
    public PrintCRLFStream(OutputStream out, boolean autoFlush) {
        super(out, autoFlush);
        this.autoflush = autoFlush;
    }

    public void write(char[] buf, int off, int len) {
        synchronized (lock) {
            for (int i = off; i < off + len; i++) {
                write(buf[i]);
            }
        }
    }

    public void write(String s, int off, int len) {
        synchronized (lock) {
            for (int i = off; i < off + len; i++) {
                write(s.charAt(i));
            }
        }
    }

    public void println() {
        synchronized (lock) {
            write('\n');
            if (autoflush) {
                flush();
            }
        }
    }


    /**
     * Every character written, including strings and line ends, passes through this method to get
     * the CR. A CR already before the LF is not detected, so "\r\n" becomes "\r\r\n".
     */
    public void write(int b) {
        // modify the stream to put the CR there if its a LF
        if (b == '\n') {
            super.write('\r');
        }

        super.write(b);
    }
}
