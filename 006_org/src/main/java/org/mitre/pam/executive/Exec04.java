/*
 * Builds, rewires and tears down the executive's running module graph in answer to editor
 * commands. declareNode maps a kind to a class through sourceSinkInfo, creates the module by
 * reflection and files it by id in DIMList, PIMList, jugglerList or daemonList; jugglers and
 * daemons also go into jugglerScheduler. connectNodes and disconnectNodes keep two tables in step:
 * the sink's source list and the source's sink list. deleteNode disables the agent, waits for it
 * to go idle, breaks its connections and unregisters it. Creations, deletions and connection
 * changes are logged and sent as ConfigurationEvents to a copy of the listeners vector, which is
 * guarded by this object's monitor.
 */
package org.mitre.pam.executive;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.ConfigurationEvent;
import org.mitre.pam.interfaces.ConfigurationListener;
import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.DIM;
import org.mitre.pam.interfaces.Daemon;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.Handler;
import org.mitre.pam.interfaces.Juggler;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.PIM;
import org.mitre.pam.interfaces.Schedulable;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pam.interfaces.Source;
import org.mitre.pam.interfaces.WantsConnectionChanges;
import org.mitre.pam.store.IntegrityException;

/**
Implementation of the executive interface.
<br><br>
Methods which create/delete/change appear here.
*/
public class Exec04 extends Exec02 implements ExecToEditor
{

  /** Registered configuration listeners, null when there are none. */
  Vector listeners;

  /**
   * The two log keys are passed to reporter.debugMsg, so node events and connection events are
   * logged under separate keys.
   */
  private static final String FALSE = "false", LOG_CONNECTION_EVENTS="logConnectionLifeEvents", LOG_NODE_EVENTS = "logNodeLifeEvents";

  /** Create a module of the given kind and id, or update the attributes of an
      existing one.  Attributes for kind "exec" are applied to the executive itself. */
  public void declareNode(String nodeType, String nodeId, Hashtable attributes)
    throws IntegrityException
  {
    // ignore commands to create the root and category nodes
    if(nodeType.equals("main")) return;
    // Category kinds from the configuration tree return before the class lookup, so they create
    // nothing and raise no warning.
    if(nodeType.equals("pimType")) return;
    if(nodeType.equals("dimType")) return;
    if(nodeType.equals("jugglerType")) return;
    if(nodeType.equals("daemonType")) return;
    if(nodeType.equals("moduleType")) return;

    // Kind "exec" sends the attributes to the executive itself; nothing is created, registered or
    // announced to listeners.
    if(nodeType.equals("exec")) // pushing down attributes to self
    {
      if(attributes != null) setAttributesFromHashtable(attributes);
      return;
    }

    // get the java class name
    String className = sourceSinkInfo.getClassNameFromCommonName(nodeType);
    // A kind that sourceSinkInfo cannot map to a class is skipped with a warning instead of an
    // exception.
    if(className == null)
    {
      reporter.warning("Ignoring creation of kind=" + nodeType + ",  id=" + nodeId + " because can't resolve item class name");
      return;
    }

    // Reflection failures are reported and swallowed, so the caller sees a normal return.
    try // trap errors for an agent we can't create
    {
			// Stays false when the id already exists, so declaring a live id again only updates
			// its attributes, with no async registration and no listener event.
			boolean newModule = false;

      // The existing agent is found by id alone; its kind is not compared with nodeType.
      Module module = (Module) getActiveAgent(nodeId);

      if(module == null)
      {
				// newInstance needs an accessible no-argument constructor; if it is missing, one
				// of the catch clauses below handles the failure.
				Class itemClass =  Class.forName(className);
				module = (Module) itemClass.newInstance();
				// Kind and id are set before registration because every table below is keyed by
				// the id.
				module.setKind(nodeType);       // which is the same as common name
				module.setId(nodeId);
				newModule = true;

				// one of the modules we can handle
				if(module instanceof DIM)
				{ DIMList.put(nodeId, module); // register by tree id
				}
				else if(module instanceof PIM)
				{
					// PIMs, jugglers and handlers get the shared queueDispatcher; DIMs and daemons
					// do not.
					module.setFlowDispatcher(queueDispatcher);
					PIMList.put(nodeId, module);  // register by tree id
				}
				else if(module instanceof Juggler)
				{
					module.setFlowDispatcher(queueDispatcher);
					jugglerList.put(nodeId, module);  // register by tree id
					// Only jugglers and daemons are added to jugglerScheduler; handlers are filed
					// in jugglerList but never scheduled.
					jugglerScheduler.add((Schedulable) module);  // runnable
				}
				else if(module instanceof Handler)
				{
					module.setFlowDispatcher(queueDispatcher);
					jugglerList.put(nodeId, module);  // register by tree id
				}
				else if(module instanceof Daemon)
				{
					daemonList.put(nodeId, module);  // register by tree id
					jugglerScheduler.add((Schedulable) module);  // runnable
				}
				else
				{
					// Resetting newModule skips async registration and the creation event, though
					// the attributes below are still applied to this unregistered instance.
					reporter.warning(" exec can't create "+ className + " because it's not PIM, DIM, Juggler, or Daemon");
					newModule = false;
				}
			}

      // Attributes are applied after registration, on new and existing modules alike.
      if(attributes != null && module != null) module.setAttributesFromHashtable(attributes);

      // determine if asynchronous
      if(newModule)
      {
				if(module instanceof AsynchronousAgent)
				{ 
					// The agent is filed first; then, if asynchronous agents were already started
					// in bulk, the newcomer switches to async mode. The flag is read while holding
					// asynchronousAgentList's monitor.
					asynchronousAgentList.put(nodeId, module);  // also register by tree id

					synchronized (asynchronousAgentList)
					{
						if(asyncAgentsBulkStarted)
						module.execSetAsync(true);
					}

				}
			
	      // Only modules that were actually registered reach the creation notification.
	      notifyListenersOfNewNode(module);
      }
    }
    catch(ClassNotFoundException cnfe) { reporter.reportException(cnfe); }
    catch(IllegalAccessException iae)  { reporter.reportException(iae); }
    catch(InstantiationException ie)   { reporter.reportException(ie); }
  }

