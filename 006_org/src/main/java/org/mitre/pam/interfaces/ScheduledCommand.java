package org.mitre.pam.interfaces;

/**
 * delayFromNow takes an int, so one call can delay by at most 2,147,483,647 ms, about 24.8 days.
 */
public interface ScheduledCommand extends Task
{
    /**
     * Gets the time that this FileConduit is scheduled
     * to be activated.
     *
     * @return the activation time of this schedulable
     */
    public long getTime();


    /**
     * Delays the activation time of this FileConduit for the input
     * number of milliseconds from now.
     *
     * @param msDelay how many milliseconds the activation should be
     *                delayed by
     */
    public void delayFromNow( int msDelay );
}
