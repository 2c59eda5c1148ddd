package org.mitre.pam.util.draw;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class is a bit of a hack to allow someone to drag a block without
 * actually moving the original block.  Instead, we create this GhostBlock
 * class to represent the block visually, but it is not part of the DrawPanel.
 * It is only made to look like it.
 */
public class GhostBlock extends Block {
    Graphics graphics;

    /**
     * Never put in the blocks table, so hit tests and paintImpl ignore it.
     */
    GhostBlock(DrawParent parent, Rectangle rect){
	setParent(parent);
	boundingRect.x = rect.x;
	boundingRect.y = rect.y;
	boundingRect.width = rect.width;
	boundingRect.height = rect.height;
	name = "ghostBlock*!*!";
    }


    GhostBlock(DrawParent parent, Block blockToShadow) {
	setParent(parent);
	boundingRect.x = blockToShadow.boundingRect.x;
	boundingRect.y = blockToShadow.boundingRect.y;
	boundingRect.width = blockToShadow.boundingRect.width;
	boundingRect.height = blockToShadow.boundingRect.height;
	// The grab offset and target are copied so the ghost moves with the mouse exactly as the block
	// would.
	deltaXtoMark = blockToShadow.deltaXtoMark;
	deltaYtoMark = blockToShadow.deltaYtoMark;
	moveToX = blockToShadow.moveToX;
	moveToY = blockToShadow.moveToY;
	name = "ghostBlock*!*!";
    }


    /**
     * No-ops, so a ghost never changes selection or enabled state.
     */
    void setShowAsEnabled(boolean drawAsEnabled) {}

    void select() {}

    void unselect() {}


    public synchronized void moveTo(int x, int y) {
	parent.needsRefresh(boundingRect);
	// Centers on the point: width 60 at x=100 gives x=70. Both the old and new areas are
	// refreshed.
	boundingRect.x = x - boundingRect.width / 2;
	boundingRect.y = y - boundingRect.height / 2;
	parent.needsRefresh(boundingRect);
    }


    public synchronized void paint(Graphics g) {
	g.setColor(Color.lightGray);
	// One less than the size, so the outline stays inside boundingRect.
	g.drawRect(boundingRect.x, boundingRect.y, boundingRect.width - 1, boundingRect.height - 1);
    }

    boolean isRubberbandLoc(int x, int y) { return false; }
}
