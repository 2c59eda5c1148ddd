package org.mitre.pam.util.pdifHashtables;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.executive.PropertySet;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.util.alarm.AlarmReporter;
import org.mitre.pdif.eventParser.BadPDIFException;
import org.mitre.pdif.eventParser.PDIFWriter;
import org.mitre.pdif.eventParser.ParseEvent3;
import org.mitre.pdif.eventParser.ValueList;

/**
 * A parser of PDIF that stores connections and nodes in Hashtables.
 */

public class PDIFRead extends ParseEvent3
{

    static Reporter reporter = new AlarmReporter("dana");

    /** Table holding the attributes of the header.  Will be null unless a
     * header is present.
     */
    protected Hashtable headerAttributes;

    /**
     * Maps name to PDIFNode.
     */

    protected Hashtable nodeTable;

    /**
     * A list of the conns in a graph.
     */

    protected Vector connectionTable = new Vector(200);

    /**
     * Used for tracking changes to support writing only changed elements.
     */

    protected Hashtable baseNodeTable;

    /**
     * Used for tracking changes to support writing only changed elements.
     */

    protected Vector baseConnectionTable;

    /** Set true when a node or connection is added or deleted.  Used only
     * in conjunction with baseNodeTable and baseConnectionTable.
     */

    protected boolean changedElements;

    public static final String META_NOT_REDUNDANT = "meta_sameAsParent";

    /**
     * Makes a parser from reader.
     */

    public PDIFRead(Reader inStream)
    {
	super(inStream);
	this.nodeTable = new Hashtable(200);
	this.baseNodeTable = new Hashtable(200);
	this.baseConnectionTable = new Vector(500);
    }


    /**
     * Adds conn.  Will set the 'changed' flag of all involved
     * nodes as a side effect.
     */

    public void addConnection(PDIFConn conn)
    {
	// set 'changed' flag of each node
	for (int i = 0; i < conn.nodeList.length; i++)
	    conn.nodeList[i].putConn(conn);

	// The nodes of conn are not checked against nodeTable.
	this.connectionTable.addElement(conn);
	this.changedElements = true;

    }

    /*
     * Adds Node pn to node table
     */

    public void addNode(PDIFNode pn) throws DuplicateIDException{

	if(pn == null)
	    {
		System.err.println("PDIFRead: asked to add null node.  Ignoring.");
		return;
	    }
	// Names must be unique. A null node is ignored with a message rather than rejected.
	if(nodeTable.get(pn.name) != null)
	    throw new DuplicateIDException(pn.name + " already exists.");

	nodeTable.put(pn.name, pn);
	pn.changed = true;
	this.changedElements = true;
    }



    /**
     * Clears the changed flags and records the current nodes and
     * connections as the baseline for change tracking.
     */

    public void clearChangedFlags(){

	changedElements = false;

	baseNodeTable.clear();
	baseConnectionTable.setSize(0);
	//for each node or conn, copy all attributes (not edges) and
	//note the relation.

	for(Enumeration enumeration = this.nodeTable.elements();enumeration.hasMoreElements();)
	    {
		PDIFNode node = (PDIFNode) enumeration.nextElement();
		// Resetting here makes a second pass over the nodes unnecessary. hasChangedElements then
		// stays false until the next edit.
		node.changed = false;  //clear here so we don't have to do it again
		PDIFNode nodeCopy = makeNewBaseNode(node.getType(),node.getName());
		nodeCopy.copyAttributesNotConnections(node);
		baseNodeTable.put(nodeCopy.name, nodeCopy);
	    }

	/*
	 * For each node, get its connections.  For each connection c,
	 * if this node is the first in the c.nodeList then add c to
	 * baseConnectionTable
	 */

	for(Enumeration enumeration = this.nodeTable.elements();enumeration.hasMoreElements();)
	    {
		PDIFNode node1 = (PDIFNode) enumeration.nextElement();
		Vector connList = node1.connections;
		for(int connNum = connList.size() - 1;connNum>=0;connNum--)
		    {
			PDIFConn oldConn = (PDIFConn) connList.elementAt(connNum);
			// Only the connection's first node copies it, so each connection enters the baseline
			// once even though every end node lists it.
			if(oldConn.nodeList[0] == node1)
			    {
				// Base connections are always built with two ends, matching the two-end
				// connections that go() creates.
				PDIFConn newConn2 = makeNewBaseConn(2);
				// make a copy, subbing in the new nodes
				for(int nodeNum = oldConn.nodeList.length-1;nodeNum >= 0;nodeNum --)
				{
				 newConn2.roleList[nodeNum] = oldConn.roleList[nodeNum];
				 String n = oldConn.nodeList[nodeNum].name;
				 // Base connections point at the base copies, not the live nodes. This needs the
				 // first loop to have already filled baseNodeTable.
				 newConn2.nodeList[nodeNum] = (PDIFNode) baseNodeTable.get(n);
				 if(newConn2.nodeList[nodeNum] == null)
				     System.err.println("null node during PDIFRead.clearChangedFlags(): " + n);
				}
				baseConnectionTable.addElement(newConn2);
			    }
		    }
	    }
    }//clearChangedFlags()



