package org.mitre.pam.executive;

import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecThread;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Task;

/**
 * this is a single thread that processes tasks handed out by its Executer
 * 
 */

final class ExecuterThread extends Thread implements ExecThread {

	private Executer monitor;
	private ExecCallbacks exec; // used for getting the state of the exec
	private String name;
	private boolean keepRunning;
	private boolean busy;
	private String whatsRunning; // display string of the running task
	private Executer.CommandProxy waitFlag; // the token object used as a way
	// of associating a command with
	// the thread.
	private Reporter reporter;

	ExecuterThread(Executer monitor, String name, ExecCallbacks exec,
			Executer.CommandProxy waitFlag) {
		super(name);
		this.waitFlag = waitFlag;
		this.monitor = monitor;
		this.exec = exec;
		this.keepRunning = true;
		this.reporter = exec.getExecAsAgent().getReporter();
		setWhatsRunning(ExecGlobal.IDLE);
		start();
	}

	/**
	 * Thread.run method
	 */
	public void run() {
		// Each pass marks the thread free, waits for a command, and then runs it. An interrupt
		// leaves the command null, and the pass then does nothing.
		do {
			Task mainCommand = null;
			clearTasks();
			// now wait until this thread is assigned a
			// command. try to get a lock onto waitflag.
			// (this is a message-driven thread)
			synchronized (this.waitFlag) {
				this.monitor.incrementFreeCount();
				try {
					// wait releases waitFlag so the Executer can store a command and notify. All
					// threads of one Executer share this object.
					this.waitFlag.wait();
					mainCommand = this.waitFlag.command;
					// Clearing the slot keeps a thread woken without a new assignment from
					// rerunning the last command.
					this.waitFlag.command = null;
				} catch (InterruptedException exc) {
				}
				// This is called while waitFlag is still held. It lowers the free count and
				// releases the Executer waiting on commandTakenFlag.
				this.monitor.commandTaken();
			}
			reporter.debugMsg(this.getName(),
					"accepted cmd", mainCommand, null,
					ExecGlobal.TRACE_MSG_FLOW);
			executeCommandChain(mainCommand);
		} while (this.keepRunning
				&& (this.exec.getState() != ExecGlobal.SHUTTING_DOWN));
		setWhatsRunning(ExecGlobal.SHUTTING_DOWN);
		monitor.updateFlag++; // mark that exec should be updated about change
		this.monitor = null;
		this.exec = null;
	}

	private void executeCommandChain(Task command) {
		if (command == null) {
			return;
		}
		try {
			setWhatsRunning(command.getAsDisplayString());
			reporter.debugMsg(this.getName(), 
					"will run",
					command.getAsDisplayString(), null,
					ExecGlobal.TRACE_MSG_FLOW);
			command.perform(); // run that command
		} catch (Throwable err) {
			reportException(err);
			command.getDoer().releaseTaskingPermission(command);
			command.signalDone();
		} finally {
			// This pairs with the usage increment made for send in Executer.add.
			if ("send".equals(command.getCommand())) {
				command.getProduct().decrementUsage(this.monitor);
			}
		}
	}

	void executeNoMore() {
		this.keepRunning = false;
		// Wakes the threads waiting for work, so this one ends now if it is idle; the others
		// find no command and wait again.
		synchronized (this.waitFlag) {
			this.waitFlag.notifyAll();
		}
	}

	public synchronized void clearTasks() {
		setWhatsRunning(ExecGlobal.IDLE);
		this.monitor.updateFlag++; // mark that exec should be updated about
									// change
	}

	public String getWhatsRunning() {
		return this.whatsRunning;
	}

	private void setWhatsRunning(String what) {
		this.whatsRunning = what;
	}

	public String toString() {
		return new StringBuffer("ExecutorThread ").append(this.getName()).toString();
	}

	private void reportException(Throwable t) {
		reporter.reportException(t);
	}

	public synchronized boolean isBusy() {
		return this.busy;
	}

	private synchronized void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * sleeps; for sleeps longer than 2 seconds the executer's temporary thread
	 * count is raised for the duration of the sleep
	 */
	public void goToSleep(long milliseconds) throws InterruptedException {
		// Sleeps of 2000 ms or less leave the pool size unchanged.
		if (milliseconds <= 2000) {
			sleep(milliseconds);
		} else {
			try {
				this.monitor.incrementTempThreadCount();
				sleep(milliseconds);
			} finally {
				this.monitor.decrementTempThreadCount();
			}
		}
	}
}
