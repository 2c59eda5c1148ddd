package org.mitre.pam.util;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A PrintWriter that writes LF (line-feed) \n at the ends of lines.
 */

public class PrintLFWriter extends PrintCRLFWriter {

	/**
	 * Output is not flushed automatically on println; use the boolean constructor to enable that.
	 */
	public PrintLFWriter(Writer writer) {
		this(writer, false);
	}

	public PrintLFWriter(OutputStream os) {
		this(os, false);
	}

	public PrintLFWriter(OutputStream os, boolean flush) {
		this(new BufferedWriter(new OutputStreamWriter(os)), flush);
	}

	public PrintLFWriter(Writer writer, boolean flush) {
		super(writer, flush);
		// Set after super() so this value replaces the superclass separator and every line ends
		// with a single LF.
		this.lineSeparator = "\n";
	}
}