    /**
     * Gets all the conns (not node-conns)
     */

    public Enumeration connections()
    {
	return this.connectionTable.elements();
    }

    /**
     * Gets all the nodes in one enumeration.
     */

    public Enumeration elements()
    {
	return this.nodeTable.elements();
    }

    /**
     * Returns those nodes in the graph that match type t.
     */

    public Enumeration elements(String t)
    {
	return new NodeHashtableEnumerator(nodeTable.elements(), t);
    }


    /** Returns the PDIFNode with the given name.
     */

    public PDIFNode get(String name) {
	return (PDIFNode) nodeTable.get(name);
    }


    /** Reads a PDIF graph.
     */
    public void go() throws DuplicateIDException, BadPDIFException,IOException {
	// Ends with clearChangedFlags, so a freshly read graph becomes the baseline and counts as
	// unchanged.
	PDIFNode tmpNode;
	PDIFConn tmpConn;
	String id;
	String kind;
	String role;
	int ptoken;
	String attrName;

	// parser token codes: 19 end of input, 20 node, 21 end of node,
	// 22 node attribute, 23 relation, 26 header attribute
	for(ptoken = next();  ptoken != 19;ptoken = next()){

	    if(ptoken == 20) {
		kind = node.kind.intern();
		if (node.id == null || node.id.length() == 0)
		    throw new BadPDIFException("Node of type " + kind + " without an id");
		id = node.id.intern();

		tmpNode = this.makeNewNode(kind,id);

		/* handle NODE's attributes */
		for(ptoken = next(); ptoken != 21; ptoken = next()){
		    if(ptoken == 22) {
			attrName = attribute.name.intern();
			// The identity test works only because attrName was interned just above and the
			// constant is a string literal, which Java interns. Dropping the intern() call would
			// make this branch never match.
			if (attrName == META_NOT_REDUNDANT) {
			    // The lookup key is this node's kind, not its id. All properties of the node named
			    // by that kind are copied; if there is no such node, nothing is copied.
			    PDIFNode oldNode = (PDIFNode) this.nodeTable.get(kind);
			    if (oldNode != null) {
				Enumeration e = oldNode.getProperties();
				while (e.hasMoreElements()) {
				    String attr = (String) e.nextElement();
				    tmpNode.copyPropertyFromAs(attr,oldNode,attr);
				}
			    }
			} 
			else 
			    if (attribute.getValueList().size() > 1) 
				tmpNode.setPropertyValues(attrName, attribute.getValueList());
			    else 
				tmpNode.setProperty(attrName, attribute.getValue());
		    }
		}

		// Hashtable.put returns the previous entry. The check therefore runs after the new node
		// has replaced the old one, and the table keeps the new node when the exception is thrown.
		if (nodeTable.put(tmpNode.name, tmpNode) != null) 
		    throw new DuplicateIDException(tmpNode.name);
	    } else if(ptoken == 23)
		{

		    // Relations are always read as exactly two ends, index 0 and index 1, which the
		    // writers rely on.
		    tmpConn = makeNewConn(2); //ListPair force certain orderings
		    for(int aend = 0; aend < 2; aend++){
			id = connectorEnds[aend].id.intern();

			// look up node
			tmpNode = (PDIFNode) this.nodeTable.get(id);

			// A relation can only name nodes that appeared earlier in the input. An unknown id
			// aborts the whole read.
			if(tmpNode == null) {
			    throw new BadPDIFException("Invalid connection: node \"" + connectorEnds[aend].id + "\" does not exist.");
			}

			// set up edge
			tmpNode.putConn(tmpConn);
			role = connectorEnds[aend].role.intern();
			tmpConn.roleList[aend] = role;
			tmpConn.nodeList[aend] = tmpNode;
		    }

		    connectionTable.addElement(tmpConn);
		}

	    // handle out-of-node attributes by adding them to the headerAttributes.
	    else if(ptoken == 26)
		{
		    // if this is the *first* header...
		    if(headerAttributes == null)
			headerAttributes = new Hashtable(20);
		    // Only the first value of a header attribute is stored, and a repeated name overwrites
		    // the earlier one.
		    headerAttributes.put(attribute.name,
					 attribute.getValue());
		}

	}

	/*
	 * record state as baseline for tracking changes.
	 */
	clearChangedFlags();
    }//go()



