/*
 * Lays out the connected nodes of one island as a grid of columns and rows. layout() resets every
 * node, then pushes sinks one column right and sources one column left, starting from the first
 * enumerated node. It repeats this for nodes still in column 0 until a pass changes nothing, then
 * shifts the columns so the leftmost is 0. Next it stacks the nodes of each column into
 * verticalSlots to get row numbers, and turns column and row into pixel offsets. changeCount
 * counts membership changes since the last layout; hasGoodLayout is true only while it is zero.
 * Moving the origin by more than 20 pixels tells the member nodes to transfer their positions.
 */
package org.mitre.pam.monitor.watcher;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.DIM;
import org.mitre.pam.interfaces.PIM;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.util.draw.Block;

class Cluster extends Island {
	
	/**
	 * Shared by all clusters, so each new cluster gets the next id: "cluster0", "cluster1", and so
	 * on.
	 */
	static int clusterSeq=0;
	private String clusterId= "cluster" + (clusterSeq++);
    /**
     * Stays 0 until the first node is added, then is fixed at that node's block height plus 5.
     */
    int verticalBlockSpacing = 0;
    /**
     * Recomputed from the widest block on every assignEachNodeAPosition call.
     */
    int horizontalBlockSpacing = 100;
    /**
     * x and y are the pixel origin; width and height are the pixel size set by the last layout.
     */
    int x,y,width,height;
    /**
     * Column and row extents. minX can go negative while columns are assigned, and layout then
     * shifts everything so both minimums are 0.
     */
    int minX,minY,maxX,maxY;
    static Random random = new Random(System.currentTimeMillis());
    /**
     * One Vector per column after layout, holding that column's nodes in row order.
     */
    Vector verticalSlots;
    private static final NoSuchAgentException NSE= new NoSuchAgentException();
    private final static int CHANGE_THRESHOLD = 1; 
    /**
     * Raised by every membership change and by layoutNeeded, and reset to 0 by layout.
     */
    protected int changeCount;
    Reporter reporter;
    private boolean hasDied;
    
    /**
     * Cached extent, cleared at the start of each layout.
     */
    private Dimension mass;

    Cluster(Hashtable allNodes, Reporter reporter) {
        super(allNodes);
        this.reporter = reporter;
    }

    Cluster(Island island,Reporter reporter) {
        this(island.allNodes, reporter);
        for (Enumeration e = island.items.elements();e.hasMoreElements();) {
            NodeData node = (NodeData) e.nextElement();
            addNode(node);
        }
        // After adding the nodes, the cluster takes the island's own table object, so the cluster
        // and the island share membership from then on.
        this.items=island.items;
    }
    
    void kill() {
    	hasDied=true;
    }
    
    boolean isDead() {
    	return hasDied;
    }

    void setOrigin(int x, int y) {
    	boolean moved = false;
    	// Each axis has its own 20-pixel dead zone: moving from x=100 to 115 keeps 100, while
    	// moving to 125 stores 125.
    	if (Math.abs(x - this.x) > 20) {
    		this.x = x;
    		moved = true;
    	}
    	if (Math.abs(y - this.y) > 20) {
    		this.y = y;
    		moved = true;
    	}
    	if (moved) {
    		tellChildrenWeMoved();
    	}
    }

    int getOriginX() {
        return x;
    }
    int getOriginY() {
        return y;
    }
    
 void tellChildrenWeMoved() {
        for (Enumeration e = items.elements();  e.hasMoreElements();) {
            NodeData node = (NodeData) e.nextElement();
            node.transferPos();
        }
    }
    
    /**
     * Makes hasGoodLayout false until the next layout.
     */
    void layoutNeeded() {
         changeCount++;
    }
     
    void addNode(NodeData node) {
        if(verticalBlockSpacing == 0) {
            verticalBlockSpacing = ((Block)(node.block)).getBoundingRect().height+5;
        }
        // Membership is keyed by agent, so a second node for the same agent is logged and ignored
        // without counting a change.
        if (items.containsKey(node.agent)) {
            reporter.debugMsg("nothing to add ", node, " already in cluster ",clusterId, Island.DEBUG_NAME);
            return;
        }
        changeCount++;
        items.put(node.agent, node);
        node.setParentCluster(this);
    }

