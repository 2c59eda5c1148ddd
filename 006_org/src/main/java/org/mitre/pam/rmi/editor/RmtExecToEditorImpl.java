package org.mitre.pam.rmi.editor;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.store.IntegrityException;
import org.mitre.pdif.eventParser.ValueList;

/**
 * For use by Editor to communicate with the PAM Executive.
 */
public class RmtExecToEditorImpl extends RmtExecToMonitorImpl implements
		RemoteExecToEditor {

	public RmtExecToEditorImpl(ExecToEditor exec, Reporter reporter)
			throws java.rmi.RemoteException {
		super(exec, reporter);

	}

	// --------------------------------------------------------
	// methods to support the Editor
	
	/**
	 * Declares an agent by handing its attributes to the executive.
	 * The {@link org.mitre.pam.rmi.editor.RemoteExecToEditor#AGENT_TYPE agentType attribute}
	 * gives the agent's type, e.g. {@link org.mitre.pam.rmi.editor.RemoteExecToEditor#PIM_STR PIM},
	 * {@link org.mitre.pam.rmi.editor.RemoteExecToEditor#DIM_STR DIM} or {@link org.mitre.pam.rmi.editor.RemoteExecToEditor#JUGGLER_STR Juggler}.
	 * </p><p>
	 * The agent must have the 
	 * {@link org.mitre.pam.rmi.editor.RemoteExecToEditor#AGENT_ID agentId attribute} as well.
	 * As implemented, the agent type and the value of the agentId attribute are completely
	 * independent: there is no requirement for them to match in any way.
	 * </p><p>
	 * If the <code>agent type</code> or <code>agent id</code> attribute is
	 * missing, or the executive fails to declare the agent, the exception is
	 * reported rather than thrown.
	 * 
	 * @see org.mitre.pam.rmi.editor.RemoteExecToMonitor
	 * @see org.mitre.pam.rmi.editor.RemoteExecToEditor
	 */
	public void declareAgent(Hashtable attributes)
			throws IntegrityException, RemoteException {
	  	try {
	  	    debug("declareAgent begin");
		    String agentType = (String) attributes.get(AGENT_TYPE);
		    if (agentType == null) {
		    	throw new IllegalArgumentException(
		            "AGENT_TYPE attribute is not defined");
		    }
		    String agentID = (String) attributes.get(AGENT_ID);
		    if (agentID == null) {
		    	throw new IllegalArgumentException(
		            "AGENT_ID attribute is not defined");
		    }
            exec.declareNode(agentType, agentID, attributes);
	  	}
	  	catch(Exception e) {
	  		reporter.reportException(e);
	  	} 
	  	debug("declareAgent end");
	}
	
	
	// -------------------------------------------------------
	
	/**
  	 * see {@link org.mitre.pam.rmi.editor.RemoteExecToEditor#deleteAgent}.
	 */
	public void deleteAgent( String agentId )
		throws IntegrityException,
		RemoteException {
	  	try {
	  	    debug("deleteAgent begin - ",agentId);
	  		exec.deleteNode( agentId );
	  	}
	  	catch(Exception e) {
	  		reporter.reportException(e);
	  	} 
	  	debug("deleteAgent end"); 
	}
	
	public void connectAgents( String fromId, String toId )
	      throws IntegrityException,
	      RemoteException {
	  	try {
	  	    debug("connectAgents ",fromId, toId);
	  		exec.connectNodes( fromId, toId );
	  	}
	  	catch(Exception e) {
	  		reporter.reportException(e);
	  	} 
	  	debug("connectAgents end"); 
	}
	
	public void disconnectAgents( String fromId, String toId )
		      throws IntegrityException,
		      RemoteException {
		  	try {
		  	    debug("disconnectAgents ",fromId, toId);
		  		exec.disconnectNodes(fromId, toId );
		  	}
		  	catch(Exception e) {
		  		reporter.reportException(e);
		  	} 
		  	debug("disconnectAgents end"); 
	}
	
	public void deleteGroup( String attribute, String targetGroup )
		      throws IntegrityException,
		      RemoteException {
		  	try {
		  	    debug("deleteGroup ",attribute, targetGroup);
		  		exec.deleteGroup( attribute, targetGroup );
		  	}
		  	catch(Exception e) {
		  		reporter.reportException(e);
		  	} 
		  	debug("deleteGroup end"); 
	}
  
	public void setGroupEnabled( String attribute, String targetGroup, boolean action)
        throws RemoteException {
	  	try {
	  	    debug("setGroupEnabled ",attribute, targetGroup);
	  		exec.setGroupEnabled( attribute, targetGroup, action );
	  	}
	  	catch(Exception e) {
	  		reporter.reportException(e);
	  	} 
	  	debug("setGroupEnabled end"); 
	}
	
	public void setAgentsEnabled( String[] agentIds, boolean action )
	      throws IntegrityException,
	      RemoteException  {
	  	try {
	  	    debug("setAgentsEnabled begin");
	  		exec.setNodesEnabled( agentIds, action );
	  	}
	  	catch(Exception e) {
	  		reporter.reportException(e);
	  	}
	  	debug("setAgentsEnabled end"); 
	}

	public void setAgentAttributeValue( String agentId, String attributeName,   Object object ) 
           throws  java.rmi.RemoteException {
	  	try {
	  	    debug("setAgentAttributeValue -" ,agentId,attributeName);
	  	    Agent agent = exec.getActiveAgent( agentId );
	  	    if (agent== null) {
	  	      reporter.log(new StringBuffer
	  	          ("Request to set attribute for nonexisting agent ignored, agent=").
                append(agentId).toString());
	  	      return;
	  	    }
	  	    
	  		// handle Strings, String arrays, and Vector types as values
	  		if (object instanceof String) {
	  		 agent.setProperty( attributeName, (String) object);
	  		}
	  		else if ((object instanceof String[]) ||(object instanceof Vector)) {
	  		  ValueList vals = null;
	  		  if (object instanceof Vector) {
	  		    vals = new ValueList((Vector)object);
	  		  }
	  		  else 
	  		    vals = new ValueList((String[])object);
	  			agent.setPropertyValues( attributeName, vals );
	  		}
	  
	  	}
	  	catch(Exception e) {
	  		reporter.reportException(e);
	  	} 
	  	debug("setAgentAttributeValue end"); 
	}
	
	public void removeAgentAttribute( String agentId, String attributeName ) 
		throws  IntegrityException,
		java.rmi.RemoteException {
	    try {
	        debug("removeAgentAttribute -" ,agentId,attributeName);
	        Agent agent = exec.getActiveAgent( agentId );
	        if (agent== null) {
	          reporter.log(new StringBuffer
	              ("Request to remove attribute for nonexisting agent ignored, agent=").
	            append(agentId).toString());
	          return;
	        }          
	        agent.removeProperty( attributeName );    
	    }
	    catch(Exception e) {
	        reporter.reportException(e);
	    } 
	    debug("removeAgentAttribute end"); 
}


}
