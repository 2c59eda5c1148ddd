package org.mitre.pam.getter;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.PIM;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Task;
import org.mitre.pam.util.EnabledTable;

/** PIMShell1 provides services to subclasses and carries out the "get"
 * tasks committed by the executive.
 * 
 */
public abstract class PIMShell1 extends Module implements PIM {

	/** A activatable list of all sinks.
	 */
	protected EnabledTable sinkList = new EnabledTable ();


	/** The constructor for PIMShell1 sets the {@link ExecGlobal} state to IDLE, and indicates that 
	 * PIM has outputs, but is not schedulable.
	 * 
	 */
	public PIMShell1 () {
		super ();
		setState(ExecGlobal.IDLE);
		setProperty("meta_hasOutputs", "true");
		setProperty("meta_hasSchedule", "false");
	}	

	/** Ignored for PIMs.
	*/
	public final void doCommand(String command, Object commandData) {
	 // nothing
	}

	/** required by {@link Doer} interface
	 * 
	 */
	public synchronized void doCommittedTask () {
		// get committed task and retrieve the agent
		Task task = taskHelper.getCommittedTask();
		String command = task.getCommand();
		if (command == "get") {
			// we are being asked to GET a Product from an output of a PIM

			final String fakeTopic = null; //topics are not used for filtering in pims
			declareStart(fakeTopic);


			//   try/catch is in case our fetch routine throws an exception
			Product prod = null;
			try {
				// fetch a Product; delegate this to our caller 
				gAgentsProduct = prod = doFetch();
				// determine if we got a Product by any chance
				if (prod != null) {
					// copy our Agent's attributes to the Product in the spirit
					// of propagating that information downstream
					Module.copyAttributesToProduct (getMemento(), prod);
					//	 put the product at the agent on the other end of the task
					task.getSink().pleasePutProduct( prod, task.getPutToken());
				}
			} catch (Exception e) {
				reportException(e);
			} finally {
				// declare that our task is done and report success/failure
				declareEnd(prod != null);
			}
		} else {
			assert_( false, "PIMShell1 received unknown command ", command, null, null);
			setState (ExecGlobal.IDLE);
		}
	}


	/** Declare that we are starting work (+ logging)
	 */
	 public final void declareStart (String topicNamePattern) {
		 String state = getState();
		 if (state == ExecGlobal.IDLE 
		|| state == "executive.committed") {
			if (logActivity) 
				reporter.log("begin pim");
		}
		// @fixme use pattern? (or just remove topics from interface?)
		setState(ExecGlobal.WORKING);
	}

	/**
	 * Declare we have terminated work
	 */
	public final void declareEnd (boolean success) {

		if (logActivity) {
			if (success) {
				reporter.log("end pim,\tproduct");
			} else {
				reporter.log("end pim,\t[]");
			}
		}

		setState (ExecGlobal.IDLE);
	}


	/**
	 * The main method that callers will invoke - return a {@link Product}.
	 * <p>This returns null if there is no product to deliver.</p>
	 *
	 */
	public abstract Product doFetch();


	//----------------------------------------------
	// here is the source portion of a PIMShell
	//----------------------------------------------

	/** return a {@link Hashtable}
	 * of all Sinks to which this can send Messages.  
	 */
	public Hashtable getSinkList() {
		return sinkList;
	}

	/** Enumeration over all elements of the sink list.
	*/
	public Enumeration getFullSinkElementEnumeration() {
		return sinkList.allElements();
	}

	public Object getActivator() {
		return this;
	}

	public void notifyMyClients (Task t) {
		dispatcher.notifyMyClients(this,t);
	}
}
