/*
 * Reports the executive's agents to a remote monitor as plain data: agent IDs as strings and each
 * agent's properties as a Hashtable. Every query asks the inherited exec for an Enumeration of
 * Agent objects, gathers them, and then maps each agent either to its getId() or, through
 * copyPropsToHashtable, to a copy of its Memento properties. Any exception inside a query goes to
 * the inherited reporter, and the method returns an empty array, an empty Hashtable or false
 * instead of propagating it. debug calls mark the start and end of each query.
 */
package org.mitre.pam.rmi.editor;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.Reporter;

public class RmtExecToMonitorImpl extends RmtExecCallbacksImpl implements RemoteExecToMonitor {

  // Constructor
  public RmtExecToMonitorImpl(ExecToEditor exec, Reporter reporter)
      throws RemoteException {
    super(exec,reporter);
  }
  
  //*********************************************************************
  //************* Interface functions for General Agent Information *****
  //*********************************************************************
  public String[] getActiveAgentIDs() throws RemoteException {
	try {
		debug("getActiveAgentIDs begin");
		Vector agentVector = new Vector();
		String agentId;
		// Queries the module lists for indices 0 through 3 in turn and appends them in that order,
		// so the result holds the agents of all four lists, with duplicates kept if a list repeats
		// an agent.
		for (int i=0; i <= 3; i++) {
			Enumeration agentsEnum = exec.getListOfActiveModules(i);
			while(agentsEnum.hasMoreElements()) {
				Agent agent = (Agent) agentsEnum.nextElement();
				agentVector.addElement(agent);
			}
		}
		
		int numAgents = agentVector.size();
		String [] agentIds = new String[numAgents];
		// The array is sized to the agent count, so an agent with a null ID leaves a null slot at
		// its position rather than shrinking the array; three agents where the second has no ID
		// give {id0, null, id2}.
		for (int i = 0; i < numAgents; i++) {
			agentId = ((Agent)agentVector.elementAt(i)).getId();
			if (agentId != null) {
				agentIds[i] = agentId;
			} else {
				System.out.println("null agent ID!!");
			}
		}
			
		debug("getActiveAgentIDs end");
		return agentIds;

	} catch (Exception e) {
		// Any failure, including a ClassCastException from an element that is not an Agent, is
		// reported and turned into an empty array.
		reporter.reportException(e);
		return new String[0];
	}
  } // end getActiveAgentIDs

  public Hashtable[] getActiveAgents() throws RemoteException {
	try {
		debug("getActiveAgents begin");
		
		Vector agentVector = new Vector(50);
		for (int i=0; i <= 3; i++) {
			Enumeration agentsEnum = exec.getListOfActiveModules(i);
			while(agentsEnum.hasMoreElements()) {
				Agent agent = (Agent) agentsEnum.nextElement();
				agentVector.addElement(agent);
			}
		}
		
		int numAgents = agentVector.size();
		Hashtable [] agentInfo = new Hashtable[numAgents];
		Enumeration enumeration = agentVector.elements();
		// i advances once per agent taken from the same Vector that sized the array, so every
		// index stays within bounds.
		int i = 0;
		while(enumeration.hasMoreElements()) {
			Agent agent = (Agent) enumeration.nextElement();
			// get the attribute info
				Memento mem = agent.getMemento();
				Enumeration propsEnum = mem.getProperties();
				agentInfo[i++] = copyPropsToHashtable(propsEnum, mem);
		}
		debug("getActiveAgents end");
		return agentInfo;
		
	} catch (Exception e) {
		reporter.reportException(e);
		return new Hashtable[0];
	}
  } // end getActiveAgents

  public String[] getActiveAgentIDs(String attrib, String value) throws RemoteException {
	try {
		debug("getActiveAgentIDs begin");
		Vector agentIdVector = new Vector();
		// Filtering by attribute and value is left to the executive; this method only turns the
		// matching agents into IDs.
		Enumeration agentsEnum = exec.getListOfActiveAgents(attrib, value);
		String agentId;
		while(agentsEnum.hasMoreElements()) {
			Agent agent = (Agent) agentsEnum.nextElement();
			agentId = agent.getId();
			// Unlike the no-argument version, agents with null IDs are skipped, so the returned
			// array can be shorter than the number of matching agents.
			if (agentId != null) {
				agentIdVector.addElement(agentId);
			} else {
				System.out.println("null agent ID!!");
			}
		}
		
		String[] agentIds = copyVectorToStringArray(agentIdVector);
		debug("getActiveAgentIDs end");
		return agentIds;

	} catch (Exception e) {
		reporter.reportException(e);
		return new String[0];
	}
  } // end getActiveAgentIDs
  