    void removeNode(NodeData node) {
        // A node that is not a member is left alone and its parent is not cleared.
        if (items.remove(node.agent) == null) {
            // not in collection
            return;
        }
        node.loseParent();
        changeCount++;
    }

    /**
     * Unlike removeNode, this does not call loseParent, and it counts a change even when the node
     * was not a member.
     */
    void nodeSaysBye(NodeData node) {
        items.remove(node.agent);
        changeCount++;
    }
 
    private void findPositionInBetween(NodeData node) {
        int insertHPosition = 0;
        int insertVPosition = 0;
        ConnectedAgent agent = node.agent;
        int maximumLeftPos = minX;
        int minimumRightPos = maxX;
        int minimumTopPos = minY;
        int maximumBottomPos = maxY;
        if (! (agent instanceof PIM)) {
            for (Enumeration e = node.agent.getSourceList().elements();  e.hasMoreElements();) {
                NodeData source;
                try {
                    source = nodeForAgent( (ConnectedAgent) e.nextElement());
                    if (source.clusterOrderX > maximumLeftPos) {
                        maximumLeftPos = source.clusterOrderX;
                    }
                    if (source.clusterOrderY < minimumTopPos) {
                        minimumTopPos = source.clusterOrderY;
                    }
                    if (source.clusterOrderY > maximumBottomPos) {
                        maximumBottomPos = source.clusterOrderY;
                    }
                }
                catch (NoSuchAgentException ex) {}
            }
        }
        if (! (agent instanceof DIM)) {
            for (Enumeration e = node.agent.getSinkList().elements();  e.hasMoreElements();) {
                NodeData sink;
                try {
                    sink = nodeForAgent( (ConnectedAgent) e.nextElement());
                    if (sink.clusterOrderX < minimumRightPos) {
                        minimumRightPos = sink.clusterOrderX;
                    }
                    if (sink.clusterOrderY < minimumTopPos) {
                        minimumTopPos = sink.clusterOrderY;
                    }
                    if (sink.clusterOrderY > maximumBottomPos) {
                        maximumBottomPos = sink.clusterOrderY;
                    }
                }
                catch (NoSuchAgentException ex) {}
            }
        }
        if (agent instanceof PIM) {
            insertHPosition = 0;
            return;
        }
        if (agent instanceof DIM) {
            insertHPosition = maxX;
            return;
        }
        // middle positions are not handled yet

    }

    void mergeWith(Cluster other) {
        // merge other's nodes into this
        for (Enumeration e = other.items.elements();  e.hasMoreElements();) {
            NodeData node = (NodeData) e.nextElement();
            addNode(node);
        }
    }

    Point getCentroid() {
        int cumx = 0;
        int cumy = 0;
        int count = 0;
        for (Enumeration e = items.elements();  e.hasMoreElements();) {
            NodeData nodeData = (NodeData) e.nextElement();
            cumx += nodeData.getOffsetInClusterX();
            cumy += nodeData.getOffsetInClusterY();
            count++;
        }
        // The average uses integer division: offsets (0,0) and (100,30) give (50,15). An empty
        // cluster returns (50,50).
        if (count > 0) {
            return new Point(cumx / count, cumy / count);
        }
        else {
            return new Point(50, 50);
        }
    }

    protected void assignEachNodeAPosition() {
        horizontalBlockSpacing = this.determineHSpacing();
        for (Enumeration e = items.elements();  e.hasMoreElements();) {
            NodeData node = (NodeData) e.nextElement();
            // This relies on layout having normalized columns and rows to start at 0. For example,
            // column 2 and row 1 with spacings 120 and 25 give offset (240,25).
            node.setOffsetInCluster(node.clusterOrderX * horizontalBlockSpacing,
                    node.clusterOrderY* verticalBlockSpacing);
        }

        // For maxX=2 and a spacing of 120, the width is 360: three columns.
        width = horizontalBlockSpacing * (maxX - minX + 1);
        height = verticalBlockSpacing * (maxY - minY + 1);
        adjustForHorizontalLineCase1();
    }

