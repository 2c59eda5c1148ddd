package org.mitre.pam.executive;

import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.interfaces.Doer;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Task;

/**
 * this class manages a set of threads that are assigned tasks. a desired number
 * of threads is maintained. Commands are queued and handed to free threads.
 * If the queue is full, the caller is delayed until slots open.
 * 
 */

final class Executer extends Thread {

	/**
	 * A worker raises this just before it waits on commandAvailableFlag and lowers it in
	 * commandTaken. run hands out work only while it is above zero.
	 */
	private int freeThreadCount; // the number of threads waiting for work
	// the token object used as a way of alerting threads that work is
	// available
	private CommandProxy commandAvailableFlag = new CommandProxy();
	// the token object used as a way of alerting assignor that a thread
	// has taken the new command
	private Object commandTakenFlag = new Object();
	// the owner of this executor
	private ExecCallbacks exec;
	// reporter for this executer
	private Reporter reporter;
	// this name of the monitor. used for debugging.
	private String name;
	// the current state of this monitor and its threads
	private String state = ExecGlobal.STARTING;
	private long sleepInterval = 1003; // between check to see if we're idle
	private Vector threadList = new Vector(10, 10);
	private int desiredThreadCount = 2;
	// incremented while a thread sleeps more than 2 seconds
	private int temporaryAdditionalThreadCount;
	/**
	 * This is shared by all Executers, so thread names stay distinct across pools. A name is the
	 * first letter of the executer name plus a number starting at 100, for example "P100".
	 */
	private static int threadId = 100;
	private Vector commandList = new Vector(100, 100); // contains all comamnds
														// ready and waiting to
														// be executed
	// the following integer is incremented by threads as they change state.
	// the run method resets it to 0 after notifying the exec
	int updateFlag = 0;
	private int concurrencyLimit;
	private Hashtable concurrencyTable;
	private boolean keepRunning;

	public Executer(ExecCallbacks exec, String name, int desiredThreadCount) {
		super(name);
		this.reporter = exec.getExecAsAgent().getReporter();
		this.exec = exec;
		this.name = name;
		this.desiredThreadCount = desiredThreadCount;
		this.keepRunning = true;
		this.concurrencyLimit = 1;
		this.concurrencyTable = new Hashtable();
		this.start();
	}

	public void add(Task cmd) {
		// A send raises the product usage here. ExecuterThread lowers it in a finally once the
		// task has run.
		if ("send".equals(cmd.getCommand())) {
			cmd.getProduct().incrementUsage(this);
		}
		int reportIterations = 0;
		// The queue bound is the larger of 5 and temp + 3 * desired. With 2 desired threads and
		// none temporary the bound is 6. Callers block while the size is above 6, so the queue can
		// reach 7.
		int min = 5;
		// keep the queue no bigger than 3 times the thread pool
		int upperLimit = temporaryAdditionalThreadCount + 3
				* desiredThreadCount;
		if (upperLimit > min) {
			min = upperLimit;
		}
		while (commandList.size() > min) {
			// reportIterations starts at 0, so the first wait logs. After that, every third 5 s
			// sleep logs again.
			if (reportIterations-- <= 1) {
				reporter.log("waiting for que slots to open");
				reportIterations = 3;
			}
			try {
				// while queue is full sleep a (prime) time period and then try
				// again
				sleep(5031);
			} catch (InterruptedException exc) {
			}
		}
		reporter.debugMsg(this, "added", cmd, null,
				ExecGlobal.TRACE_MSG_FLOW);

		commandList.addElement(cmd);
		updateFlag++;
	}

	/**
	 * called by Exec to set thread pool of an Executer
	 */
	public void setDesiredThreadCount(int desiredThreadCount) {
		this.desiredThreadCount = desiredThreadCount;
	}

