package org.mitre.pam.interfaces;

/** A thread of the executive that can be put to sleep.
 *
 */
public interface ExecThread {

	public void goToSleep (long millis) throws InterruptedException;
}
