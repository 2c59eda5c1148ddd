package org.mitre.pam.interfaces;

/**
 * Notifications for changes in this agent's connections. Sources and sinks are reported through
 * separate add and remove methods, each given the ConnectedAgent at the other end of the link.
 */
public interface WantsConnectionChanges
{
    /**
     * Tells this agent that dataSource is no longer a dataSource for it.
     *
     * @param dataSource the discarded dataSource
     */
    public void aSourceWasRemoved( ConnectedAgent dataSource );


    /**
     * Tells this agent that dataSource has been added.
     *
     * @param dataSource the added dataSource
     */
    public void aSourceWasAdded( ConnectedAgent dataSource );


    /**
     * Tells this agent that dataSink is no longer a dataSource for it.
     *
     * @param dataSink the discarded dataSin
     */
    public void aSinkWasRemoved( ConnectedAgent dataSink );


    /**
     * Tells this agent that dataSink has been added.
     *
     * @param dataSink the added dataSinc
     */
    public void aSinkWasAdded( ConnectedAgent dataSink );


    /**
     * Tells this agent that it has been discarded.
     */
    public void youHaveBeenDiscarded();
}