  /** Delete the active node with the given id, if any. */
  public void deleteNode(String nodeId) throws IntegrityException
  {
    // An unknown id is ignored silently, and an IntegrityException raised during deletion is
    // reported rather than passed on.
    Agent item = getActiveAgent(nodeId);

    try
    { if(item != null) deleteNode(item); }
    catch(IntegrityException ie) { reporter.reportException(ie); }
  }

  /** Connect two modules. */
  public void connectNodes(String fromId, String toId)
    throws IntegrityException
  {
		// The source id is resolved first, then the sink id, and the protected overload does the
		// type checks and the wiring.
		connectNodes(findSourceWithIntegrity(fromId), findSinkWithIntegrity(toId));
  }

  /** Disconnect two modules.  Fails unless the first is an active Source and the second an active Sink. */
  public void disconnectNodes(String fromId, String toId) throws IntegrityException
  {
    Agent from = getActiveAgent(fromId);
    Agent to   = getActiveAgent(toId);

    // getActiveAgent's result for an unknown id fails this instanceof test, so a missing id also
    // ends in this IntegrityException.
    if(!(from instanceof Source))
    {
      throw new IntegrityException("Request to disconnect "+ fromId +
        " fails because it is not a Source");
    }

    if(!(to instanceof Sink))
    {
      throw new IntegrityException("Request to disconnect "+ toId +
        " fails because it is not a Sink");
    }

    if(from != null && to != null) disconnectNodes((ConnectedAgent) from, (ConnectedAgent) to);
  }

  /** Delete everything currently running. */
  public void deleteAll() throws IntegrityException
  {
    // Each agent goes through the full deleteNode(Agent) path; an IntegrityException from one
    // stops the loop and leaves the remaining agents running.
    for(int i=0; i < moduleList.length; i++)
    {
      Enumeration enumeration = moduleList[i].elements();
      while(enumeration.hasMoreElements())
      {
        Agent item = (Agent) enumeration.nextElement();
        deleteNode(item);
      }
    }
  }

  /** Delete everything running except daemons.
A module list is left alone from the first Daemon found in it.
*/
  public void deleteAllButDaemons() throws IntegrityException
  {
    for(int i=0; i < moduleList.length; i++)
    {
      Enumeration enumeration = moduleList[i].elements();
      while(enumeration.hasMoreElements())
      {
        Agent item = (Agent) enumeration.nextElement();
        // break rather than continue: a list holding A, then a daemon D, then B loses only A, and
        // the loop moves on to the next list.
        if(item instanceof Daemon) break;

        deleteNode(item);
      }
    }
  }

