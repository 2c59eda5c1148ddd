package org.mitre.pam.daemon;

import org.mitre.pam.interfaces.HasProperties;

/**
 * This Daemon sets a property at some point in the future.
 */
public class DelayedSetProperty extends DaemonBase {

	/** The time to set the property at, in the property val */
	protected final static String SET_TIME  = "setTime";

	/** The value inserted at SET_TIME time in the target prop */
	protected final static String SET_STRING  = "setString";

	/** The target of the set operation */
	protected final static String TARGET  = "target";

	public DelayedSetProperty() {
		super();

		// Empty defaults make doDaemonTask log "Missing alarm time" on every run until SET_TIME is
		// given a value.
		setProperty(SET_TIME,"");
		setProperty(SET_STRING,"");
		setProperty(TARGET,"");

		setPeriod(60L);
	}

	/**
	 * Inspect the SET_TIME to see if it is time yet to change
	 * the TARGET property.
	 */
	public void doDaemonTask( ) {
		// check that an alarm time has been set
		String timeStr = ((HasProperties) stateMemento).getProperty(SET_TIME);
		if ( timeStr == null || timeStr.length() == 0 ) {
			log("DelayedSetProperty: Missing alarm time");
			return;
		}

		// make sure we got a valid time
		long time;
		try {
			// SET_TIME must hold epoch milliseconds, since it is compared with currentTimeMillis.
			// A non-numeric value is reported and retried on the next run.
			time = Long.parseLong(timeStr);
		} catch (NumberFormatException nfe ) {
			reportException(nfe);
			return;
		}

		long current = System.currentTimeMillis();

		// The check happens only once per period, so the target may be set up to one period late.
		// The daemon then disables itself so it fires only once.
		if ( current >= time ) {
			// set it!
			String setString = ((HasProperties) stateMemento).getProperty(SET_STRING);
			((HasProperties) stateMemento).setProperty(TARGET,setString);
			// disable self
			setProperty("enabled","false");
		}
	}
}
