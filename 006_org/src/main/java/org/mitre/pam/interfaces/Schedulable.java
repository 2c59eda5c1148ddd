package org.mitre.pam.interfaces;

/**
 * A Schedulable is also an Agent. A null from getNextScheduleCommand means no activation is
 * pending, so callers must test for null before reading its time.
 */
public interface Schedulable extends Agent
{
    /**
     * The key string carries a "meta_" prefix that the constant's name does not.
     */
    public String HAS_SCHEDULE = "meta_hasSchedule";


    /**
     * The Scheduler uses this method to get the next time
     * that the agent should be activated, or null if there is
     * no next activation time.
     *
     * @return the next <em>Time</em> the agent should be activated,
     *         or null if there is no next activation Time
     */
    public ScheduledCommand getNextScheduleCommand();


    /**
     * Tells the Schedulable that it should be activated immediately
     * (if it isn't currently executing)
     */
    public void activateASAP();


    /**
     * Schedules the Schedulable to be activated at an appropriate time.
     * A Schedulable that relies on external input from
     * its parent to be activated should ignore this method.
     * Otherwise, the Schedulable should activate at the input time,
     * or as soon as possible after it if there is currently
     * an event occupying this time slot.
     *
     * @param activationTime the time to activate
     */
    public void activateAt( long activationTime );
}
