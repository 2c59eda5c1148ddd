package org.mitre.pam.monitor.watcher;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.DIM;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.PIM;
import org.mitre.pam.util.alarm.AlarmReporter;
import org.mitre.pam.util.draw.Block;

/*
 * Accumulate from the following data items:
 * - name
 * - class
 * - state
 *
 * - N incoming arcs
 * - M outgoing arcs
 */
final class NodeData {
	private int x, y;          // Offsets revised to/from layout-independent code
    int nInputs, nOutputs;     // number of input and output links (if not N/A)
    
	ConnectedAgent agent;      // nominal
	WatchBlock block;           // display class for each active agent

    private Cluster parentCluster; // current parent
    int clusterOrderX;          // index within cluster.items
    int clusterOrderY;          // index within cluster.items
    
    private boolean needAnimation;
    private static final int STEP_X = 20; // animation step per frame
    private static final int STEP_Y = 15; // animation step per frame
    
    private boolean onScreen;

	/**
	 * constructor for a new agent timestamp table entry 
	 * @param agent
	 * @param block
	 */
	NodeData(ConnectedAgent agent, WatchBlock block) {
		this.agent = agent;
		this.block = block;
		
		// Both port flags start false; updateConnectionInfo only turns them on, so a PIM keeps no
		// inputs and a DIM keeps no outputs.
		block.setHasInputs(false);  
		block.setHasOutputs(false);   
		updateConnectionInfo();

		String id = ((Identifiable)agent).getId();
		block.setKind(((Identifiable)agent).getKind());
		block.setName(id); // temp
		
		// Ids longer than truncateNameLength are cut and given a trailing '-'. With 8, a
		// 12-character id shows as its first 8 characters plus '-'. Shorter ids leave the display
		// name unchanged.
		if (id.length() > truncateNameLength) {
				block.setDisplayName(id.substring(0,truncateNameLength)+'-');
		}		
		block.setPos(0,0); // temp
	}
	
	/**
	 * @return the parent cluster, or null if there is none
	 */
	Cluster getParentCluster() {
	    return parentCluster;
	}
	
	void setParentCluster(Cluster parent) {
	    // Setting the same parent again returns early, so the order indices and offsets are kept.
	    if (parent == parentCluster)
	        return;
	        
	    if (parentCluster != null)
	        parentCluster.nodeSaysBye(this);
	        
	    parentCluster = parent;
	    clusterOrderX = 0;
	    clusterOrderY = 0;
	    // This also sets needAnimation, so the node slides to the new cluster's origin.
	    setOffsetInCluster(0,0);
	    reporter.debugMsg("new parent: ",parentCluster,"for: ",this, DEBUG_NAME);
	}
	
	/**
	 * called from Cluster when a node has been transferred out
	 */
	void loseParent() {
	    reporter.debugMsg("losing parent: ",parentCluster,"for: ",this, DEBUG_NAME);
	    // Unlike setParentCluster, nodeSaysBye is not called here. Clearing needAnimation stops
	    // any slide in progress, and the offsets are kept.
	    parentCluster = null;
	    clusterOrderX = 0;
	    clusterOrderY = 0;
	    needAnimation = false;
	}
	
	
	/**
	 * Called from Cluster when laying out the array.
	 * @param i
	 * @param j
	 */
	void setOffsetInCluster(int i, int j) {
	    x = i;
	    y = j;
	    needAnimation = true;
	}
	
	void setOffsetInClusterX(int i) {
	    x = i;
	    needAnimation = true;
	}
	
	void setOffsetInClusterY(int j) {
	    y = j;
	    needAnimation = true;
	}
	
	int getOffsetInClusterX() {
	    return x;
	}

	int getOffsetInClusterY() {
	    return y;
	}


	/*
	 * Stuff the table with info from the element's source
	 * and sink lists.
	 * Blocks, PIMS, and DIMS will show the appropriate
	 * number of ports (inputs or outputs).
	 */
	void updateConnectionInfo() {
		nOutputs = 0; // init
		nInputs = 0;
		// Counts are recomputed from zero each call. A PIM always counts zero inputs and a DIM
		// zero outputs.
		if (agent instanceof PIM) {
			// N/A. skip
		} else {
			nInputs = agent.getSourceList().size();
			block.setHasInputs(true);
		}
		if (agent instanceof DIM) {
			// N/A. skip
		} else {
			nOutputs = agent.getSinkList().size();
			block.setHasOutputs(true);
		}
        block.adjustSizeForName(); // get port spacing right
	}
	
	/**
	 * @return true if this element is not connected to anything
	 */
	boolean hasNoConnections() {
		return nInputs==0 && nOutputs == 0;
	}
	
	
	/**
	 * update visual pos.
	 * called from cluster to request animated slide into place
	 * agent visits.
	 */
	void transferPos() {
	    needAnimation = true;
	}
	
	void slide() {
	    // Runs every frame, even with no slide pending, so a colour transition keeps advancing.
	    block.morph();
        // For now, all nodes just slide around into place.
        // Later, make only the leader move?
        if (needAnimation) {
            // The target is the parent's origin plus this offset, or the bare offset when there is
            // no parent. Each frame moves at most STEP_X by STEP_Y, so a 50-pixel x gap closes in
            // moves of 20, 20 and 10.
            int xb = block.getX();
            int yb = block.getY();
            int deltaX = 0, deltaY = 0;
            if (parentCluster != null) {
                deltaX = (parentCluster.x+x) - xb;
                deltaY = (parentCluster.y+y) - yb;
            }
            else {
                deltaX = x - xb;
                deltaY = y - yb;
            }
            // The flag clears only on a frame that finds the block already in place, one frame
            // after it arrives.
            if (deltaX == 0 && deltaY == 0)
                needAnimation = false;
            // clip deltas for slow animation
            if (deltaX > STEP_X)
                deltaX = STEP_X;
            if (deltaX < - STEP_X)
                deltaX =  - STEP_X;
            if (deltaY > STEP_Y)
                deltaY = STEP_Y;
            if (deltaY < - STEP_Y)
                deltaY =  - STEP_Y;
            
            // tell block to adjust its position                
            block.setPos(xb + deltaX,yb + deltaY);
        }
	    
	}
	
	public String toString() {
	    return agent == null ? "node <null>" : new StringBuffer("node ").append(agent.toString()).toString();
	}

	static int truncateNameLength = 8; // trim longer names
    private static String DEBUG_NAME = "nodeData";
    private AlarmReporter reporter = new AlarmReporter(DEBUG_NAME);

    /**
     * done as late as possible, with caution
     */
    void setOnScreen(boolean flag) {
        if (onScreen == flag)
            return;
        // The guard stops the block being added as a listener twice, or removed when it was never
        // added.
        onScreen = flag;
        if (onScreen) {
            ((Agent)agent).getMemento().addMementoListener(block);
        }
        else {
            ((Agent)agent).getMemento().removeMementoListener(block);
        }
    }
}
