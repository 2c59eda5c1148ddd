package org.mitre.pam.rmi.editor;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * This interface allows a monitor to query a PAM executive remotely (via RMI).  
 * It provides read/query access to the executive's agents.
 * 
 * @see RemoteExecToEditor  
 */
public interface RemoteExecToMonitor extends RemoteExecCallbacks {
  /**
   * Needed by the monitor: gets the ID of the agents currently running; 
   * ids correspond to agents.
   * @return list of agent ids
   * @exception RemoteException in case of network problems
   */
  String[] getActiveAgentIDs( ) throws RemoteException;
  /**
   * Needed by the monitor: gets the agents currently running; 
   * each element corresponds to an agent id.
   * @exception RemoteException in case of network problems
   * @return a list of agents with all properties/attributes
   */
  Hashtable[] getActiveAgents( ) throws RemoteException;

  /**
   * Gets the ID of the agents currently running belonging to the
   * specified attribute:value group of agent properties.
   * @return list of agent ids
   * @param attribute the agent property attribute
   * @param val the agent property attribute value
   * @exception RemoteException in case of network problems
   */
  String[] getActiveAgentIDs( String attribute, String val ) 
    throws RemoteException;

  /**
   * Gets the agents currently running belonging to the
   * specified attribute:value group of agent properties.
   * @return a list of agents with all properties/attributes
   * @param attribute the agent property attribute
   * @param val the agent property attribute value
   * @exception RemoteException in case of network problems
   */
  Hashtable[] getActiveAgents( String attribute, String val ) 
    throws RemoteException;

  /**
   * Needed by the monitor in case the user wants to send any commands to
   * available modules.
   * @return list of agent ids
   * @exception RemoteException in case of network problems
   */
  String[] getAvailableAgentIDs( ) throws RemoteException;

  /**
   * Needed by the monitor in case the user wants to send any commands to
   * available modules.
   * @return a list of agents with all properties/attributes
   * @exception RemoteException in case of network problems
   */
  Hashtable[] getAvailableAgents( ) throws RemoteException;

  /**
   * Needed by the monitor to put up a dialog that lists the IDs/names
   * of all sources.
   * Only strings are passed so:<b> program must do getActiveAgent 
   * subsequently, if it needs the whole agent.</b>
   * @param agentId the agent whose sources are requested
   * @return list of ids of agents that feed data to that agent
   */
  String[] getAgentSourceIDs( String agentId ) throws RemoteException;

  /**
   * @param agentId the agent whose sinks are requested
   * @return list of ids of agents that receive data from that agent
   */
  String[] getAgentSinkIDs( String agentId ) throws RemoteException;

  /**
   * Needed by the monitor in order to interrogate an currently existing 
   * active module's attributes.
   * @param id agent id as defined in project file
   * @return a copy of the agent's declared attributes
   * @exception RemoteException in case of network problems
   */
  Hashtable getActiveAgent( String id ) throws RemoteException;

  /**
   * Needed by the monitor in order to interrogate an Available 
   * modules' attributes.
   * @param id agent id as defined in project file
   * @return a copy of the agent's declared attributes
   */
  Hashtable getAvailableAgent( String id ) throws RemoteException;


  /**
   * Determine whether the given id belongs to a currently active agent.
   * @param id agent id as defined in project file
   * @return true if the agent is active; false, otherwise.
   * @exception RemoteException in case of network problems
   */
  boolean isActiveAgent( String id ) throws RemoteException;

  /**
   * determine whether the given id is available (doesn't matter if 
   * active or not).
   * @param id agent id as defined in project file
   * @return true if agent exists and has finished its declaration,
   * "available" means that the exec knows all the agent's attributes;
   * false, otherwise.
   * @exception RemoteException in case of network problems
   */
  boolean isAvailableAgent( String id ) throws RemoteException;


}
