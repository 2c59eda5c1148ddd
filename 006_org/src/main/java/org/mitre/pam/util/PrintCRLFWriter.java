package org.mitre.pam.util;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * A PrintWriter whose println methods end the line with \r\n
 * instead of the platform line separator.
 */
public class PrintCRLFWriter extends PrintWriter {

    /**
     * Kept here because newLine() below must decide on flushing itself, and PrintWriter does not
     * expose its own flag.
     */
    protected boolean autoFlush = false;
    /**
     * Used on every platform, so lines end "\r\n" even where the system separator is "\n".
     */
    protected String lineSeparator = "\r\n";

    /**
     * Create a new PrintCRLFWriter that doesn't autoflush.
     *
     * @param out the Writer to use
     */
    public PrintCRLFWriter(Writer out) {
        this(out, false);
    }

    /**
     * Create a new PrintCRLFWriter that doesn't autoflush.
     *
     * @param out the OutputStream to use
     */
    public PrintCRLFWriter(OutputStream out) {
        this(out, false);
    }

    /**
     * Create a new printWriter, with autoflush specified
     *
     * @param out the OutputStream to use
     * @param autoFlush if true, autoflush output
     */
    public PrintCRLFWriter(OutputStream out, boolean autoFlush) {
        // OutputStreamWriter without a charset encodes with the platform default.
        this(new BufferedWriter(new OutputStreamWriter(out)), autoFlush);
    }

    /**
     * Create a new printWriter, with autoflush specified
     *
     * @param out the Writer to use
     * @param autoFlush if true, autoflush output
     */
    public PrintCRLFWriter(Writer out, boolean autoFlush) {
        super(out, autoFlush); // lineSeparator not used here
        this.autoFlush = autoFlush;
    }

    /**
     * Finish the line--this is the important part!
     *
     * Only flush if we are auto-flushing.
     */
    private void newLine() {
        // Written through the PrintWriter's write so the separator is buffered with the rest of
        // the line; flushing happens only in autoflush mode.
        super.write(lineSeparator);
        if (autoFlush) {
            this.flush();
        }
    }


    public void println() {
        // Holds the writer lock for the value and the line end together, so another thread cannot
        // write between them.
        synchronized (lock) {
            newLine();
        }
    }

    public void println(boolean x) {
        synchronized (lock) {
            print(x);
            newLine();
        }
    }

    public void println(char x) {
        synchronized (lock) {
            print(x);
            newLine();
        }
    }

    public void println(int x) {
        synchronized (lock) {
            print(x);
            newLine();
        }
    }

    public void println(long x) {
        synchronized (lock) {
            print(x);
            newLine();
        }
    }

    public void println(float x) {
        synchronized (lock) {
            print(x);
            newLine();
        }
    }

    public void println(double x) {
        synchronized (lock) {
            print(x);
            newLine();
        }
    }

    public void println(char x[]) {
        synchronized (lock) {
            print(x);
            newLine();
        }
    }

    public void println(String x) {
        synchronized (lock) {
            print(x);
            newLine();
        }
    }

    public void println(Object x) {
        synchronized (lock) {
            print(x);
            newLine();
        }
    }

}
