/*
 * Models one drawable node in a block diagram: its bounding rectangle drives the derived shapes
 * that updateRectPos recomputes whenever position, size or name changes. Those shapes are the
 * input and output port squares, the rubberband hit area and an arrow-like outline polygon.
 * Movement goes through moveTo, which hands the old area of the block and of every attached
 * connector to the DrawParent, recomputes the shapes, updates the connectors' bounds and hands
 * over the new areas. Text font and colors come from a BlockGroup, and the enabled state is read
 * off which of its fonts is in use. Without a parent the block keeps its default size and skips
 * all refreshes.
 */
package org.mitre.pam.util.draw;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/** Block is a drawable element that has a position and has a rubberband
	location for connectors.
*/
public class Block {
	/**
	 * Select the outline: both true gives a six-point shape pointed on both sides, one true gives
	 * five points, and neither gives a plain rectangle; changes only take effect on the next
	 * updateRectPos.
	 */
	boolean hasInputs = true, hasOutputs = true;
	/**
	 * Master geometry; every other rectangle and the polygon are derived from it by updateRectPos.
	 */
	protected Rectangle boundingRect = 
		new Rectangle(50,50,50, 21); // default size
	protected Rectangle outRect = new Rectangle();
	protected Rectangle inRect = new Rectangle();
	/**
	 * Area around the nose where a press counts as a rubberband start; it is 16 wide, so with the
	 * default rect it covers x from 87 up to 103, past the right edge at 100.
	 */
	protected Rectangle bandArea = new Rectangle();
	/**
	 * Outline vertices filled by updateRectPos; null means paint draws a plain rectangle instead.
	 */
	private int[] xPoints, yPoints;
	protected DrawParent parent;
	/**
	 * Mark point stored by markForMoveRelative for the no-argument moveRelative.
	 */
	int moveToX, moveToY;
	protected Color displayFontColor;
	protected Font  fontForName;
	protected Color outlineColor     = Color.black;
	/**
	 * Connectors ending at this block (sources) and starting from it (sinks), registered by the
	 * BlockConnector constructor; moveTo walks both lists.
	 */
	protected Vector sources = new Vector(), sinks = new Vector();
	/** The name used for drawing in the window (displayFontColor/fontForName)
	*/
	String name;
	/** The kind used when asking for info and appended to name
	*/
	String kind;
	private int textLocOffestX, textLocOffestY;
	/**
	 * One group shared by every block not given its own, so changing its public fields changes all
	 * such blocks.
	 */
	private static BlockGroup defaultBlockGroup = new BlockGroup();
	public BlockGroup blockGroup = defaultBlockGroup;
	/** The amount to add as it relates to a mouse x location on pressed
		It is intented to be relative to the edges of the rect plus mouse
	*/
	int deltaXtoMark;
	/** The amount to add as it relates to a mouse y location on pressed
		It is intented to be relative to the edges of the rect plus mouse
	*/
	int deltaYtoMark;

	/**
	 * Field initializers run first, so blockGroup is already the shared default here and the block
	 * starts enabled.
	 */
	public Block () {
		displayFontColor = blockGroup.enabledColor;
		fontForName      = blockGroup.enabledFont;
	}
	/**
	 * Resets font and color to the group's enabled ones, so a previously disabled block reads as
	 * enabled afterwards; the size is not recomputed.
	 */
	public void setBlockGroup (BlockGroup bg) {
		blockGroup = bg;
		displayFontColor = blockGroup.enabledColor;
		fontForName      = blockGroup.enabledFont;
	}
	void setParent (DrawParent parent) { this.parent = parent; }
	public void setHasInputs (boolean hasInputs) { this.hasInputs = hasInputs; }
	public void setHasOutputs (boolean hasOutputs) { this.hasOutputs = hasOutputs; }
	/**
	 * Both select and unselect refresh only when the flag actually changes; paint uses the flag to
	 * draw ports and outline in blue.
	 */
	synchronized void select()	{
		if (drawSelected) return; // can't make selected things selected
		drawSelected = true;
		refresh();
	}
	synchronized void unselect () {
		if (!drawSelected) return;
		drawSelected = false;
		refresh();
	}
	public Point getLocation () {
		return new Point (boundingRect.x, boundingRect.y);
	}