  /**
   * Deletes every active agent whose property matches value exactly; null arguments are rejected
   * before any deletion begins.
   */
  public void deleteGroup(String attribute, String value) throws IntegrityException
  {
    if(attribute == null || value == null)
    {
      throw new IntegrityException("null argument to Exec04.deleteGroup");
    }

    for(int i=0; i < moduleList.length; i++)
    {
      Enumeration enumeration = moduleList[i].elements();
      while(enumeration.hasMoreElements())
      {
        Agent item = (Agent) enumeration.nextElement();

				String match = item.getProperty(attribute);
				if(match != null && match.equals(value))
				deleteNode(item);
      }
    }
  }

  /**
   * Uses the same exact-match rule as deleteGroup but has no null guard; a null value never
   * matches, because equals(null) is false.
   */
  public void setGroupEnabled(String attribute, String value, boolean enableState)
  {
    for(int i=0; i < moduleList.length; i++)
    {
      Enumeration enumeration = moduleList[i].elements();
      while(enumeration.hasMoreElements())
      {
        Agent item = (Agent) enumeration.nextElement();
        String match = item.getProperty(attribute);
        if(match != null && match.equals(value))
        { item.setEnabled(enableState); }
      }
    }
  }

  public void setNodesEnabled(String[] nodeIds, boolean enabled)
    throws IntegrityException
  {
    // An empty array returns at once; a null array throws NullPointerException here.
    if(nodeIds.length <= 0) return;

    Agent[] agents = new Agent[ nodeIds.length ];

    // get 'em all first
    for(int i=0; i < nodeIds.length; i++)
    {
      // Every lookup finishes before any enabled state changes, so a lookup that throws leaves all
      // the nodes as they were.
      agents[i] = findAgentWithIntegrity(nodeIds[i]);
    }

    //now change state
    for(int i=0; i < nodeIds.length; i++)
    {
      agents[i].setEnabled(enabled);
    }
  }

  /** Connect a source to a sink, notifying both ends and the listeners.
Does nothing if the connection is already in place. */
  protected void connectNodes(Agent source, Agent sink) throws IntegrityException
  {

    // A null end skips to the assertion and IntegrityException at the bottom.
    if(source != null && sink != null)
    {
      if(!(source instanceof Source))
      {
        reporter.assert_(false, "bad args, first arg must be of type Source - ", source.toString(), null, null);
				throw new IntegrityException("Can't connect, "+ source + " was expected to be a product Source");
      }

      if(!(sink instanceof Sink))
      {
        reporter.assert_(false, "bad args, second arg must be of type Sink - ", sink.toString(), null, null);
				throw new IntegrityException("Can't connect, "+ sink + " was expected to be a product sink");
      }

      ConnectedAgent cSink = (ConnectedAgent) sink;
      ConnectedAgent cSource = (ConnectedAgent) source;

      // The duplicate check compares identity in both tables; if only one side holds the link,
      // both entries are rewritten and the callbacks and the event fire again.
      Object otherEnd1 = cSink.getSourceList().get( source.getId() );
      Object otherEnd2 = cSource.getSinkList().get( sink.getId() );

      // nothing to do if already in place
			if(otherEnd1 == source && otherEnd2 == sink) return;

      // Each table is keyed by the other end's id, so a second agent with the same id would
      // replace the first in it.
      cSink.getSourceList().put( source.getId(), source );
      cSource.getSinkList().put( sink.getId(), sink );

      // Each callback has its own try, so a failure at one end does not stop the other end's
      // callback or the listener event.
      if(cSink instanceof WantsConnectionChanges)
      {
				try
				{ ((WantsConnectionChanges) cSink).aSourceWasAdded(cSource); } // yes, cSource
				catch(Exception e)
				{ reporter.reportException(e); }
      }
      // and the other end of the connection
      if(cSource instanceof WantsConnectionChanges)
      {
				try
				{ ((WantsConnectionChanges) cSource).aSinkWasAdded(cSink); } // yes, cSink
				catch(Exception e)
				{ reporter.reportException(e); }
      }

      notifyListenersOfConnectionMade(cSource, cSink);

			return;
    }

    reporter.assert_(false, "bad args, sink=", String.valueOf(sink), " source=", String.valueOf(source));
    throw new IntegrityException("Can't connect, Exec.connectNodes bad args, sink="+sink+" source="+source);

  }

