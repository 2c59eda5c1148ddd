/*
 * Describes a link between two blocks, identified by the pair of block references. The hash is
 * fixed at construction as the XOR of both blocks' hashes, and equals compares from and to by
 * reference, so A-to-B and B-to-A hash alike but stay unequal.
 */
package org.mitre.pam.util.draw;

/**
 * This class is the generic connector between two blocks for DrawPanel.
 */

public class GenericConnector {
    public Block from;
    public Block to;
    private int code;
    private static int blockId; 
    /**
     * Each instance takes the next value of a class-wide counter, shown only by toString.
     */
    private int connectorId = ++blockId;

    GenericConnector() {}
	

    GenericConnector(Block from, Block to) {
	this();
	this.from = from;
	this.to = to;
	if (from == null || to == null)
	    throw new RuntimeException("null from or to: " + toString());
	code = from.hashCode() ^ to.hashCode();
    }

    
    public String toString() {
	String fromName;
	
	if (from == null)
	   fromName = "<null>";
	else 
	    fromName = from.getName();
	String toName;
	if (to == null)
	   toName = "<null>";
	else
	    toName = to.getName();
	return ("Connector " + connectorId + " from " + fromName + " -to- " + toName);
    }
    

    public int hashCode() {
	return code;
    }


    public boolean equals(Object anObject) {
	if (this == anObject) return true;	
	if (anObject instanceof GenericConnector) {
	    GenericConnector conn = (GenericConnector) anObject;
	    return from == conn.from && to == conn.to;
	}
	return false;
    }
}
