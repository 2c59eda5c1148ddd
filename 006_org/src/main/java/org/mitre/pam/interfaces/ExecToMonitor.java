package org.mitre.pam.interfaces;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observer;
import java.util.Vector;

/** This extends a administrative profile interface of Executive to GUI's or Modules
* that monitor the Executive.
 * @see ExecToController
 */
public interface ExecToMonitor extends ExecCallbacks {
    static final long serialVersionUID=-5398274395395704408L;

    public final static String SELECTOR_NO_REDUNDANCY_WITH_PARENT = "noRedundancyWithParent";
    /**Use this to associate your module with a particular PAM config name.*/
    public final static String SELECTOR_CONFIGURATION_NAME="configurationName";

    public final static int DIM = 1; public final static int PIM = 2; public final static int JUGGLER = 3;

    /** A daemon is a scheduled agent that has no sources and no sinks*/
    int DAEMON = 0;
    /** Agents that only produce output.*/
    int OUTPUT_AGENT = 1;
    /** Agents that only take input.*/
    int INPUT_AGENT = 2;
    /** Agents with both input and output. */
    int HANDLER = 3;

    public Enumeration getListOfActiveModules(int s);

    public Enumeration getListOfActiveAgents (String moduleName, String agentId);

    public Enumeration getListOfAvailableModules(int s);

    /** This call can be used to find out the status of agents.
    * @param key the group to look up
    * @param names in out param used by List to add stuff to
    * @param states in out param used by State to add stuff to
    *
    */
    public void getItemStateList(String key, Vector names, Vector states);

    /** Fills in the names of the agents of the given type and their queue counts.
    */
    public void getQueState(int queType, Vector names, Vector queues);

    public void addObserver(Observer exec);

    /** Writes the state of the PAM.
    */
    public void getPAMState(java.io.PrintWriter printTo, Hashtable listOfAllPlugins) throws IOException;


    /** Accesses the various Sinks currently active in the executive.
    */
    public Sink getActiveSinkById(String kind, String id);

    /** Accesses the various Sources currently active in the executive.
    */
    public Source getActiveSourceById(String kind, String id);

    /**A shortcut method; gives you the "top-level" Memento from the Executive. The Memento might be null.*/
    Memento getMemento();
    
    public Enumeration getListOfAgentSources(java.lang.String s);
    
    public Enumeration getListOfAgentSinks (java.lang.String s);
    
    public Agent getAvailableAgent (java.lang.String s);
    
    public Agent getActiveAgent(java.lang.String s);

}
