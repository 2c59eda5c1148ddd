/*
 * Straight connector from the middle of one block's right edge to the middle of another's left
 * edge, registered with both blocks so their moves call updateBounds. It keeps a padded bounding
 * rectangle and a unit direction vector for hit testing.
 */
package org.mitre.pam.util.draw;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/** BlockConnector is a connector between two Blocks */

public class BlockConnector extends GenericConnector {
	int x1, x2, y1, y2; // draw attributes
	double xv, yv;
	Rectangle boundingRect = new Rectangle();
	DrawParent parent;
	Color color = Color.black;
	int highlighted;
	
	BlockConnector () {}
	public BlockConnector (Block from, Block to) {
		super (from, to);
		parent = parent;
		updateBounds ();
		to.sources.addElement (this);
		from.sinks.addElement (this);
	}
	void setParent (DrawParent parent) { this.parent = parent; }
	/**
	 * E.g. from at (50,50,50,21) and to at (150,50,50,21) give the line (100,60) to (150,60), a
	 * rect (100,58,50,4) padded to at least 4 high, and direction (1,0).
	 */
	void updateBounds () {
		if (from == null || to == null) return;
		x1 = from.boundingRect.x + from.boundingRect.width;
		x2 = to.boundingRect.x;
		y1 = from.boundingRect.y + from.boundingRect.height/2;
		y2 = to.boundingRect.y + to.boundingRect.height/2;
		boundingRect.x = Math.min (x1, x2);
		boundingRect.y = Math.min (y1, y2);
		boundingRect.width = Math.abs (x1 - x2);
		boundingRect.height = Math.abs (y1 - y2);
		if (boundingRect.width < 4) {
			boundingRect.width = 4;
			boundingRect.x -= 2;
		}
		if (boundingRect.height < 4) {
			boundingRect.height = 4;
			boundingRect.y -= 2;
		}
		xv = x2 - x1;
		yv = y2 - y1;
		double lineLength = Math.sqrt (xv*xv + yv*yv);
		if (lineLength <= 1) lineLength = 1; // prevent divide by zero
		xv /= lineLength; // normalize
		yv /= lineLength; // normalize
	}
	void paint (Graphics g) {
		g.drawLine (x1, y1, x2, y2);
	}
	/**
	 * Perpendicular distance from the point to the infinite line through (x1,y1) along the unit
	 * direction; for the line above, (120,65) gives 5.
	 */
	double distanceTo (int x, int y) { // need to test against out of line
		return Math.abs (xv*(y - y1) - yv*(x - x1));
	}
	public void editProperties () { ; } 
	void setColor(Color color) { this.color = color; }
	public final void setHighlighted (int magicNumber) { highlighted = magicNumber; }
	public final boolean isHighlighted (int magicNumber) { return highlighted == magicNumber; }
} // end of class BlockConnector
