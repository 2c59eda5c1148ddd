package org.mitre.pam.monitor.watcher;

import java.awt.Dimension;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.interfaces.AdminTool;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ConfigurationEvent;
import org.mitre.pam.interfaces.ConfigurationListener;
import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.DIM;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.MementoEvent;
import org.mitre.pam.interfaces.MementoListener;
import org.mitre.pam.interfaces.PIM;
import org.mitre.pam.util.alarm.AlarmReporter;
import org.mitre.pam.util.draw.BlockConnector;
import org.mitre.pam.util.draw.DrawPanel;
import org.mitre.pam.util.draw.DrawParent;

public final class Watcher extends DrawPanel implements WindowListener,
                                                        AdminTool,
                                                        ConfigurationListener,
                                                        MementoListener,
                                                        Runnable
{
	public static final String DEBUG_NAME = "watcher";

   /**
    * One shared instance is thrown for every missing agent, so throwing costs no allocation. Its
    * stack trace is the one from class initialization, not from the failing lookup.
    */
   private static final NoSuchAgentException NSE = new NoSuchAgentException();
   private static java.util.Random random = 
      new java.util.Random(System.currentTimeMillis());

	void reload (java.awt.event.ActionEvent event)
	{
		// Listeners are removed before reloading, so the ones loadEnabledAgents adds again are not
		// stacked on top of the old ones.
		watchNoAgents();
		loadEnabledAgents();
	}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			event.getSource();
			reload(event);
		}
	}

   /** Executive used for communications */
   ExecToEditor exec;
   volatile Thread animationThread;
   private AlarmReporter reporter = new AlarmReporter (DEBUG_NAME);

   /**
    * Main universal constructor
    */
   public Watcher()
   {
      super();
		setTitle(Watcher.DEBUG_NAME);
      drawParent = getDrawParent();
      addWindowListener(this);

      (super.buttonDoFunc).setEnabled(false);
      (super.buttonSubmit).setEnabled(false);
		(super.buttonReload).setEnabled(true);
		(super.buttonReload).addActionListener(new SymAction());

		setReporter(reporter);
   }

   /**
    * Controls load and display of <code>Agent</code>s when window activated.
    *
    * @param doVisible   true displays the window, false hides it
    */
   public void setVisible(boolean doVisible)
   {
      if (doVisible)
      {
         if (!initialized)
         {
            if (exec != null)
            {
               exec.addConfigurationListener(this);
               initialized = true;
               loadEnabledAgents();
               // A thread is started only while initialized is false. Hiding resets that flag, so
               // showing the window again starts a fresh thread, and the old one ends on its next
               // loop check, as it is no longer animationThread. This runs before super.setVisible(true), but the thread's
               // first visibility check comes after a 200 ms sleep.
               animationThread = new Thread (this);
               animationThread.setPriority(Thread.NORM_PRIORITY - 1);
               animationThread.start();
            }
            else
               System.err.println ("Watcher -- exec is null(1)");
         }
      }
      else
      {
         if (initialized)
         {
            if (exec != null)
            {
               exec.removeConfigurationListener(this);
               // This must run before initialized is cleared; otherwise a later show would
               // re-register listeners on top of these.
               watchNoAgents();
               initialized = false;
            }
            else
               System.err.println ("Watcher -- exec is null(2)");
         }
      }
      super.setVisible(doVisible);
   } // end setVisible

   /**
    * Cancels the listener for ConnectedAgents we're ignoring.
    * We need this because we have to listen to all the agents,
    * but sometimes we want to get off.
    */
   private void watchNoAgents()
   {
      Object next;
      Enumeration e =
         ((ExecToMonitor)exec).getListOfActiveAgents (null, null);
      while (e.hasMoreElements())
      {
         next = e.nextElement();
         if (next instanceof ConnectedAgent)
         {
            Memento memento = ((ConnectedAgent)next).getMemento();
            memento.removeMementoListener (this);
         }
      }
   } // end watchNoAgents

   /**
    * Indicates that nodes are no longer onscreen.
    * Called prior to doing a Watcher re-layout.
    */
   private void setNodesToOffscreen()
   {
      NodeData nData;
      Enumeration e = nodes.elements();
      while (e.hasMoreElements())
      {
         nData = (NodeData) e.nextElement();
         nData.setOnScreen (false);
      }
   } // end setNodesToOffscreen

   /**
    * Loads connected Agents from executive and display on drawPanel parent,
    * clearing any previous entries.
    */
   private synchronized void loadEnabledAgents()
   {
      drawParent.removeAll();
      // Nodes are marked offscreen before clear() drops the table's references to them.
      setNodesToOffscreen();
      nodes.clear();
		clusters.setSize (0);
      singlesCluster.clear();

      Object next;
      Enumeration e =
         ((ExecToMonitor)exec).getListOfActiveAgents (null, null);
      while (e.hasMoreElements())
      {
         next = e.nextElement();
         if (next instanceof ConnectedAgent)
         {
            if (agentIsLoadable ((ConnectedAgent)next))
               addAgent ((ConnectedAgent)next);
            else
               watchAgent ((ConnectedAgent)next);
         }
      }

   } // end loadEnabledAgents

   /**
    * Ask for an event whenever the state of this agent changes
    */
   private void watchAgent (ConnectedAgent agent)
   {
      Memento memento = agent.getMemento();
      memento.addMementoListener (this);
   } // end watchAgent

   /**
    * Are we interested in this this ConnectedAgent?
    */
   private boolean agentIsLoadable (ConnectedAgent agent)
   {
      return agent.isEnabled();
   }

   /**
    * From ConfigurationListener (for this agent)
    * Called when a new node has been created
    *
    * @param evt  ConfigEvent which occured.
    */
   public void nodeCreated(ConfigurationEvent evt)
   {
      Agent agent = evt.getAgent();
      if (agent instanceof ConnectedAgent)
      {
         ConnectedAgent cAgent = (ConnectedAgent) agent;
         if (agentIsLoadable (cAgent))
            addAgent (cAgent);
         else
            watchAgent (cAgent);
      }
   } // end nodeCreated

   /**
    * From ConfigurationListener (for this agent)
    * Called when a node was deleted.
    *
    * @param evt   ConfigEvent which occured.
    */
    public void nodeDeleted(ConfigurationEvent evt)
    {
       removeAgent (evt.getAgent());
    }

   /**
    * Remove the appearance of an agent from the screen.
    */
   private synchronized void removeAgent (Agent agent)
   {
      NodeData nData = (NodeData) nodes.remove(agent);
      if (nData != null)
      {
         reporter.debugMsg ("remove agent", agent, null, null, DEBUG_NAME);
         drawParent.remove (nData.block);
         nData.setOnScreen (false);
			
			Cluster cluster = nData.getParentCluster();
			if (cluster != null)
			{
				cluster.removeNode (nData);
				// The whole cluster is killed, so its remaining nodes are redistributed on the
				// next verifyClustering pass.
				cluster.kill();
			}
      }
   }

	/**
	 * Called by verifyClustering to place a node whose cluster
	 * is dead into a live one. This allows us to salvage 
	 * connector lines of nodes whose input connectors have turned
	 * off.
	 */
	private void addNodeToExistingClusters (NodeData nData)
	{
		NodeData inode;
		ConnectedAgent agent = nData.agent;
		Cluster cluster;
		reporter.debugMsg ("Add node to existing clusters :", 
		                   nData, null, null, DEBUG_NAME);

      Vector singlesToMove = new Vector (10);
		Vector otherClusters = new Vector (5);
      Cluster destCluster;

		// First make list of direct sources, which can be a vector
		// of either lone nodes or site or new clusters.
		if (!(agent instanceof PIM)) // no sources
		{
			Enumeration e = inputNodesOn (agent);
			while (e.hasMoreElements())
			{
				inode = (NodeData) e.nextElement();
				destCluster = inode.getParentCluster();
				if (destCluster == singlesCluster)
					singlesToMove.addElement (inode);
				else if (   destCluster  !=  null
				         && !destCluster.isDead()
							&& !otherClusters.contains (destCluster))
					otherClusters.addElement (destCluster);
			}
		}

		// Then make list of direct sinks, which can be a vector
		// of either lone nodes or site or new clusters.
		if (!(agent instanceof DIM)) // no sinks
		{
			Enumeration b = outputNodesOn (agent);
			while (b.hasMoreElements())
			{
				inode = (NodeData) b.nextElement();
				destCluster = inode.getParentCluster();
				if (destCluster == singlesCluster)
					singlesToMove.addElement (inode);
				else if (   destCluster != null
				         && !destCluster.isDead()
							&& !otherClusters.contains (destCluster))				
					otherClusters.addElement (destCluster);
			}
		}

		// Now add our node in the appropriate place.
		if (otherClusters.size() == 0)
		{
			// Create a whole new cluster
			cluster = new Cluster (nodes, reporter);
			reporter.debugMsg ("new cluster: ", cluster, null, null, DEBUG_NAME);
			cluster.addNode (nData);
			clusters.addElement (cluster);
		}
		else if (otherClusters.size() == 1)
		{
			// Single cluster - join it
			cluster = (Cluster) otherClusters.elementAt(0);
			reporter.debugMsg ("existing cluster: ", cluster, null, null, DEBUG_NAME);
			cluster.addNode (nData);
		}
		else
		{
			// Need to merge two or more clusters
			reporter.debugMsg ("merge clusters", null, null, null, DEBUG_NAME);
			cluster = (Cluster) otherClusters.elementAt(0);
			cluster.addNode (nData);
			Cluster b;
			for (int j=1; j < otherClusters.size(); ++j)
			{
				b = (Cluster) otherClusters.elementAt(j);
				reporter.debugMsg (" merging ", b, " --> ",
										 cluster, DEBUG_NAME);
				cluster.mergeWith (b);
				clusters.removeElement (b);
			}
		}

		// Now go over the singles that will join the new cluster
		cluster = nData.getParentCluster();
		for (int j=0; j < singlesToMove.size(); ++j)
		{
			cluster.addNode ((NodeData) singlesToMove.elementAt(j));
		}
	} // end addNodeToExistingClusters

	/**
	 * Adds <code>ConnectedAgent</code> (if it's new) to the display,
	 * by adding a <code>WatchBlock</code> and <code>NodeData</code>
	 * object to screen for it.
	 *
	 * @return NodeData object
	 */
   private synchronized NodeData addAgent (ConnectedAgent agent)
   {
      NodeData nData;
      // Adding is idempotent: a known agent returns its existing NodeData unchanged.
      if ((nData = (NodeData) nodes.get (agent)) != null)
         return nData;

      // Seems to be a new node
      Memento memento = agent.getMemento();
		memento.addMementoListener (this);
      reporter.debugMsg ("add agent ", agent, null, null, DEBUG_NAME);
      nData = new NodeData (agent, new WatchBlock());
      nodes.put (agent, nData);  // add data object to hashtable
      drawParent.add (nData.block);
		nData.setOnScreen (true);

		
      // Take the next operations quickly as connectors will be
		// added or removed.
      BlockConnector bConn;
      // Connectors are drawn only to neighbours that already have a NodeData. A neighbour added
      // later draws its own connector back to this node.
      Enumeration e = inputNodesOn (agent);
      while (e.hasMoreElements())
      {
			NodeData inode = (NodeData) e.nextElement();
			inode.updateConnectionInfo();
			bConn = new BlockConnector (inode.block, nData.block);
			drawParent.add (bConn);
      }
      e = outputNodesOn (agent);
      while (e.hasMoreElements())
      {
			NodeData onode = (NodeData) e.nextElement();
			onode.updateConnectionInfo();
			bConn = new BlockConnector (nData.block, onode.block);
			drawParent.add (bConn);
      }

      return nData;      
   } // end addAgent

   /**
    * From ConfigurationListener (for this agent)
    * Called when a new connection has been created
    * Tries to do as little as possible on the premise that it will
	 * be followed immediately by layoutNeeded() which will finish connecting
	 * the line.
    *
    * @param evt  ConfigEvent which occured.
    */
   public synchronized void connectionMade(ConfigurationEvent evt)
   {
      BlockConnector bConn;
      try
      {
         NodeData from = nodeForAgent (evt.getAgentFrom());
         NodeData to = nodeForAgent (evt.getAgentTo());
			// Never true while nodeForAgent throws for unknown agents; the catch below covers that
			// case.
			if (from == null || to == null)
				return;

			// Need the following so the code knows what further connections
			// are made
			from.updateConnectionInfo();
			to.updateConnectionInfo();

         bConn = new BlockConnector (from.block, to.block);
         drawParent.add (bConn); // show the connection w/o invoking layout

			// A node with no cluster yet is left for verifyClustering to place.
			Cluster clusterFrom = from.getParentCluster();
			if (clusterFrom == null)
					return;
			Cluster clusterTo = to.getParentCluster();
			if (clusterTo == null)
					return;

			if (clusterFrom == clusterTo)
				clusterFrom.layoutNeeded();
         else if (clusterFrom.items.size() > clusterTo.items.size())
            clusterTo.kill();
         else
           clusterFrom.kill();
      }
      catch (NoSuchAgentException exc) { }
   } // end connectionMade

   /**
    * From ConfigurationListener (for this agent)
    * Called when a connection has been broken
    *
    * @param evt  ConfigEvent which occured.
    */
   public synchronized void connectionBroken(ConfigurationEvent evt)
   {
      try
      {
         NodeData from = nodeForAgent (evt.getAgentFrom());
         NodeData to = nodeForAgent (evt.getAgentTo());

			// Need the following so the code knows what further connections
			// are made
			from.updateConnectionInfo();
			to.updateConnectionInfo();

         BlockConnector bConn = new BlockConnector (from.block, to.block);
         drawParent.remove (bConn);

			// Only a connection inside one cluster can split it
			Cluster clusterFrom = from.getParentCluster();
			Cluster clusterTo = to.getParentCluster();
			// When the two ends sit in different clusters, breaking the link cannot split either
			// one.
			if (clusterFrom != clusterTo || clusterTo == null)
				return;

			// See how it would split differently before we commit to a layout
			Island testCluster = new Island (nodes);
			testCluster.growAroundR (from);
			reporter.debugMsg ("test island size = ",
									 Integer.toString (testCluster.size()),
									 ", ", clusterTo, DEBUG_NAME);
			reporter.debugMsg (" size = ",
									 Integer.toString (clusterTo.size()),
									 null, null, DEBUG_NAME);

			if (testCluster.size() != clusterTo.size())
			{
				// The cluster will be splitting, so build a new one
				// from the island.
				reporter.debugMsg (clusterTo, " will be split",
										 null, null, DEBUG_NAME);
				Cluster cluster2 = new Cluster (testCluster, reporter);
				cluster2.layout();
				cluster2.setOrigin (clusterTo.getOriginX(),
										  clusterTo.getOriginY() + 20);
				clusters.addElement (cluster2);
			}
			else
			{
				reporter.debugMsg (clusterTo, " remains intact",
									    null, null, DEBUG_NAME);
				clusterTo.layoutNeeded();
			}
      }
      catch (NoSuchAgentException exc) { }
   } // end connectionBroken

   /**
    * Event activated by closing our window.
    */
   public void windowClosing(java.awt.event.WindowEvent e)
   {
      setVisible(false);
   }

   /*******
      The following methods are not necessary to get from the window events
   ********/
   public void windowOpened(java.awt.event.WindowEvent e) { }
   public void windowClosed(java.awt.event.WindowEvent e) { }
   public boolean isDebugSession() { return true; }
   public void windowIconified(java.awt.event.WindowEvent e) { }
   public void windowDeiconified(java.awt.event.WindowEvent e) { }
   public void windowActivated(java.awt.event.WindowEvent e) { }
   public void windowDeactivated(java.awt.event.WindowEvent e) { }

   public void setEnabled(boolean b)
   { }

   public void displayAgent(String id)
   { }

   public void setExec(ExecToController newExec)
   {
      exec = newExec;
   }

   /**
    * Evaluates the clusters to make sure that:
	 * 1) Nodes in dead clusters have been moved into new ones
	 * that are still alive.
	 * 2) Two clusters that could be mixed up are merged together.
	 * Then reassign positions to the clusters, possibly changing
	 * the size of the window and flickering if necessary
	 */
   private synchronized void verifyClustering()
   {
		Cluster cluster;
		NodeData inode;
		int i;

		// Throw out dead clusters
      for (i = clusters.size() - 1; i >= 0; --i)
      {
         cluster = (Cluster) clusters.elementAt(i);
			if (cluster.size() == 0 || cluster.isDead())
         {
            reporter.debugMsg ("- empty or dead cluster removed",
										 null, null, null, DEBUG_NAME);
            clusters.removeElementAt(i);
         }
      }

		// Check nodes whose clusters have died
		{
			Enumeration e = nodes.elements();
			while (e.hasMoreElements())
			{
				inode = (NodeData) e.nextElement();
				Cluster parentCluster = inode.getParentCluster();
				// Unconnected nodes always go to the singles cluster, whatever cluster they were
				// in before.
				if (inode.hasNoConnections())
				{
					if (parentCluster != singlesCluster)
						singlesCluster.addNode (inode);
					continue;
				}
				// Only nodes in a live, non-singles cluster keep their place; every other node is
				// reclustered.
				if (   parentCluster != null /* likely doomed child */
				    && !parentCluster.isDead()
					 && parentCluster != singlesCluster) // already in place
					continue;
				reporter.debugMsg ("looking for new cluster for", inode,
										 null, null, DEBUG_NAME);
				addNodeToExistingClusters (inode);
			}
		}

		// Now throw out empty clusters
      for (i = clusters.size() - 1; i >= 0; --i)
      {
         cluster = (Cluster) clusters.elementAt(i);
			if (cluster.size() == 0)
         {
            reporter.debugMsg ("- empty cluster removed",
										 null, null, null, DEBUG_NAME);
            clusters.removeElementAt(i);
         }
      }

		// Nothing more to do without clusters
		if (clusters.size() <= 0)
			return;

		// Finally, ask each cluster for new lines
      for (i = clusters.size() - 1; i >= 0; --i)
      {
         cluster = (Cluster) clusters.elementAt(i);
         if (! cluster.hasGoodLayout())
            cluster.layout();
      }
		if (! singlesCluster.hasGoodLayout())
			singlesCluster.layout();

		assignPositionsToClusters();
	} // end verifyClustering

	/**
	 * Stack the clusters vertically at the left edge, singles last,
	 * and grow the window to fit them
	 */
   private void assignPositionsToClusters()
   {
		Cluster cluster;
      Enumeration e = clusters.elements();

      // debug clusters data
	   if (reporter.isDebugKey (DEBUG_NAME))
		{
			while (e.hasMoreElements())
			{
				cluster = (Cluster) e.nextElement();
				cluster.debugListMembers();
			}
		}

      e = clusters.elements();

      // Clusters stack at x = 60, starting at y = 40, with 15 px between them; singles go last.
      // For example, heights 100 and 80 give origins 40 and 155, with singles at 250. With the
      // widest cluster at 200 wide, posMaxX is 260 and the needed width is 310.
      int posY = 40;
      int posMaxX = 40;
      while (e.hasMoreElements())
      {
         cluster = (Cluster) e.nextElement();
         cluster.getMass();
         cluster.setOrigin (60, posY);
         posY += 15 + cluster.height;
			if (60 + cluster.width > posMaxX)
				posMaxX = 60 + cluster.width;
      }
		// singles go directly under
      singlesCluster.getMass();
      singlesCluster.setOrigin (60, posY);
		posY += 15 + singlesCluster.height;
		if (60 + singlesCluster.width > posMaxX)
			posMaxX = 60 + singlesCluster.width;
      checkWindowSize (posMaxX + 50, posY + 50);
   } // end assignPositionsToClusters

   private void checkWindowSize (int neededWidth, int neededHeight)
   {
			// resize window if too easy to reach bottom of clusters
			Dimension size = drawParent.getSize();
			// The window grows once the margin drops below 50 px, and then jumps to 150 px of
			// margin. Needed width 310 resizes only below 360, to 460, so small changes do not
			// resize it each time. The window never shrinks.
			if (size.width < neededWidth + 50 || size.height < neededHeight + 50)
			{
				 drawParent.setSize (neededWidth + 150, neededHeight + 150);
				 drawParent.invalidate();
				 validate();
			}
	}

   /**
    * Convenience method for obtaining the controller info for a given agent
    */
   private NodeData nodeForAgent (ConnectedAgent agent) throws NoSuchAgentException
   {
      NodeData nData = (NodeData) nodes.get(agent);
      if (nData != null)
         return nData;
      else
         throw NSE;
   }

   public void setTitle (String title)
   {
      // Every title gets the "Watcher, " prefix; the constructor's call gives "Watcher, watcher".
      super.setTitle(new StringBuffer("Watcher, ").append(title).toString());
   }

	public void propertyChange (MementoEvent evt)
	{
		String attribute = ((PropertyChangeEvent)evt).getPropertyName();
		if ("enabled".equals (attribute))
      {
         ExecToMonitor monitorRun = (ExecToMonitor) exec;
         Agent agent =
            monitorRun.getActiveAgent (((Memento)(evt.getSource())).getParentId());
			if (!(agent instanceof ConnectedAgent))
				return;

         Object newVal = ((PropertyChangeEvent)evt).getNewValue();
         // The new value is compared against the string "true". Any other value, or an agent that
         // is not loadable, removes the agent. Its memento listener stays in place, so re-enabling
         // it adds the agent back.
         if (newVal.equals ("true")
             && agentIsLoadable ((ConnectedAgent)agent))
         {
				addAgent ((ConnectedAgent)agent);
         }
         else
         {
			   removeAgent (agent);
         }
      }
	} // end propertyChange

	/**
	 * Returns an enumerator list of all agents that send
	 * data into this node. Good for catching the ends of
	 * data chains. Note that a PIM will have no sources
   */
	protected Enumeration inputNodesOn (NodeData nData)
	{
		return inputNodesOn (nData.agent);
	}
   protected Enumeration inputNodesOn (ConnectedAgent agent)
	{
		Vector list = new Vector (5);
		// A PIM has no sources. Agents without a NodeData (not loaded) are skipped, so only nodes
		// on screen are returned.
		if (!(agent instanceof PIM))
		{
			ConnectedAgent iAgent;
			Enumeration a = agent.getSourceList().elements();
			while (a.hasMoreElements())
			{
				iAgent = (ConnectedAgent) a.nextElement();
				try { list.addElement (nodeForAgent (iAgent)); }
				catch (NoSuchAgentException e) {}
			}
		}
		return list.elements();
	} // end inputNodesOn (...)

	/**
	 * Returns an enumerator list of all agents that receive
	 * data from this node. Good for catching the ends of
	 * data chains. Note that a DIM will have no sinks
   */
	protected Enumeration outputNodesOn (NodeData nData)
	{
		return outputNodesOn (nData.agent);
	}
   protected Enumeration outputNodesOn (ConnectedAgent agent)
	{
		Vector list = new Vector (5);
		// A DIM has no sinks. As with sources, only agents that already have a NodeData are
		// returned.
		if (!(agent instanceof DIM))
		{
			ConnectedAgent oAgent;
			Enumeration b = agent.getSinkList().elements();
			while (b.hasMoreElements())
			{
				oAgent = (ConnectedAgent) b.nextElement();
				try { list.addElement (nodeForAgent (oAgent)); }
				catch (NoSuchAgentException e) {}
			}
		}
		return list.elements();
	} // end outputNodesOn (...)

   /**
    * Maps each Agent to its NodeData; this holds only agents currently shown.
    */
   Hashtable nodes             = new Hashtable (200);
	Vector clusters             = new Vector (20); // items are Clusters
   boolean initialized;
	/**
	 * Shares the nodes table with every Cluster created here.
	 */
	SinglesCluster singlesCluster = new SinglesCluster (nodes, reporter);
	DrawParent drawParent;
	private final int leftEdge = 60;

	/**
	 * Animation thread run(),
	 * which smoothly transitions locations of boxes on following timed intervals.
	 */
	private long lastClusterVerify;
	/**
	 * Loop timing: each pass sleeps 200 ms and counts lastClusterVerify down. Its starting value
	 * is 0, so the first pass drops it to -200 and reclusters at once. After that it reclusters
	 * every 10 s (50 passes), while slide() runs on every pass. Being a do-while, it always runs
	 * one pass and stops once the window is hidden or a newer thread has replaced it.
	 */
	public void run()
	{
		do
		{
			try
				{ Thread.sleep (200); lastClusterVerify -= 200; }
            catch (InterruptedException e)
				{ }

			if (lastClusterVerify < 0)
			{
				lastClusterVerify = 10 * 1000;
				verifyClustering();
			}

			// positions of bars changing during calculations
			synchronized (drawParent.manipulateLines)
			{
				Cluster cluster;
				Enumeration e = clusters.elements();
				while (e.hasMoreElements())
				{
					cluster = (Cluster) e.nextElement();
					cluster.slide();
				}
				singlesCluster.slide();
			}
		} while (isVisible() && animationThread == Thread.currentThread());

	} // end run

} // end class Watcher