    // a subspecies of horizontal problem is when A on the left connects to B on the right
    protected void adjustForHorizontalLineCase1() {
    	// for each node, look at its sinks more than one column away
    	// and make sure their vertical offsets differ by at least 3
    	for (int ix = 0; ix < verticalSlots.size() - 1; ix++) {
    		// The last column is not visited as a source column.
    		Vector v = (Vector) verticalSlots.elementAt(ix);
    		for (int ixv = 0; ixv < v.size(); ixv++) {
    			NodeData node = (NodeData) v.elementAt(ixv);
    			if (node != null) {
    				// find its sinks, and adjust
    				for (Enumeration f = outputNodesOn(node);  f.hasMoreElements(); ) {
    					NodeData out = (NodeData) f.nextElement();
    					// Only links that skip at least one column are adjusted, since
    					// adjacent-column lines are not treated as this case.
    					int columnDiff = Math.abs(node.clusterOrderX - out.clusterOrderX);
    					if (columnDiff > 1) {
    						// Each step adds random.nextInt() % 5, which ranges from -4 to 4 and
    						// can be 0. The loop keeps stepping until the offsets differ by at
    						// least 3.
    						while (Math.abs(node.getOffsetInClusterY() - out.getOffsetInClusterY()) < 3) {
    							// do several small attempts and hope for randomness.
    							out.setOffsetInClusterY(out.getOffsetInClusterY() + (random.nextInt() % 5));
    						}
    					}
    				}
    			}
    		}
    	}
    	return;
    }

    // widest block in the cluster, at least 100, rounded up to a multiple of 10
    private int determineHSpacing() {
        int spacing = 100;  // minimum spacing
        for (Enumeration e = items.elements();  e.hasMoreElements(); ) {
            NodeData node = (NodeData) e.nextElement();
            int width = ((Block)(node.block)).getBoundingRect().width;
            if (width > spacing) {
                spacing = width;
            }
        }
        // Rounds up to a multiple of 10: 123 becomes 130, while 130 stays 130.
        spacing = ((spacing + 9) / 10) * 10;
        return spacing;
    }

    Dimension getMass() {
        // measure the width and height of content
        if (mass == null) {
            // Measured in columns and rows minus one, not pixels: three columns and two rows give
            // 2x1.
            mass = new Dimension(maxX - minX, maxY - minY);
        }
        return mass;
    }

    void clear() {
        // Only empties the table; changeCount and the nodes' parents are not touched.
        items.clear();
    }

    void layout() {
        reporter.debugMsg("** Layout cluster :",
            this, null, null, Island.DEBUG_NAME);
        Enumeration e = items.elements();
        NodeData startNode = null;
        // The extents restart at 0, so they grow from the start node's column.
        maxY = minY = maxX = minX = 0;
        mass = null;
        while (e.hasMoreElements()) {
            NodeData node =  (NodeData) e.nextElement();
            // The start node is whichever node the Hashtable enumerates first.
            if (startNode == null) {
                startNode = node;
            }
            // reset the ordering and refresh connection info
            node.clusterOrderX = 0;
            node.clusterOrderY = 0;
            node.updateConnectionInfo();
        }
        // An empty cluster counts as laid out.
        if (startNode == null) {
            // this cluster was emptied ?!
            changeCount = 0;
            return;
        }
        // walk the connection graph from the start node, then repeat for
        // nodes still in column 0 until nothing changes
        boolean changesMade;
        // Passing the start node as the exclusion means the walks never move it, so it anchors
        // column 0.
        layoutToRight(startNode, startNode);
        layoutToLeft(startNode, startNode);
        // this handles up the first level of connectedness
        while (true) {
            changesMade = false;
            e = items.elements();
            while (e.hasMoreElements()) {
                NodeData node =  (NodeData) e.nextElement();
                if (node.clusterOrderX == 0) {
                    changesMade |= layoutToRight(node, startNode);
                    changesMade |= layoutToLeft(node, startNode);
                }
            }
            if (! changesMade) {
                break;
            }
        }
        // For example, with minX=-2 and maxX=3, every column moves right by 2 and maxX becomes 5.
        e = items.elements();
        while (e.hasMoreElements()) {
            NodeData node =  (NodeData) e.nextElement();
            node.clusterOrderX -= minX;
            node.clusterOrderY -= minY;
        }
        maxX = maxX - minX;
        maxY = maxY - minY;
        minX = 0;
        minY = 0;
        // Only maxX+1 column vectors are added, one per column index 0..maxX.
        verticalSlots = new Vector(maxX+3);
        for (int ix = 0; ix <= maxX; ix++) {
            verticalSlots.addElement(new Vector(10));
        }
        // Must follow the creation of verticalSlots, and must come before pixel offsets are
        // assigned.
        assignVerticalOrder();
        assignEachNodeAPosition();
        changeCount = 0;
     
        debugListMembers();
        return;
    }

