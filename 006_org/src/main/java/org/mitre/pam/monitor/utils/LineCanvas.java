package org.mitre.pam.monitor.utils;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/**
 * Class which draws a line either horizontally or
 * vertically on the screen.  Useful for common 
 * interface elements like separator lines and 
 * dividers.
 */
public class LineCanvas extends Canvas {

	public static int HORIZONTAL = 0;
	public static int VERTICAL = 1;
	
	int orientation;

	public LineCanvas(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Two one-pixel strokes, white then dark gray offset by one, give an etched look; the canvas
	 * needs at least 2 pixels across its thin side.
	 */
	public void paint(Graphics g) {

		g.setColor(Color.white);
		if (orientation == HORIZONTAL) {
			g.drawLine(0, 0, getBounds().width, 0);
		}
		else {
			g.drawLine(0, 0, 0, getBounds().height);
		}

		g.setColor(Color.darkGray);
		if (orientation == HORIZONTAL) {
			g.drawLine(0, 1, getBounds().width, 1);
		}
		else {
			g.drawLine(1, 0, 1, getBounds().height);
		}
	}
}