    /**
     * Returns true if a node or connection was added or removed,
     * or if any node was changed.  (New connections
     * cause nodes to be changed.)
     */

    public boolean hasChangedElements()
    {
	// changedElements covers adds and removes. Property edits show up only through each node's
	// changed flag.
	if(this.changedElements)
	    {
		return true;
	    }
	for(Enumeration enumeration = this.nodeTable.elements();enumeration.hasMoreElements();)
	    {
		PDIFNode node = (PDIFNode) enumeration.nextElement();
		if(node.changed)
		    return true;
	    }
	return false;		// i am not changed!
    }


    /**
     * removes the connection from the graph.
     */

    public void removeConnection(PDIFConn conn)
    {
	this.changedElements=true;
	if(!this.connectionTable.removeElement(conn))
	    throw new IllegalArgumentException("removeConnection: Connection " + 
					       conn +" is not in the list.");
	// remove the connection from the nodes......
	for(int i = 0; i<conn.nodeList.length;i++)
	    {
		conn.nodeList[i].removeConn(conn);
	    }

    }//removeConnection()


    /**
     * Removes the node and all its connections.
     */

    public void removeNode(PDIFNode deadNode){
	if(deadNode == null)
	    throw new
		IllegalArgumentException("removeNode: null isn't a valid node..");

	this.changedElements = true;
	// There is no presence check, so removing a node that is not in the table still sets
	// changedElements and detaches its connections.
	this.nodeTable.remove(deadNode.name);

	// also remove all the associated connections

	deadNode.connections();
	// The loop runs backwards because removeConn also removes conn from deadNode.connections,
	// which shrinks the vector being walked.
	for(int i = deadNode.connections.size()-1; i >=0;  i--)
	    {
		PDIFConn conn = (PDIFConn) deadNode.connections.elementAt(i);
		for(int ii = 0; ii < conn.nodeList.length; ii ++)
		    {
			conn.nodeList[ii].removeConn(conn);
			/* this will also remove conn from deadNode!*/
		    }
		// now delete conn
		this.connectionTable.removeElement(conn);
	    }
    }//removeNode

    public int size(){
	if(this.nodeTable == null)return 0;

	return this.nodeTable.size();
    }

    //reorder into nodes, nonNodes, relations, and nonRelations.

    /**
     * fills pOut with a PDIF graph that represents changes to
     * this graph.
     */

    private void writeConns(PDIFWriter pOut, boolean writeUnchangedElements) throws IOException{

	// write all connections
	for(Enumeration cenum = connectionTable.elements();
	    cenum.hasMoreElements();){
	    PDIFConn c = (PDIFConn) cenum.nextElement();
	    // don't write conn if c exists in baseConnectionTable
	    boolean exist = false;
            if (!writeUnchangedElements) {
		for(int i = baseConnectionTable.size()-1;i >=0 ;i --){
		    PDIFConn oldConn = (PDIFConn) baseConnectionTable.elementAt(i);
		    // This is a linear scan of the baseline for every current connection, so the cost
		    // grows with the product of the two sizes.
		    if(c.equalsBasedOnNameAndRole(oldConn)){
			exist = true; break;
		    }
		}
	   }

	    if (writeUnchangedElements || (!exist))
		pOut.writeRelation(c.nodeList[0].type,c.roleList[0],
				   c.nodeList[0].name,c.nodeList[1].type,c.roleList[1],c.nodeList[1].name);
	}
    }

    private void writeNonConns(PDIFWriter pOut) throws IOException {
	// write all connections in baseConnectionTable that are not in the current connectionTable
	for(Enumeration cenum = baseConnectionTable.elements();
	    cenum.hasMoreElements();){
	    PDIFConn c = (PDIFConn) cenum.nextElement();
	    // don't write conn if it still exists in the current graph
	    String nameRole1 = c.nodeList[0].name;
	    String nameRole2 = c.nodeList[1].name;
	    boolean exist = false;

	    // A base connection counts as removed if either end node is gone, or if its first node no
	    // longer holds a connection with the same names and roles.
	    PDIFNode n0 = (PDIFNode) nodeTable.get(nameRole1);
	    if((n0 != null) && nodeTable.containsKey(nameRole2)){
		//see if it still exists
		for(int i = n0.connections.size()-1;i >=0 ;i --){
		    PDIFConn existingConn  = (PDIFConn) n0.connections.elementAt(i);
		    if(existingConn.equalsBasedOnNameAndRole(c))
		    {
			exist = true; break;
		    }
		} // for i in existing connections to node
	    } //if n0 and n1 there
	    if (!exist) 
		pOut.writeNonRelation(c.nodeList[0].type,c.roleList[0],
				      c.nodeList[0].name,c.nodeList[1].type,c.roleList[1],
				      c.nodeList[1].name);
	}
    } // void writeNonConns(PDIFWriter)


