package org.mitre.pam.rmi.editor;

import java.rmi.RemoteException;
import java.util.Hashtable;

import org.mitre.pam.store.IntegrityException;

/**
 * An RMI extension that allows access to the agent editor in the PAM executive.
 * This interface allows:
 * - declaring agents
 * - deleting agents
 * - connecting agents
 * - disconnecting agents
 * - deleting groups of agents
 * - disabling groups of agents
 * - enabling groups of agents
 * - disabling agents
 * - enabling agents 
 * - set value of agent attribute 
 * - remove agent attribute
 */
public interface RemoteExecToEditor extends RemoteExecToMonitor {

  /**
   * values of the agent type attribute, defining which class type the new agent is.
   */
  public static final String PIM_STR = "pimType";
  public static final String DIM_STR = "dimType";
  public static final String JUGGLER_STR = "jugglerType";
  /**
   * agent must have an attribute with this key and value=one of the agent type strings
   */
  public static final String AGENT_TYPE = "agentType";
  /**
   * agent must have an attribute with this key 
   */
  public static final String AGENT_ID = "agentId";

  
  /**
   * Direct Executive to declare an agent in the executive's data structure.
   * @param attributes hashtable containing the agent's attribute-value pairs. The keys
   * are the attributes and the entries are the values. The attribute must be 
   * the attribute name string and the value is the String or ValueList value. 
   */
    void declareAgent( Hashtable attributes )
      throws IntegrityException,
             RemoteException;

    /**
     * Direct Executive to delete the given agent.
     * @param agentId agent id, e.g. "foo" as defined by id= in project file.
     */
    void deleteAgent( String agentId )
      throws IntegrityException,
      RemoteException;

    /**
     * Direct Executive to connect this agent to another one.
     * @param fromId the source agent
     * @param toId the destination/sink agent
     */
    void connectAgents( String fromId, String toId )
      throws IntegrityException,
      RemoteException;
  
    /**
     * Direct Executive to disconnect this agent from another one.
     * @param fromId the source agent
     * @param toId the destination/sink agent
     */
    void disconnectAgents( String fromId, String toId )
      throws IntegrityException,
      RemoteException;
    
    /**
     * Direct Executive to delete entire group of agents identified
     * by the attribute which they all have in common.
     * @param attribute agents all possess this
     * @param targetGroup value of the attribute
     */
    void deleteGroup( String attribute, String targetGroup )
      throws IntegrityException,
      RemoteException;

    /**
     * enable/disable a group of agents identified
     * by the attribute which they all have in common.
     * @param attribute agents all possess this
     * @param targetGroup value of the attribute
     * @param action enable if true, disable if false
     */
    void setGroupEnabled( String attribute, String targetGroup, boolean action)
      throws RemoteException;

    /**
     * enable/disable agents
     * @param agentIds ids of the agents.
     * @param action enable if true, disable if false
     */
    void setAgentsEnabled( String[] agentIds, boolean action )
      throws IntegrityException,
      RemoteException;

    /**
     * Sets an attribute of an agent.
     * @param agentId
     * @param attributeName
     * @param object
     */
    void setAgentAttributeValue( String agentId, String attributeName,
        Object object ) throws RemoteException;

    /**
     * Allows caller to remove an attribute from an agent.
     * @param agentId
     * @param attributeName
     */
    void removeAgentAttribute( String agentId, String attributeName )
      throws IntegrityException,  
      RemoteException;
}
