package org.mitre.pam.daemon.rules;

/**
 * passes trigger events to a thread waiting in waitForTrigger().
 * Triggers arriving before the wait collapse into one, and triggers
 * are ignored while autorun is off.
 */

class SyncSemaphore {
    private boolean triggered;
    private boolean autorun = true;
    synchronized void trigger() {
	if(triggered) 
	    return;


	// While autorun is off, triggers are dropped, not queued.
	if(!autorun)
	    return;
	
	triggered = true;
	notify();
    }
    synchronized void clear() {
	triggered = false;
    }

    synchronized void waitForTrigger() throws InterruptedException{
	// The loop guards against spurious wakeups. Clearing the flag on return means each trigger
	// releases one wait.
	while(!triggered) {
	    wait();
	}
	triggered = false;
    }

    /**
     * Defaults to on until Infer's updateAutoRun sets it.
     */
    synchronized void setAutorun(boolean autorun) {
	this.autorun = autorun;
    }
}