    private void writeNonNodes(PDIFWriter pOut) throws IOException {
	for(Enumeration nenum = baseNodeTable.elements();
	    nenum.hasMoreElements();){
	    PDIFNode n = (PDIFNode) nenum.nextElement();
	    if(!nodeTable.containsKey(n.name))
		pOut.writeNonNode(n.type,n.name);
	}
    } // void writeNonNodes(PDIFWriter)


    private void writeNodes(PDIFWriter pOut, boolean writeUnchangedElements) throws IOException {
	// write nodes
	for(Enumeration nenum = this.nodeTable.elements();
	    nenum.hasMoreElements();){
	    PDIFNode n = (PDIFNode) nenum.nextElement();
	    // Nodes missing from the baseline are written even when their changed flag is false, for
	    // example nodes added through addNode after clearChangedFlags.
	    if (writeUnchangedElements || n.changed 
                || (!baseNodeTable.containsKey(n.name)))
	    {
		/*
		 * Writes out all the attributes of changed or new nodes.
		 */
		pOut.writeNode(n.type,n.name);
		// write out each node attribute value
		String attrName;
		for(Enumeration aenum = n.getAttributes().getProperties();
		    aenum.hasMoreElements();){
		    Object aobj = aenum.nextElement();
		    // Only String property keys are written; any other key is skipped.
		    if(!(aobj instanceof String)) continue;
		    attrName = (String) aobj;
		    ValueList vl = n.getPropertyValues(attrName);
		    // An empty value list is written as an empty string value.
		    if(vl.size() == 0)
			pOut.writeAttributeValue(attrName,"");
		    else if(vl.size() == 1)
			    pOut.writeAttributeValue(attrName,vl.elementAt(0));
		    else pOut.writeAttributeValue(attrName,vl.elements());
		}
	    }// changed
	}//for each node
    }//writeNodes

    /**
     * Writes the graph to PWout as PDIF, optionally including removed
     * nodes and connections and optionally skipping unchanged elements.
     */

    public void writeState(PrintWriter PWout, boolean writeNonElements, boolean writeUnchangedElements) throws IOException {
	PDIFWriter pOut = new PDIFWriter(PWout,"PAM","GUI");

	// write nonnodes/nodes/nonrelation/relations
	if(writeNonElements)
	    { writeNonConns(pOut); writeNonNodes(pOut); }

	// Removals come first and nodes come before relations, so each written relation names nodes
	// already sent in this output.
	writeNodes(pOut, writeUnchangedElements);
	writeConns(pOut, writeUnchangedElements);

	pOut.close();
    }


    /* Factory methods and hooks that subclasses may override */

    public PDIFNode makeNewNode(String type, String id) {
       if (type == null) throw new IllegalArgumentException("type == null");
	if (id == null) throw new IllegalArgumentException("id == null");

	PDIFNode pn = new PDIFNode(type, id,
				   new PropertySet(type, id, reporter));
	newNodeMade(pn);
	return pn;
    }

    public PDIFConn makeNewConn(int len) {
	PDIFConn c = new PDIFConn(len);
	newConnMade(c);
	return c;
    }

    /**
     * Baseline copies go through the same factory, so newNodeMade also fires for them.
     */
    public PDIFNode makeNewBaseNode(String type, String id) {
	return makeNewNode(type,id);
    }

    /**
     * Like makeNewBaseNode, this calls the newConnMade hook for baseline copies too.
     */
    public PDIFConn makeNewBaseConn(int len) {
	return makeNewConn(len);
    }

    public void newNodeMade(PDIFNode node) { }

    public void newConnMade(PDIFConn conn) { }

    /**
     * newName is not checked, so an existing node with that name is silently replaced in the
     * table. The baseline still has the old name, so writeState reports the old name as a removed
     * node and the new name as a new node.
     */
    public void renameNode(PDIFNode existingNode,String newName){
	String oldName = existingNode.getName();

	existingNode.rename(newName);
	nodeTable.remove(oldName);
	nodeTable.put(newName, existingNode);
    }

}