  public Hashtable[] getActiveAgents(String attrib, String value) throws RemoteException {
	try {
		debug("getActiveAgents begin");

		Vector agentVector = new Vector(50);
		Enumeration agentsEnum = exec.getListOfActiveAgents(attrib, value);
		while(agentsEnum.hasMoreElements()) {
			Agent agent = (Agent) agentsEnum.nextElement();
			agentVector.addElement(agent);
		}
		
		int numAgents = agentVector.size();
		Hashtable [] agentInfo = new Hashtable[numAgents];
		Enumeration enumeration = agentVector.elements();
		int i = 0;
		while(enumeration.hasMoreElements()) {
			Agent agent = (Agent) enumeration.nextElement();
			// get the attribute info
			Memento mem = agent.getMemento();
			Enumeration propsEnum = mem.getProperties();
			agentInfo[i++] = copyPropsToHashtable(propsEnum, mem);
		}
		debug("getActiveAgents end");
		return agentInfo;
		
	} catch (Exception e) {
		reporter.reportException(e);
		return new Hashtable[0];
	}
  } // end getActiveAgents

  public String[] getAvailableAgentIDs() throws RemoteException {
	try {
		debug("getAvailableAgentIDs begin");
		Vector agentVector = new Vector();
		String agentId;
		for (int i=0; i <= 3; i++) {
			// Same gathering over the four index values as getActiveAgentIDs, but from the
			// available-module lists.
			Enumeration agentsEnum = exec.getListOfAvailableModules(i);
			while(agentsEnum.hasMoreElements()) {
				Agent agent = (Agent) agentsEnum.nextElement();
				agentVector.addElement(agent);
			}
		}
		
		int numAgents = agentVector.size();
		String [] agentIds = new String[numAgents];
		// A null ID again leaves a null slot, keeping one entry per gathered agent.
		for (int i = 0; i < numAgents; i++) {
			agentId = ((Agent)agentVector.elementAt(i)).getId();
			if (agentId != null) {
				agentIds[i] = agentId;
				} else {
				System.out.println("null agent ID!!");
			}
		}
			
		debug("getAvailableAgentIDs end");
		return agentIds;

	} catch (Exception e) {
		reporter.reportException(e);
		return new String[0];
	}
  } // end getAvailableAgentIDs

  public Hashtable[] getAvailableAgents() throws RemoteException {
	try {
		debug("getAvailableAgents begin");
		
		Vector agentVector = new Vector(50);
		for (int i=0; i <= 3; i++) {
			Enumeration agentsEnum = exec.getListOfAvailableModules(i);
			while(agentsEnum.hasMoreElements()) {
				Agent agent = (Agent) agentsEnum.nextElement();
				agentVector.addElement(agent);
			}
		}
		
		int numAgents = agentVector.size();
		Hashtable [] agentInfo = new Hashtable[numAgents];
		Enumeration enumeration = agentVector.elements();
		int i = 0;
		while(enumeration.hasMoreElements()) {
			Agent agent = (Agent) enumeration.nextElement();
			// get the attribute info
			Memento mem = agent.getMemento();
			Enumeration propsEnum = mem.getProperties();
			agentInfo[i++] = copyPropsToHashtable(propsEnum, mem);
		}

		debug("getAvailableAgents end");
		return agentInfo;
		
	} catch (Exception e) {
		reporter.reportException(e);
		return new Hashtable[0];
	}
  } // end getAvailableAgents

  public String[] getAgentSourceIDs(String agentId) throws RemoteException {
	try {
		debug("getAgentSourceIDs begin");
		Vector agentIdVector = new Vector();
		// The sources come back as Agent objects and are reduced to their IDs; an unknown agentId
		// yields whatever the executive's enumeration holds, often an empty array.
		Enumeration agentsEnum = exec.getListOfAgentSources(agentId);
		String sourceId;
		while(agentsEnum.hasMoreElements()) {
			Agent agent = (Agent) agentsEnum.nextElement();
			sourceId = agent.getId();
			if (sourceId != null) {
				agentIdVector.addElement(sourceId);
			} else {
				System.out.println("null agent ID!!");
			}
		}

		String[] agentIds = copyVectorToStringArray(agentIdVector);
		debug("getAgentSourceIDs end");
		return agentIds;

	} catch (Exception e) {
		reporter.reportException(e);
		return new String[0];
	}
  } // end getAgentSourceIDs

