package org.mitre.pam.interfaces;

import java.util.Observer;

/** Interface for communication from an Agent to the executive.*/
public interface ExecCallbacks extends Observer {
    /** Makes a new reporter.*/
    public Reporter makeReporter (String s);

    /**Return the state of the executive.*/
    public String getState();

    /** Returns a build number for the given modulus.
    */
    public int getBuildNumber(int modulus);

    /**This notifies the Executive that the schedule has changed.*/
    public void myScheduleChanged(Schedulable s);
    
    /**
     * Component exec invokes this method to create new mementos for child agents
     * @param agentUid
     * @param kind
     * @return a Memento instance
     */
    public Memento makeNewMemento(String agentUid, String kind);

    /** Try to get the agent's kind. */
    public String getAgentsKind(final Agent a);

    /**
     * Used by components to retrieve a {@link IDictionary} instance (for ex,deserializing products)
     * @param dict name of the dictionary
     * @param customRefAgent the agent asking for the dictionary
     * @return the dictionary
     */
    public IDictionary getDictionary(String dict, Agent customRefAgent);

    /** The executive as an Agent */
    public Agent getExecAsAgent ();

    /** The product factory of the executive */
    public ProductFactory getProductFactory();
}