	/**
	 * when a thread is put to sleep for more than 2 seconds, it notifies
	 * executer so that during that sleep the executer thread pool can be
	 * increased.
	 */
	public synchronized void incrementTempThreadCount() {
		temporaryAdditionalThreadCount++;
		reporter.debugMsg("+ temp thread count = ",
				Integer.toString(temporaryAdditionalThreadCount),
				" desired thread count = ",
				Integer.toString(desiredThreadCount),
				ExecGlobal.TRACE_MSG_FLOW);
	}

	/**
	 * decrement the temp thread count . this should be called within finally
	 * clause.
	 */
	public synchronized void decrementTempThreadCount() {
		temporaryAdditionalThreadCount--;
		reporter.debugMsg("- temp thread count = ",
				Integer.toString(temporaryAdditionalThreadCount),
				" desired thread count = ",
				Integer.toString(desiredThreadCount),
				ExecGlobal.TRACE_MSG_FLOW);
	}

	/**
	 * this method can be called to dyamically change the number of concurrent
	 * tasks
	 */
	void adjustThreadCount() {
		// Threads are removed from the end of the list. A removed thread that waits for work ends
		// at once; a busy one ends after its task.
		int totalThreadCount = temporaryAdditionalThreadCount
				+ desiredThreadCount;
		if (totalThreadCount == threadList.size()) {
			// no change, then we're done
			return;
		}
		reporter.debugMsg("#, total thread count = ",
				Integer.toString(totalThreadCount), null, null,
				ExecGlobal.TRACE_MSG_FLOW);
		ExecuterThread t;
		while (threadList.size() > totalThreadCount) {
			// delete extra threads
			int indexOfThread = threadList.size() - 1; // remove and end the LAST
			// one
			t = ((ExecuterThread) threadList.elementAt(indexOfThread));
			threadList.removeElementAt(indexOfThread);
			t.executeNoMore();
		}
		while (threadList.size() < totalThreadCount) {
			t = new ExecuterThread(this, new StringBuffer(String.valueOf(this.name.charAt(0))).append(Integer.toString(threadId++)).toString(), exec,
					commandAvailableFlag);
			threadList.addElement(t);
		}
		updateFlag++;
	}

	public int getCurrentThreadCount() {
		return threadList.size();
	}

	/**
	 * Each cycle adjusts the pool, reports pending changes, sleeps about 1 s, and then dispatches.
	 * Nothing is dispatched while the exec is STARTING or SHUTTING_DOWN.
	 */
	public void run() {
		Task nextTask;
		String execState;
		// as long as exec is not shutting down and we're not directed to, stay
		// alive
		while ((exec.getState() != ExecGlobal.SHUTTING_DOWN)
				&& this.keepRunning) {
			// if indicated, start additional threads
			adjustThreadCount();
			try {
				setState(ExecGlobal.IDLE);
				if (updateFlag > 0) {
					updateFlag = 0;
					exec.update(null, this.name);
				}
				sleep(sleepInterval);
			} catch (InterruptedException exc) {
			}
			if (((execState = exec.getState()) != ExecGlobal.SHUTTING_DOWN)
					&& (execState != ExecGlobal.STARTING)) {
				// assign commands to threads as long as there are available
				// threads and commands placed in commandList.
				while ((this.freeThreadCount > 0)
						&& (commandList.size() > 0)
						&& ((nextTask = getNextCommand()) != null)) {
					reporter.debugMsg(this, "about to issue command",
							nextTask, null, ExecGlobal.TRACE_MSG_FLOW);
					// commandTakenFlag is held before the worker is notified. The worker needs
					// this lock in commandTaken, so its notify cannot come before the wait below
					// has begun.
					synchronized (this.commandTakenFlag) {
						synchronized (this.commandAvailableFlag) {
							// associate the command with a waiting thread and
							// wake it
							this.commandAvailableFlag.command = nextTask;
							this.commandAvailableFlag.notify();
						}
						try {
							this.commandTakenFlag.wait();
						} catch (InterruptedException exc) {
						}
					}
					setState(ExecGlobal.WORKING);
					updateFlag++;
				}
			}

		}
		// end of while loop for finishing this thread. Mark this Executer
		// as shutting down and then clean up all local variables
		setState(ExecGlobal.SHUTTING_DOWN);
		// After shutdown, add and getQueueLists throw NullPointerException.
		this.commandList = null;
		// With both counts at zero, adjustThreadCount tells every thread to stop.
		desiredThreadCount = 0;
		temporaryAdditionalThreadCount = 0;
		this.adjustThreadCount();
		reporter.log(new StringBuffer(String.valueOf(name)).append(" stopped").toString());
	}

