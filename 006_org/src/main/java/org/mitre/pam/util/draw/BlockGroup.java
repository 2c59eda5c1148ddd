package org.mitre.pam.util.draw;

import java.awt.Color;
import java.awt.Font;

/** Block group contains the display information for a group
	of pam objects	that make a particular block.  Several block
	groups can be created by a program and used at the appropriate time
	The basic block group has defaults for any public variables
*/
public class BlockGroup {
	/**
	 * These defaults reach every block through Block's shared default group. The disabled font is
	 * plain and one point smaller, so disabled blocks shrink when resized.
	 */
	public Font  enabledFont      = new Font (      "Helvetica", Font.BOLD, 11);
	public Font  disabledFont     = new Font (      "Helvetica", Font.PLAIN, 10);
	public Color enabledColor     = Color.black;
	public Color disabledColor    = new Color (0.7f, 0.48f, 0.19f);
	public Color normalBackgroundColor = 
		new Color (0.95f, 0.95f, 0.91f);
}
