package org.mitre.pam.interfaces;

import java.util.Hashtable;

import org.mitre.pam.store.IntegrityException;

/** This extends a administrative profile interface of Executive to GUI's or Modules
 * that control the Executive.
 *
 */
public interface ExecToEditor extends ExecToMonitor {
    static final long serialVersionUID=-5398274395395704408L;

    /**@param additionalProperties The additional properties. A null means that nothing specific is sent.*/
    public void declareNode(String nodeId, String kind, Hashtable additionalProperties) throws IntegrityException;

    /**Delete a node from the list.
    */
    public void deleteNode (String n) throws IntegrityException;

    /**Make a node name to node name connection*/
    public void connectNodes(String source, String sink) throws IntegrityException;

    /**Break a node name to node name connection*/
    public void disconnectNodes(String source, String sink) throws IntegrityException;

    /** Remove everything*/
    public void deleteAll() throws IntegrityException;

    /** used for when PAM needs to clear PIMs without wiping Daemons*/
    public void deleteAllButDaemons() throws IntegrityException;

    /** Deletes a group of nodes related to a node.
    */
    public void deleteGroup (String theNode, String groupKind) throws IntegrityException;

    /** Sets a group of nodes related to a node enabled or disabled.
    * @param newState if equal to true, enable the group. Otherwise, disable it. */
    public void setGroupEnabled (String theNode, String groupKind, boolean newState);

    /** Accepts a list of agent ids and set enabled or disabled*/
    public void setNodesEnabled (String s[], boolean enabled) throws IntegrityException;

    /** Defines an alias for a module.
    */
    public void defineModuleAlias (String mySinksMeans, String whatThePamMeans);

    /**Add a configuration listener.*/
    public void addConfigurationListener(ConfigurationListener cl);

    /**Remove a configuration listener.*/
    public void removeConfigurationListener(ConfigurationListener cl);

}