  /** Remove the connection between a source and a sink, notifying both ends and the listeners. */
  protected void disconnectNodes(ConnectedAgent source, ConnectedAgent sink)
    throws IntegrityException
    {

    // Entries are removed by id without checking that a link existed, so the callbacks and the
    // broken-connection event fire even for a link that was never there.
    if(source != null && sink != null)
    {
      ConnectedAgent cSink = (ConnectedAgent) sink;
      ConnectedAgent cSource = (ConnectedAgent) source;

      cSink.getSourceList().remove( source.getId() );
      cSource.getSinkList().remove( sink.getId() );

      if(cSink instanceof WantsConnectionChanges)
      {
				try
				{ ((WantsConnectionChanges) cSink).aSourceWasRemoved(cSource); } // yes, cSource is not a typo
				catch(Exception e)
				{ reporter.reportException(e); }
      }

      // and the other end of the connection
      if(cSource instanceof WantsConnectionChanges)
      {
				try
				{ ((WantsConnectionChanges) cSource).aSinkWasRemoved(cSink); } // yes, cSink is not a typo
				catch(Exception e)
				{ reporter.reportException(e); }
      }

      notifyListenersOfConnectionBroken(source, sink);

      return;
    }

    reporter.assert_(false, "Exec.connectNodes bad args, sink=", String.valueOf(sink), " source=", String.valueOf(source));
    throw new IntegrityException("Can't connect, Exec.connectNodes bad args, sink="+sink+" source="+source);

  }


  /** Routine which disables the node, disconnects it and removes it from the
running PIMs, DIMs, etc., then notifies the node and the listeners.
*/
  public void deleteNode(Agent item) throws IntegrityException
  {

    // Connections and registrations are removed only after waitTillIdle returns on the disabled
    // agent.
    item.setEnabled(false);
    item.waitTillIdle();

    // A failure to leave async mode is reported, and the agent is still taken out of
    // asynchronousAgentList.
    if(item instanceof AsynchronousAgent){
      try
      { ((Module) item).execSetAsync(false); }
      catch(Exception e)
      { reporter.reportException(e);}

      asynchronousAgentList.remove(item.getId());
    }

    // disconnect from all sinks of this thing
    if(item instanceof Source)
    {
      ConnectedAgent source = (ConnectedAgent) item;

      // Each sink is passed to disconnectNodes, which removes it from both tables and fires the
      // callbacks and the event.
      Enumeration sinks = source.getSinkList().elements();
      while(sinks.hasMoreElements())
      { disconnectNodes(source, (ConnectedAgent)sinks.nextElement());
      }
    }

    // disconnect from all sources of this thing
    if(item instanceof Sink)
    {
      ConnectedAgent sink = (ConnectedAgent) item;

      Enumeration sources = sink.getSourceList().elements();
      while(sources.hasMoreElements())
      { disconnectNodes((ConnectedAgent)sources.nextElement(), sink);
      }
    }

    // This type dispatch mirrors declareNode: jugglers and daemons also leave jugglerScheduler,
    // and handlers only leave jugglerList.
    if(item instanceof DIM)
    { DIMList.remove(item.getId());
    }
    else if(item instanceof PIM)
    { PIMList.remove(item.getId());
    }
    else if(item instanceof Juggler)
    {
      jugglerList.remove(item.getId());
      jugglerScheduler.remove((Juggler) item);
    }
    else if(item instanceof Handler)
    { jugglerList.remove(item.getId());
    }
    else if(item instanceof Daemon)
    { daemonList.remove(item.getId());
      jugglerScheduler.remove((Daemon) item);
    }

    // The discard callback runs after the agent is disconnected and unregistered, and before the
    // listeners hear of the deletion.
    if(item instanceof WantsConnectionChanges)
    {
      try
      { ((WantsConnectionChanges)item).youHaveBeenDiscarded(); }
      catch(Exception e)
      { reporter.reportException(e); }
    }

    notifyListenersOfDeletedNode(item);

  }

  // no-ops
  public void disconnectItems(String fromKind, String fromId, String toKind, String toId){}
  /**
   * Accepts the call and changes nothing.
   */
  public void deleteItem(String kind, String id, Memento memento) throws IntegrityException{}


