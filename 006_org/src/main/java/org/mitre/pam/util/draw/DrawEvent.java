/*
 * Carries one draw notification: a command id such as SAVE or LOAD, a single block, or a from/to
 * block pair; getBlock and getFromBlock read the same field.
 */
package org.mitre.pam.util.draw;

public class DrawEvent {
	Block theBlock, toBlock;
	BlockConnector theConnector;
	String id;
	public static String SAVE  = "Save";
	public static String LOAD  = "Load";
	DrawEvent (String id) { this.id = id; }
	DrawEvent (Block theBlock) { this.theBlock = theBlock; }
	DrawEvent (Block fromBlock, Block toBlock) { theBlock = fromBlock; this.toBlock = toBlock; }
	public Block getBlock () { return theBlock; }
	public BlockConnector getConnector () { return theConnector; } // for the future
	public String getId () { return id; }
	public Block getFromBlock () { return theBlock; }
	public Block getToBlock () { return toBlock; }
}