	// returns null if none available
	private Task getNextCommand() {
		int count = commandList.size();
		for (int i = 0; i < count; i++) {
			Task c = (Task) commandList.elementAt(i);
			Doer doer = c.getDoer();
			if (doer.getTaskingPermission(c) == true) { // the doer okays this
				// task
				commandList.removeElementAt(i);
				return c;
			}

			reporter
					.debugMsg(this,
							" command delayed to avoid concurrency conflict: ",
							c, null, ExecGlobal.TRACE_MSG_FLOW);
		}
		return null;
	}

	/**
	 * called by owning thread that commandTakenFlag has been taken. Just a
	 * convenience routine
	 */
	protected void commandTaken() {
		synchronized (this.commandTakenFlag) {
			this.decrementFreeCount();
			this.commandTakenFlag.notify();
		}
	}

	protected void setState(String state) {
		this.state = state;
	}

	public String getState_2() {
		return this.state;
	}

	public void setConcurrencyLimit(int limit) {
		this.concurrencyLimit = limit;
	}

	public boolean isIdle() {
		return (this.state == ExecGlobal.IDLE)
				|| (this.state == ExecGlobal.SHUTTING_DOWN);
	}

	/**
	 * Polls about every 2.2 s. The state is compared by reference to the shared constants.
	 */
	public void waitTillIdle() {
		if (isIdle()) {
			return;
		}
		while (!isIdle()) {
			try {
				sleep(2171);
			} catch (Exception exc) {
			}
		}
	}

	public void getQueueLists(Vector whatsRunning, Vector whatsHolding) {
		Task cmd;
		Vector list = this.commandList;
		synchronized (list) {
			for (int i = 0; i < list.size(); i++) {
				cmd = (Task) list.elementAt(i);
				whatsHolding.addElement(cmd.getAsDisplayString());
			}
		}

		for (int i = 0; i < this.threadList.size(); i++) {
			String s = ((ExecuterThread) this.threadList.elementAt(i))
					.getWhatsRunning();
			// IDLE is compared by reference, which matches the constant set in clearTasks.
			if (s != ExecGlobal.IDLE) {
				whatsRunning.addElement(s);
			}
		}
	}

	public String toString() {
		return this.name;
	}

	public void killThreads() {
		// run stops after finishing its current sleep and dispatch pass.
		this.keepRunning = false;
	}

	// the next two methods can only be called when a synchronized block has
	// already locked these threads
	void incrementFreeCount() {
		freeThreadCount++;
		reporter.debugMsg(this, "+ free count", null, null,
				ExecGlobal.TRACE_MSG_FLOW);
	}

	void decrementFreeCount() {
		reporter.debugMsg(this, "- free count", null, null,
				ExecGlobal.TRACE_MSG_FLOW);
		// Going below zero is reported through assert_, but the decrement still happens.
		if (freeThreadCount <= 0) {
			reporter.assert_(false, "free thread count already 0", null, null,
					null);
		}
		freeThreadCount--;
		if (freeThreadCount <= 0) {
			reporter.debugMsg(this, "0 free count=",
					Integer.toString(freeThreadCount), null,
					ExecGlobal.TRACE_MSG_FLOW);

		}
	}

	// a simple class used for a token parameter in wait() and notify methods
	static class CommandProxy {
		Task command;
	}

}