    private void assignVerticalOrder() {
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            NodeData node =  (NodeData) e.nextElement();
            // A node's row is its arrival position in its column, in Hashtable order, so three
            // nodes in column 1 get rows 0, 1 and 2.
            Vector v = (Vector) verticalSlots.elementAt(node.clusterOrderX);
            int index = v.size();
            v.addElement(node);
            node.clusterOrderY = index;
            if (maxY < index) {
                maxY = index;
            }
        }
    }

    // Pushes sinks one column to the right of their source, recursively.
    // Updates maxX. returns true if it did something
    private boolean layoutToRight(NodeData node, Object startNode) {
        boolean changeMade = false;
        // DIM nodes are treated as having no sinks to push.
        if (node.agent instanceof DIM) {
            return changeMade;
        }
        for (Enumeration e = node.agent.getSinkList().elements();
                e.hasMoreElements(); ) {
            NodeData relative;
            try {
                relative = nodeForAgent( (ConnectedAgent) e.nextElement());
                // A sink moves only if it is not the start node and sits at or left of this node.
                // The items.size() bound caps the column so that cyclic connections stop
                // recursing.
                if (relative != startNode && relative.clusterOrderX <= node.clusterOrderX
                        && node.clusterOrderX < items.size()) {
                    relative.clusterOrderX = node.clusterOrderX + 1;
                    layoutToRight(relative, startNode);
                    // This reports true only for sinks moved directly; the recursive call's result
                    // is ignored, but the recursion still updates maxX.
                    changeMade = true;
                    if (maxX < relative.clusterOrderX) {
                        maxX = relative.clusterOrderX;
                    }
                }
            }
            catch (NoSuchAgentException ex) {}
        }
        return changeMade;
    }

    // Pushes sources one column to the left of their sink, recursively.
    // Updates minX. returns true if it did something
    private boolean layoutToLeft(NodeData node, Object startNode) {
        boolean changeMade = false;
        // PIM nodes are treated as having no sources to pull.
        if (node.agent instanceof PIM) {
            return changeMade;
        }
        for (Enumeration e = node.agent.getSourceList().elements();
                e.hasMoreElements(); ) {
            NodeData relative;
            try {
                relative = nodeForAgent( (ConnectedAgent) e.nextElement());
                // A mirror of layoutToRight: the -items.size() bound caps how far left a cycle can
                // push columns.
                if (relative != null && relative != startNode && relative.clusterOrderX >= node.
                        clusterOrderX && node.clusterOrderX > -items.size()) {
                    relative.clusterOrderX = node.clusterOrderX - 1;
                    layoutToLeft(relative, startNode);
                    changeMade = true;
                    if (minX > relative.clusterOrderX) {
                        minX = relative.clusterOrderX;
                    }
                }
            }
            catch (NoSuchAgentException ex) {}
        }
        return changeMade;
    }
    
    public String toString() {
    	// The generated cluster id doubles as the debug name.
    	return clusterId;
    }

    void debugListMembers() {
  
    }
    
    boolean hasGoodLayout() {
    	// True only when nothing has changed since the last layout (or emptying) and layoutNeeded
    	// has not been called since.
    	return changeCount == 0;
    }
    
	public void slide() {
		Enumeration nodeList = items.elements();
		while (nodeList.hasMoreElements()) {
			NodeData node = (NodeData) nodeList.nextElement();
			// Each member node handles its own sliding.
			node.slide();
		}
	}
	
    public void scanMembersConnections() {
        for (Enumeration e = items.elements();  e.hasMoreElements();) {
            NodeData node = (NodeData) e.nextElement();
            // Refreshes each member's connection info without relaying out.
            node.updateConnectionInfo();
        }
    }

}
