/*
 * Shows each incoming product as plain text in a single local AWT window, for development use.
 * putProduct builds the window on first use through showWindow, renders the product with
 * AsPlainText (adding the metadata option when the showMetaData property is exactly "true") and
 * then blocks for sleepTime milliseconds. The setProperty override keeps sleepTime in step with
 * the sleepTimeMillis property. Closing the window clears the window field, so the next product
 * builds a fresh frame.
 */
package org.mitre.pam.putter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.productVisitor.AsPlainText;

/** Test DIM that renders Products within a local window (version 1 API).
  */
public class TestDIM1 extends DIMShell1 implements WindowListener
{
	Frame window;
	TextArea text;

	private final String META_DATA = "showMetaData"; // boolean property

	private static final String SLEEP_TIME = "sleepTimeMillis"; // integer property
	private static final String FONT_SIZE = "fontSize"; // integer property
	
	/**
	 * Cached copy of the sleepTimeMillis property, read by putProduct so it does not parse the
	 * property for every product.
	 */
	int sleepTime = 3000;

	public TestDIM1 ()
	{
		setDescription ("displays summary in a local window for development purposes");
		setProperty (META_DATA, "false");
		metaBooleanInfo (META_DATA, false, "allows display of product metadata");
		setProperty (SLEEP_TIME, "3000");
		metaIntegerInfo (SLEEP_TIME, 3000, "number of milliseconds to sleep after every window update");
		setProperty (FONT_SIZE, "9");
		metaIntegerInfo (FONT_SIZE, 9, "Size of font used by the display window");
	}
		
	public void setProperty (String property, String value)
	{
		if (property.equals (SLEEP_TIME) )
		{
			super.setProperty (property, value);
			// Re-reads the value that was just stored, with 3000 as the fallback, so sleepTime
			// always matches the property.
			sleepTime = getIntegerProperty (SLEEP_TIME, 3000);
		}
		else
			super.setProperty (property, value);
	}
	public void putProduct (Product prod) {
		showWindow();
		if (prod == null)
		{
			text.setText ("<nothing provided>");
		} else {
			StringWriter sw = new StringWriter ();
			AsPlainText renderer;
			// Only the exact string "true" turns on metadata display; any other value renders the
			// product without it.
			if (getProperty (META_DATA).equals ("true") )
			{
				Vector options = new Vector ();
				options.addElement (META_DATA);
				renderer = new AsPlainText (options);
			}
			else
				renderer = new AsPlainText ();
			renderer.visit(prod);
			renderer.writeResults(new PrintWriter (sw) );
			text.setText( sw.toString ());
		}
		
		// so we can see the displayed message before overwritten with the next:
		try {Thread.sleep (sleepTime);} catch (Exception e) {}
	}

	/**
	 * Always returns null; this DIM keeps no file references.
	 */
	public Enumeration getCurrentFileRefs () {
		return null;
	}

	private void showWindow() {
		if (window != null) {
			window.setVisible (true);
			return;
		}

		// all the following is done only once (the first time):
		
		window = new Frame (name);
		window.setBackground (Color.white);
		text = new TextArea (10, 60);
		// The font size is read only when the frame is built, so changing fontSize takes effect
		// after the window has been closed and rebuilt.
		text.setFont (new Font ("Monospaced", Font.PLAIN, getIntegerProperty (FONT_SIZE, 9)));

		window.setBounds (new Rectangle (10, 10, 250, 150));
		window.setLayout (new BorderLayout ());
		window.add ("Center", text);
		window.show ();
		window.addWindowListener (this);
	}

   public void windowOpened (WindowEvent e) {};
   public void windowClosed (WindowEvent e) {} ;
   public void windowIconified (WindowEvent e) {};
   public void windowDeiconified (WindowEvent e) {} ;
   public void windowActivated (WindowEvent e) {} ;
   public void windowDeactivated (WindowEvent e) {};
   public void windowClosing (WindowEvent e) {
		window.removeWindowListener (this);
		// window is cleared before the frame is disposed so that the next showWindow call builds a
		// new frame instead of reusing a disposed one.
		Frame closingWindow = window;
		window = null;
		closingWindow.setVisible (false);
		closingWindow.dispose ();
   }
}
