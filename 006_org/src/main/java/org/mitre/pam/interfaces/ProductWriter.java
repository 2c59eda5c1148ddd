package org.mitre.pam.interfaces;

import java.io.PrintWriter;

// visitor that accumulates data from the data structure and writes it when
// asked to write

public interface ProductWriter extends ProductVisitor {

	// output string with results
	public void writeResults( PrintWriter theWriter );

}
