/*
 * Callbacks for block moves, connect requests and commands, each receiving a DrawEvent.
 */
package org.mitre.pam.util.draw;

public interface DrawListener {
	public void blockMoveTo (DrawEvent drawEvent);
	public void blockConnectRequest (DrawEvent drawEvent);
	public void doCommand (DrawEvent drawEvent);
}
