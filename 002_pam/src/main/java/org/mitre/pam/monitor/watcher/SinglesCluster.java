package org.mitre.pam.monitor.watcher;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.interfaces.Reporter;

/**
 * show stand-alone agents
 */
final class SinglesCluster extends Cluster {
	private String clusterId;
	SinglesCluster(Hashtable allNodes, Reporter r) {
		super(allNodes, r);
		clusterId = "singles cluster" + Cluster.clusterSeq++;
	}
	
	/*
	 * for a singles cluster, no horizontal lines to adjust
	 */
	protected void adjustForHorizontalLineCase1() {} 

	/*
	 * layout strategy is very simple for a singles cluster:
	 * rows of up to four nodes each
	 */
	void layout() {
		reporter.debugMsg("** Layout cluster :",this,null,null,"watcher");
		Enumeration e = items.elements();
		NodeData nd, startNode = null;
		int px,py;
		maxX = 0;
		minY = minX = 0;
		// With no items the loop never runs and maxY stays 3.
		maxY = 3;
		py = 0;		
		while (e.hasMoreElements()) {
			// Rows hold up to four nodes. For example, 10 nodes fill rows 0 and 1 and put 2 in row
			// 2, giving maxY 2. A multiple of 4 adds no empty row.
			for (px = 0; px < 4; px++) {
				if (! e.hasMoreElements())
					break;
				nd = (NodeData) e.nextElement();
				nd.clusterOrderX = px;
				nd.clusterOrderY = py;
			} // for px, filling one row
			maxY = py;
			py++;
		} // while there are more elements
		assignEachNodeAPosition();
		changeCount = 0; // just did a layout
		
		debugListMembers();
	}

	public String toString() {
		return clusterId;
	}
	
	void debugListMembers() {
	}
}
