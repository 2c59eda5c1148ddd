/*
 * Tests queued module delivery by listing the ids of received products in a rolling window. Each
 * call to putQueuedProduct numbers the product, adds "n --> id" to a history capped by the
 * windowSize property, redraws the whole list and then sleeps for sleepTime milliseconds. The
 * frame is a MyFrame, which hides rather than closes, so it is built once and shown again on later
 * calls.
 */
package org.mitre.pam.putter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.util.Vector;

import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;

/** testing QueuedModules
 */
public class TestQueuedDIM extends QueuedDIMShell
{
	Frame window;
	TextArea text;

	private static final String META_DATA = "showMetaData"; // boolean property

	private static final String SLEEP_TIME = "sleepTimeMillis"; // integer property
	private static final String DEBUG_KEY = "testQueuedDIM";
	private static final String WINDOW_SIZE = "windowSize";
	int sequenceNumber;
	/**
	 * Lines currently shown, oldest first; bounded by windowSize in putQueuedProduct.
	 */
	Vector history = new Vector (10); // Strings

	int sleepTime = 3000;
	/**
	 * Reused buffer that holds the joined history text before it is set into the text area.
	 */
	StringBuffer windowText = new StringBuffer (1000);

	public TestQueuedDIM ()
	{
		setDescription ("displays input product summary (for test purposes)");
		setProperty (SLEEP_TIME, "3000");
		setProperty (WINDOW_SIZE, "15");
		metaIntegerInfo (SLEEP_TIME, 3000, "number of milliseconds to sleep after every window update");
	}

	public void setProperty (String property, String value)
	{
		if (property.equals (SLEEP_TIME) )
		{
			super.setProperty (property, value);
			sleepTime = getIntegerProperty (SLEEP_TIME, 3000);
		}
		else
			super.setProperty (property, value);
	}

	public void putQueuedProduct (Product prod)
	{
		showWindow();
		// Starts at 0, so the first product is shown as "1 --> ...".
		sequenceNumber ++;
		String body;
		if (prod == null)
		{
			body = "<nothing provided>";
		}
		else
		{
			// Non-null products are assumed to implement Identifiable; only the id is listed, not
			// the content.
			body = ((Identifiable) prod).getId ();
		}
		int maxSize = getIntegerProperty (WINDOW_SIZE, 15);
		// A value below 1 is treated as 1, so the newest entry always fits.
		if (maxSize < 1)
			maxSize = 1;
		// A loop rather than a single removal, so lowering windowSize trims at once: with 15
		// entries and windowSize set to 5, eleven are removed and the new one makes 5.
		while (history.size () >= maxSize)
		{
			history.removeElementAt (0);
		}
		history.addElement (sequenceNumber + " --> " + body);
		windowText.setLength (0);
		for (int i = 0; i < history.size (); i++)
		{
			windowText.append ((String) history.elementAt (i) );
			windowText.append ("\n");
		}
		text.setText (windowText.toString () );
			

		// so we can see the displayed message before overwritten with the next:
		if (sleepTime > 0)
		{
			reporter.debugMsg ("before sleep ",
				null, null, null, DEBUG_KEY);
			try {Thread.sleep (sleepTime);} catch (Exception e) {}
			reporter.debugMsg ("after sleep",
				null, null, null, DEBUG_KEY);
		}
	}

	private void showWindow() {
		if (window != null) {
			window.show ();
			return;
		}

		// all the following is done only once (the first time):
		
		window = new MyFrame (this, name);
		window.setBackground (Color.white);
		text = new TextArea (10, 60);
		text.setFont (new Font ("Monospaced", Font.PLAIN, 9));

		window.setBounds (new Rectangle (10, 10, 250, 150));
		window.setLayout (new BorderLayout ());
		window.add ("Center", text);
		window.show ();
	}

	/** Frame that hides itself instead of closing when the window is destroyed. */
	static class MyFrame extends Frame {
		private final TestQueuedDIM owner;

		MyFrame(TestQueuedDIM owner, String name) {
			super (name);
			this.owner = owner;
		}

		public boolean handleEvent (Event e) {
			if (e.id == Event.WINDOW_DESTROY) {
				hide ();
				// Returning true marks the destroy event as handled; every other event returns
				// false.
				return true;
			} else {
				return false;
			}
		}
	}

}