	protected final void refresh () {
		if (parent != null) {
			parent.needsRefresh (boundingRect);
		}
	}
	public  int getX () { return boundingRect.x; }
	public  int getY () { return boundingRect.y; }
	/**
	 * Sets name and top-left corner together. With a parent, the old area is refreshed, the width
	 * is fitted to the new display name and the new area refreshed; the parent's name-keyed blocks
	 * table is re-keyed only if it already holds this block. Without a parent only the derived
	 * shapes move. Clearing the cached info string makes getInfoString rebuild it with the new
	 * name.
	 */
	protected void setOnce (int x, int y, String name) {
		String oldName = this.name;
		this.name = name;
		internalBuiltInfoString = null;
		boundingRect.x = x;
		boundingRect.y = y;
		if (parent != null) {
			refresh ();
			adjustSizeForName ();
			refresh ();
			if (oldName != null && oldName != name) {
				if (parent.blocks.contains (this)) {
					parent.blocks.remove (oldName);
					parent.blocks.put (name, this);
				}
			}
		} else {
			updateRectPos (x, y);
		}
	}
	/**
	 * Keeps the current corner and goes through setOnce, so renaming also resizes.
	 */
	public void  setName (String name) {
		setOnce (boundingRect.x, boundingRect.y, name);
	}
	/**
	 * Width is text width plus 20 and the text is centered; e.g. a 40-pixel name gives width 60
	 * and x offset 10, and with height 21 and the 11-point enabled font the baseline offset is
	 * (21+11)/2 = 16.
	 */
	public void adjustSizeForName() { // do not override
		if (parent == null) return;
		int stringW = parent.getFontMetrics (fontForName).stringWidth (getDisplayName());	
		boundingRect.width  = stringW + 20;
		// Must follow the width change so the ports, band area and polygon match the new right
		// edge.
		updateRectPos (boundingRect.x, boundingRect.y);
		textLocOffestX  = (boundingRect.width - stringW) / 2;
		textLocOffestY  = (boundingRect.height + fontForName.getSize())/2;
		refresh();
	}
	/**
	 * Default rect (50,50,50,21) traced: inRect at (50,58) and outRect at (95,58), both 4 square;
	 * with both ports the polygon is (60,50),(90,50),(100,60),(90,70),(60,70),(50,60).
	 */
	private void updateRectPos (int x, int y) {
		boundingRect.x = x;
		boundingRect.y = y;
		int ARROWSIZE = 4;
		bandArea.x = boundingRect.x + boundingRect.width - NOSE_DEPTH - 3;
		bandArea.y = boundingRect.y;
		bandArea.width  = 16;
		bandArea.height = boundingRect.height;
		inRect.x        = boundingRect.x;
		inRect.y        = boundingRect.y + boundingRect.height/2 - ARROWSIZE/2;
		inRect.width    = ARROWSIZE;
		inRect.height   = ARROWSIZE;
		outRect.x       = boundingRect.x + boundingRect.width - ARROWSIZE - 1;
		outRect.y       = boundingRect.y + boundingRect.height/2 - ARROWSIZE/2;
		outRect.width   = ARROWSIZE;
		outRect.height  = ARROWSIZE;
		if (hasInputs && hasOutputs) {
			// Arrays are reused while the vertex count stays the same.
			if (xPoints == null || xPoints.length != 6) {
				xPoints = new int [6];
				yPoints = new int [6];
			}
			xPoints[0]  = boundingRect.x + NOSE_DEPTH;
			yPoints[0]  = boundingRect.y;
			xPoints[1]  = boundingRect.x + boundingRect.width - NOSE_DEPTH;
			yPoints[1]  = yPoints[0];
			xPoints[2]  = xPoints[1] + NOSE_DEPTH;
			yPoints[2]  = yPoints[1] + boundingRect.height / 2;
			xPoints[3]  = xPoints[1];
			yPoints[3]  = boundingRect.y + boundingRect.height - 1;
			xPoints[4]  = xPoints[0];
			yPoints[4]  = yPoints[3];
			xPoints[5]  = boundingRect.x;
			yPoints[5]  = yPoints[2];
		} else if (hasInputs) {
			if (xPoints == null || xPoints.length != 5) {
				xPoints = new int [5];
				yPoints = new int [5];
			}
			xPoints[0]  = boundingRect.x + NOSE_DEPTH;
			yPoints[0]  = boundingRect.y;
			xPoints[1]  = boundingRect.x + boundingRect.width - 1;
			yPoints[1]  = yPoints[0];
			xPoints[2]  = xPoints[1];
			yPoints[2]  = boundingRect.y + boundingRect.height - 1;
			xPoints[3]  = xPoints[0];
			yPoints[3]  = yPoints[2];
			xPoints[4]  = boundingRect.x;
			yPoints[4]  = boundingRect.y + boundingRect.height / 2;
		} else if (hasOutputs) {
			if (xPoints == null || xPoints.length != 5) {
				xPoints = new int [5];
				yPoints = new int [5];
			}
			xPoints[0]  = boundingRect.x;
			yPoints[0]  = boundingRect.y;
			xPoints[1]  = boundingRect.x + boundingRect.width - NOSE_DEPTH;
			yPoints[1]  = yPoints[0];
			xPoints[2]  = xPoints[1] + NOSE_DEPTH;
			yPoints[2]  = yPoints[1] + boundingRect.height / 2;
			xPoints[3]  = xPoints[1];
			yPoints[3]  = boundingRect.y + boundingRect.height - 1;
			xPoints[4]  = xPoints[0];
			yPoints[4]  = yPoints[3];
		} else {
			xPoints = null;
			yPoints = null;
		}
	}
	/**
	 * Converts a top-left corner to the center moveTo expects; with width 50 and height 21,
	 * setPos(10,20) calls moveTo(35,30), which puts the corner back at (10,20).
	 */
	public void  setPos (int x, int y) {
		moveTo (x + boundingRect.width/2, y + boundingRect.height/2);
	}
	void setOutlineColor (Color color) { outlineColor = color; }
	/**
	 * The enabled state is identified by reference to the group's enabled font. Refreshing before
	 * the resize covers the old, possibly wider area; adjustSizeForName then covers the new one.
	 */
	public void setEnabled (boolean enabled) {
		boolean nowEnabled = (fontForName == blockGroup.enabledFont);
		if (nowEnabled != enabled) {
			fontForName      = enabled ? blockGroup.enabledFont : blockGroup.disabledFont;
			displayFontColor = enabled ? blockGroup.enabledColor : blockGroup.disabledColor;
			refresh ();
			adjustSizeForName();
		}
	}
	public boolean getEnabled () {
		return fontForName == blockGroup.enabledFont;
	}
	public void setKind (String kind) { this.kind = kind; internalBuiltInfoString = null; }
	public String getKind () { return kind; }
	/**
	 * x and y are the new center. Areas of the block and its connectors go to needsRefresh both
	 * before the shapes move and after updateBounds, so the vacated and the new areas are both
	 * covered; a move also drops the selection.
	 */
	public synchronized void moveTo (int x, int y) {
		if (parent != null) {
			refresh();
			for (int i = sources.size() - 1; i >= 0; i--) {
				BlockConnector aLine = (BlockConnector) sources.elementAt (i);
				parent.needsRefresh (aLine.boundingRect);
			}
			for (int i = sinks.size() - 1; i >= 0; i--) {
				BlockConnector aLine = (BlockConnector) sinks.elementAt (i);
				parent.needsRefresh (aLine.boundingRect);
			}
		}
		updateRectPos (x - boundingRect.width/2, y - boundingRect.height/2);
		unselect ();
		if (parent != null) {
			for (int i = sources.size() - 1; i >= 0; i--) {
				BlockConnector aLine = (BlockConnector) sources.elementAt (i);
				aLine.updateBounds ();
				parent.needsRefresh (aLine.boundingRect);
			}
			for (int i = sinks.size() - 1; i >= 0; i--) {
				BlockConnector aLine = (BlockConnector) sinks.elementAt (i);
				aLine.updateBounds ();
				parent.needsRefresh (aLine.boundingRect);
			}
			refresh();
		}
	}
	/**
	 * Offsets fall back to centered text here when adjustSizeForName has not set them (x offset
	 * still 0); parent must be set by this point.
	 */
	public synchronized void paint (Graphics g) {
		if (textLocOffestX == 0) {
			textLocOffestX = boundingRect.width/2  - 
				parent.getFontMetrics (fontForName).stringWidth (getDisplayName())/2;
			textLocOffestY = (boundingRect.height)/2  + fontForName.getSize()/2;
		}
		// Fill first, then text, then ports and outline so the border stays on top.
		g.setColor (getBackgroundColor());
		if (xPoints == null) {
			g.fillRect (boundingRect.x, boundingRect.y, boundingRect.width, boundingRect.height);
		} else {
			g.fillPolygon (xPoints, yPoints, xPoints.length);
		}
		g.setFont (fontForName);
		g.setColor (displayFontColor);
		g.drawString (getDisplayName(), boundingRect.x + textLocOffestX, boundingRect.y + textLocOffestY);
		Color color = displayFontColor;
		if (drawSelected) {
			color = Color.blue;
		} else {
			color = outlineColor;
		}
		g.setColor (color);
		if (hasOutputs) g.fillRect (outRect.x, outRect.y, outRect.width, outRect.height);
		if (hasInputs)  g.fillRect (inRect.x, inRect.y, inRect.width, inRect.height);
		if (xPoints == null) {
			// Width and height minus one keep the drawn border inside the bounding rectangle.
			g.drawRect (boundingRect.x, boundingRect.y, boundingRect.width - 1, boundingRect.height - 1);
		} else {
			g.drawPolygon (xPoints, yPoints, xPoints.length);
		}
	}
	public void editProperties () {;} 
	/**
	 * Only blocks with outputs can start a rubberband connection.
	 */
	boolean isRubberbandLoc (int x, int y) {
		if (!hasOutputs) return false;
		return bandArea.contains (x, y);
	}
	public String getName () { return name; } // must be very reasonable - no disruption, no overhead
	public Rectangle getBoundingRect () { return boundingRect; }
	public String toString () { return "Block " + name; }
	public void setInfoString (String infoString) { userSpecifiedInfoString = infoString; }
	/**
	 * User text wins; otherwise name plus kind is built once and cached until setOnce or setKind
	 * clears it, e.g. name A and kind K give "A (K)", and a null name with no kind gives an empty
	 * string.
	 */
	public final String getInfoString () {
		if (userSpecifiedInfoString != null) return userSpecifiedInfoString;
		if (internalBuiltInfoString != null) return internalBuiltInfoString;
		internalBuiltInfoString = ((name == null) ? "" : name);
		if (kind != null) {
			internalBuiltInfoString = internalBuiltInfoString + " (" + kind + ")";
		}
		return internalBuiltInfoString;
	}
	public void setDisplayName (String displayName) { userSpecifiedDisplayName = displayName; }
	/**
	 * Falls back to the name when no display name is set; setDisplayName alone neither resizes nor
	 * refreshes the block.
	 */
	public final String getDisplayName () { 
		return (userSpecifiedDisplayName == null) ? name : userSpecifiedDisplayName; 
	}
	private String internalBuiltInfoString;
	private String userSpecifiedInfoString;
	private String userSpecifiedDisplayName;
	private boolean drawSelected;
	/** The size adjustment for the nose (pointed sides) of each Block */
	private static final int NOSE_DEPTH = 10;
	protected Color getBackgroundColor () { return blockGroup.normalBackgroundColor; }
	/**
	 * Stores the offset from the mark to the center so a drag keeps the grab point under the
	 * cursor; e.g. center (75,60) and mark (80,62) give delta (-5,-2), and a later
	 * moveRelative(100,100) centers the block at (95,98).
	 */
	protected final void markForMoveRelative (int markX, int markY) {
		deltaXtoMark = boundingRect.x + boundingRect.width/2 - markX;
		deltaYtoMark = boundingRect.y + boundingRect.height/2 - markY;
		moveToX = markX;
		moveToY = markY;
	}
	protected final void moveRelative (int newX, int newY) {
		moveTo (newX + deltaXtoMark, newY + deltaYtoMark);
	}
	/**
	 * Uses the stored mark, so right after markForMoveRelative it returns the center to where it
	 * was.
	 */
	final void moveRelative () {
		moveRelative (moveToX, moveToY);
	}
} // end of class Block
