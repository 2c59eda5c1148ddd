/*
 * A connector that follows the mouse while a link is being drawn out of a block. Callers record
 * the pointer with setPos, then moveTo applies it, recomputes the bounds and marks both the old
 * and new areas for repaint.
 */
package org.mitre.pam.util.draw;

import java.awt.Graphics;

public class RubberBand extends BlockConnector {
    int xNew;
    int yNew;
	

    public RubberBand(Block from, DrawParent parent) {
	this.from = from;
	to = from;
	this.parent = parent;
	updateBounds();
    }


    void setPos(int x, int y) {
	xNew = x;
	yNew = y;
    }


    void moveTo() {
	parent.needsRefresh(boundingRect);
	x2 = xNew;
	y2 = yNew;
	updateBounds();
	parent.needsRefresh(boundingRect);
    }


    Block getStartBlock() {
	return from;
    }


    public void delete() {
	parent.lines.remove(this);
	parent.needsRefresh(boundingRect);
    }


    void updateBounds() {
	x1 = from.boundingRect.x + from.boundingRect.width;
	y1 = from.boundingRect.y + from.boundingRect.height / 2;
	boundingRect.x = Math.min(x1, x2);
	boundingRect.y = Math.min(y1, y2);
	// Adding one keeps a straight line from having zero size: x1 = x2 = 100 gives width 1.
	boundingRect.width = Math.abs(x1 - x2) + 1;
	boundingRect.height = Math.abs(y1 - y2) + 1;
    }


    void paint(Graphics g) {
	g.drawLine(x1, y1, x2, y2);
    }


    /**
     * An infinite distance means line hit tests never choose this connector.
     */
    double distanceTo(int x, int y) {
	return Double.MAX_VALUE;
    }


    public int hashCode() {
	return from.hashCode();
    }



    public boolean equals(Object anObject) {
	return this == anObject;
    }
}
