package org.mitre.pam.interfaces;

/** An agent whose service can be enabled, disabled, paused and resumed.
 */
public interface AsynchronousAgent {

    /** Enables the service of this agent.
     *
     * @see disableService
	*/
	public void enableService ();
	
    /**
     * Provides a callback for Agents that just passed on an executive "disable" 
     * call.
     *
     * @see enableService
     */
    public void disableService();

    /**
     * Provides a callback for Agents that just passed on an executive "pause" 
     * call.
     *
     * @see enableService
     */
    public void pauseService();



	/**
	* Called when the Agent should resume its service.
	*/
	public void resumeService ();
}
