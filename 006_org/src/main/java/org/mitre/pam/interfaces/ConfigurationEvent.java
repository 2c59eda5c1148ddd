/*
 * Carries a change to the agent network as an event: an int type code, either one agent for node
 * events or two connected agents for connection events, and the source object kept by EventObject.
 */
package org.mitre.pam.interfaces;

import java.util.EventObject;

public class ConfigurationEvent extends EventObject {
    public static final int NODE_CREATED = 1;
    public static final int NODE_DELETED = 2;
    public static final int CONNECTION_MADE = 3;
    public static final int CONNECTION_BROKEN = 4;

    public int type;
    Agent agent;
    ConnectedAgent agentFrom;
    ConnectedAgent agentTo;

    /**
     * Node form; agentFrom and agentTo stay null.
     */
    public ConfigurationEvent (Object source, int type, Agent agent) {
        super(source);
        this.agent = agent;
        this.type = type;
    }
    /**
     * Connection form; agent stays null, so getAgent returns null here.
     */
    public ConfigurationEvent (Object source, int type, ConnectedAgent from, ConnectedAgent to) {
        super(source);
        this.agentFrom = from;
        this.agentTo = to;
        this.type = type;
    }

    public Agent getAgent () {
        return agent;
    }
    public ConnectedAgent getAgentFrom () {
        return agentFrom;
    }

    public ConnectedAgent getAgentTo () {
        return agentTo;
    }
}
