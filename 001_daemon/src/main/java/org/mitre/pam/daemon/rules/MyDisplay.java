/*
 * Gives the Jess engine its input and output. The engine reads from a console window stream and
 * writes to the process's standard output and error, while the fact and rule event callbacks do
 * nothing.
 */
package org.mitre.pam.daemon.rules;

import java.applet.Applet;
import java.io.InputStream;
import java.io.PrintStream;

import jess.Deffacts;
import jess.Defrule;
import jess.Deftemplate;
import jess.ReteDisplay;
import jess.ValueVector;

////////////////////////////////////////////////////////////////////////

public class MyDisplay implements ReteDisplay {
  	/**
  	 * Created once in the constructor and never replaced. Infer also reads this field directly to
  	 * build its console parser.
  	 */
  	public ScrolledInputStream sin;

	public void assertFact( ValueVector v) {}

	public void retractFact( ValueVector v) {}

	public void addDeffacts( Deffacts df ) {}

	public void addDeftemplate( Deftemplate dt ) {}

	public void addDefrule( Defrule r ) {}

	public void activateRule( Defrule r ) {}

	public void deactivateRule( Defrule r ) {}

	public void fireRule( Defrule r ) {}

	public PrintStream stdout() { return System.out; }

	public InputStream stdin() { return sin; }

	public PrintStream stderr() { return System.err; }

	public Applet applet() { return null; }

	MyDisplay(String title) {
	    sin = new ScrolledInputStream(title);
	}
	
	/**
	 * Shows or hides the console window by passing straight through to its frame.
	 */
	public void setVisible(boolean vis) {
	    sin.setVisible(vis);
	}

	public boolean isVisible() {
	    return sin.isVisible();
	}
    }
