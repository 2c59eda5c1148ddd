package org.mitre.pam.service.aim;

/**
 * An interface to build AIM Agents for use in AIMDriverProxy.
 * This allows the creation of DIMs and PIMs for AOL Instant Messenger (AIM).
 */
public interface AIMAgent {

	/**
	 * Called when an InstantMessage intended for this agent is received.
	 */
	public void processIM(String IM);
}