  public String[] getAgentSinkIDs(String agentId) throws RemoteException {
	try {
		debug("getAgentSinkIDs begin");
		
		Vector agentIdVector = new Vector();
		// Sinks are gathered the same way as sources, and null IDs are likewise dropped.
		Enumeration agentsEnum = exec.getListOfAgentSinks(agentId);
		String sinkId;
		while(agentsEnum.hasMoreElements()) {
			Agent agent = (Agent) agentsEnum.nextElement();
			sinkId = agent.getId();
			if (sinkId != null) {
				agentIdVector.addElement(sinkId);
			} else {
				System.out.println("null agent ID!!");
			}
		}
		
		String[] agentIds = copyVectorToStringArray(agentIdVector);
		debug("getAgentSinkIDs end");
		return agentIds;

	} catch (Exception e) {
		reporter.reportException(e);
		return new String[0];
	}
  } // end getAgentSinkIDs

  public Hashtable getActiveAgent(String agentId) throws RemoteException {
	try {
		debug("getActiveAgent begin");
		// Stays null when exec finds no active agent with this ID, so a missing agent returns null
		// while a failure returns an empty Hashtable.
		Hashtable agentAttribs = null;
		Agent agent = exec.getActiveAgent(agentId);
		Memento mem;
		if (agent != null) {
			mem = agent.getMemento();
			Enumeration properties = mem.getProperties();
			agentAttribs = copyPropsToHashtable(properties, mem);
		}
		debug("getActiveAgent end");
		return agentAttribs;

	} catch (Exception e) {
		reporter.reportException(e);
		return new Hashtable();
	}
  } // end getActiveAgent

  public Hashtable getAvailableAgent(String agentId) throws RemoteException {
	try {
		debug("getAvailableAgent begin");
		Hashtable agentAttribs = null;
		// Mirrors getActiveAgent but looks up the available agents, with the same
		// null-versus-empty distinction.
		Agent agent = exec.getAvailableAgent(agentId);
		Memento mem;
		if (agent != null) {
			mem = agent.getMemento();
			Enumeration properties = mem.getProperties();
			agentAttribs = copyPropsToHashtable(properties, mem);
		}
		debug("getAvailableAgent end");
		return agentAttribs;

	} catch (Exception e) {
		reporter.reportException(e);
		return new Hashtable();
	}
  } // end getAvailableAgent

  public boolean isActiveAgent(String agentId) throws RemoteException {
	try {
		debug("isActiveAgent begin -",agentId);
		// Membership is judged solely by whether the lookup returns a non-null agent; a lookup
		// that throws counts as not active.
		Agent agent = exec.getActiveAgent(agentId);
		
		debug("isActiveAgent   end -",agentId);
		return (agent != null);

	} catch (Exception e) {
		reporter.reportException(e);
		return false;
	}
  } // end isActiveAgent


  public boolean isAvailableAgent(String agentId) throws RemoteException {
	try {
		debug("isAvailableAgent begin -",agentId);
		// Same test against the available agents; an exception gives false.
		Agent agent = exec.getAvailableAgent(agentId);
		debug("isAvailableAgent   end -",agentId);
		return (agent != null);

	} catch (Exception e) {
		reporter.reportException(e);
		return false;
	}
  } // end isAvailableAgent
  
  
  ///////////////////////////////////////////////////////////////////////////////
  /////////////// Support Methods not directly part of the RMI Interface  //////
  ///////////////////////////////////////////////////////////////////////////////
  protected Hashtable copyPropsToHashtable(Enumeration vEnum, Memento vMemento)
  {
    String sKey;
    Object val;
    // Sized from the Memento's property count, since one entry is expected per property name.
    Hashtable h = new Hashtable(vMemento.size());
    while (vEnum.hasMoreElements()) {
      // Each property name must be a String; any other key type throws ClassCastException, which
      // the calling query catches and turns into an empty result.
      sKey = (String)vEnum.nextElement();
      val = vMemento.getProperty(sKey);
      // Hashtable rejects null values, so a property whose value is null makes put throw
      // NullPointerException and the whole query falls back to its empty result.
      h.put(sKey, val);
    }
    return h;
  }
  

  /**
   * Every element of v must be a String, or the cast throws; the array has exactly v.size()
   * entries, and an empty Vector gives an empty array.
   */
  protected String[] copyVectorToStringArray(Vector v){
  // Copy the strings from the Vector into a string array.
	String[] a = new String[v.size()];
	// i is bumped once per element drawn from v itself, so it never passes the array length.
	int i = 0;
	Enumeration enumeration = v.elements();
	while (enumeration.hasMoreElements()) {
	  a[i++] = (String) enumeration.nextElement();
	}
	return a;
  }
  
}