  public void defineModuleAlias(String alias, String javaClassName)
  {
    try{
      // An alias that cannot be defined is reported, not thrown, so the caller cannot tell it
      // failed.
      sourceSinkInfo.defineModuleAlias(alias, javaClassName);
    }
    catch(Exception e)
    {
      reporter.reportException(e);
    }
  }

  /**
   * Synchronized on this, the same monitor the notifiers lock for their snapshot; the vector is
   * created lazily and the same listener is never added twice.
   */
  public synchronized void addConfigurationListener(ConfigurationListener listener)
  {
    if(listeners == null) listeners = new Vector();
    if(!listeners.contains(listener)) listeners.addElement(listener);
  }

  public synchronized void removeConfigurationListener(ConfigurationListener listener)
  {
    if(listeners == null) return;

    listeners.removeElement(listener);
    // An emptied vector goes back to null, so the notifiers return before building an event.
    if(listeners.size() == 0) listeners = null;
  }

  // logging + firing of configuration change events.


  private void notifyListenersOfNewNode(Agent agent)
  {

    reporter.debugMsg("created node -", agent, null, null, LOG_NODE_EVENTS);

    Vector targets;
    // The copy is taken under the lock and the callbacks run outside it, so a listener that adds
    // or removes listeners during a callback does not change the current round.
    synchronized (this) {
      if(listeners == null) return;
      targets = (Vector) listeners.clone();
    }

    ConfigurationEvent ce;
    // Event codes used here: 1 node created, 2 node deleted, 3 connection made, 4 connection
    // broken.
    ce = new ConfigurationEvent(this, 1, agent);
    for(int i=0; i < targets.size(); i++)
    {
      ConfigurationListener target = (ConfigurationListener) targets.elementAt(i);
      // Each listener has its own try, so one listener that throws does not keep the others from
      // hearing of the event.
      try
      { target.nodeCreated( ce );
      }catch(Exception e){ reporter.reportException(e); }
    }
  }

  private void notifyListenersOfDeletedNode(Agent agent)
  {

    reporter.debugMsg("removed node -", agent, null, null, LOG_NODE_EVENTS);

    Vector targets;
    synchronized (this) {
      if(listeners == null) return;
      targets = (Vector) listeners.clone();
    }

    ConfigurationEvent ce;
    ce = new ConfigurationEvent(this, 2, agent);
    for(int i=0; i < targets.size(); i++)
    {
      ConfigurationListener target = (ConfigurationListener) targets.elementAt(i);
      try
      {target.nodeDeleted( ce );
      }
      catch(Exception e){
        reporter.reportException(e); }
    }
  }


  private void notifyListenersOfConnectionMade(ConnectedAgent agentFrom, ConnectedAgent agentTo)
  {

    // Connection messages put tabs between the two ends.
    reporter.debugMsg("created connection\tfrom\t", agentFrom, "\tto\t", agentTo, LOG_CONNECTION_EVENTS);

    Vector targets;
    synchronized (this) {
      if(listeners == null) return;
      targets = (Vector) listeners.clone();
    }

    ConfigurationEvent ce;
    ce = new ConfigurationEvent(this, 3, agentFrom, agentTo);
    for(int i=0; i < targets.size(); i++)
    {
      ConfigurationListener target = (ConfigurationListener) targets.elementAt(i);
      try
      { target.connectionMade( ce );
      }
      catch(Exception e){
        reporter.reportException(e); }
    }
  }

  private void notifyListenersOfConnectionBroken(ConnectedAgent agentFrom, ConnectedAgent agentTo)
  {

    reporter.debugMsg("removed connection\tfrom\t", agentFrom, "\tto\t", agentTo, LOG_CONNECTION_EVENTS);

    Vector targets;
    synchronized (this) {
      if(listeners == null) return;
      targets = (Vector) listeners.clone();
    }

    ConfigurationEvent ce;
    ce = new ConfigurationEvent(this, 4, agentFrom, agentTo);
    for(int i=0; i < targets.size(); i++)
    {
      ConfigurationListener target = (ConfigurationListener) targets.elementAt(i);
      try
      { target.connectionBroken( ce );
      }
      catch(Exception e){
        reporter.reportException(e); }
    }
  }

}
