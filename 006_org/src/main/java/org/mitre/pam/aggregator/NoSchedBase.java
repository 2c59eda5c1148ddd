package org.mitre.pam.aggregator;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.executive.CommandParallelInputs;
import org.mitre.pam.executive.CommandParallelOutputs;
import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.Handler;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pam.interfaces.Task;
import org.mitre.pam.util.EnabledTable;

/**
 * An abstract class derived from Module.
 * It is not intended to be used independent of its subtypes.
 *
 */
public abstract class NoSchedBase extends Module
    implements Handler {

    /**
     * sourceList and sinkList are handed out as Hashtables by getSourceList and getSinkList. The
     * command paths enumerate them with elements(), while the "full" enumerations below use
     * allElements().
     */
    protected Sink productRecepient;
    protected EnabledTable sourceList = new EnabledTable();
    protected EnabledTable sinkList = new EnabledTable();

    /**
     * Default constructor; initializes the handler properties.
     */
    protected NoSchedBase() {
        initNoSchedBase(false);
    }

    /**
     * Constructor that performs no initialization; the arguments are ignored.
     */
    protected NoSchedBase(boolean ignore, boolean ignore2) {
    }

    /**
     * Marks this agent as having inputs and outputs but no schedule.
     *
     * @param oldWay ignored
     */
    protected void initNoSchedBase(boolean oldWay) {
        setProperty("meta_hasOutputs", "true");
        setProperty("meta_hasInputs", "true");
        setProperty("meta_hasSchedule", "false");
    }

    /**
     * Handles the committed task: "send" puts the task's product, "activate" gets from all
     * sources for all sinks, "get" gets from all sources for the requesting sink.
     */
    public void doCommittedTask() {
        Task task = taskHelper.getCommittedTask();
        String command = task.getCommand();
        reporter.debugMsg("task:", task, null, null, "debugMessageFlow");
        // In this base class "send" only delegates to the task helper. Start and end are not
        // declared here.
        if (command == "send") {
            pleasePutProduct(task.getProduct(), task);
        } else if (command == "activate") {
            // Activation pulls from every source on behalf of every sink. The "get" branch pulls
            // from every source for the one requesting sink only.
            doGetFromAllForAll(getSourceList().elements(), task, getSinkList().elements());
        } else if (command == "get") {
            doGetFromAllForOne(getSourceList().elements(), task.getPutToken(), task.getSink());
        } else {
            warning("unexpected task, " + task);
            // An unknown command still ends the call, so the handler does not stay out of the idle
            // state.
            declareEnd(false);                             //default is immediate completion
        }
    }

    /**
     * Default action:
     *
     * <ol type="1">
     *  <li>If {@code doneTask == asyncOutTask} do nothing.</li>
     *  <li>If {@code doneTask} is {@code instanceof}
     *      {@link CommandParallelInputs}:<br>
     *          if the state is "pims outstanding", call
     *              {@code declareEnd(false)}</li>
     *  <li>else if {@code doneTask} is {@code instanceof}
     *      {@link CommandParallelOutputs}:<br>
     *          call {@code declareEnd(getProduct() != null)}</li>
     *  <li>else log a warning</li>
     * </ol>
     *
     * @param doneTask the finished task
     */

    public void taskDone(Task doneTask) {
        // Completion of asyncOutTask is deliberately ignored and never ends the handler call.
        if (doneTask != asyncOutTask) {
            if (doneTask instanceof CommandParallelInputs) {
                reporter.debugMsg((this), "input command done", null, null, "debugMessageFlow");
                // A finished input command ends the call only while the state is "pims
                // outstanding". In any other state it is only logged.
                if (getState() == "pims outstanding") {
                    declareEnd(false);
                }
            } else if (doneTask instanceof CommandParallelOutputs) {
                reporter.debugMsg((this), "output command done", null, null, "debugMessageFlow");
                // The end is logged as "product" or "[]", depending on whether getProduct() holds
                // a product when the output command finishes.
                declareEnd(getProduct() != null);
            } else {
                reporter.warning("unexpected taskDone, " + doneTask);
            }
        }
    }

    /**
     * Logs the termination of a handler call to the status log (if activity logging is on)
     * and sets the state to {@link ExecGlobal#IDLE}.
     *
     * @param haveProduct whether a product was produced
     */
    public void declareEnd(boolean haveProduct) {
        // Logging is optional, but the state always returns to IDLE.
        if (logActivity) {
            if (haveProduct) {
                reporter.log("end handler,\tproduct");
            } else {
                reporter.log("end handler,\t[]");
            }
        }
        setState(ExecGlobal.IDLE);
    }

    /**
     * Log the start of a handler call (see {@link org.mitre.pam.store.StateLog}) to the status log.<br><br>
     * See {@link org.mitre.pam.executive.Module#setState Module#setState}
     *
     * @param newState the new state
     */
    public void declareStart(String newState) {
        String state = getState();
        // "begin handler" is logged only on the transition out of IDLE or "executive.committed".
        // Later state changes within the same call are not logged again.
        if ((state == ExecGlobal.IDLE) || (state == "executive.committed")) {
            if (logActivity) {
                reporter.log("begin handler");
            }
        }
        setState(newState);
    }

    /**
     * Returns the source list.
     *
     * @return sourceList
     */
    public Hashtable getSourceList() {
        return sourceList;
    }

    /**
     * Returns all elements of the "full" source list.
     *
     * @return all of the elements of the full list
     */
    public Enumeration getFullSourceElementEnumeration() {
        return sourceList.allElements();
    }

    /**
     * Returns all elements of the "full" sink list.
     *
     * @return all of the elements of the full sink list
     */
    public Enumeration getFullSinkElementEnumeration() {
        return sinkList.allElements();
    }

    /**
     * Returns the sink list.
     *
     * @return sinkList
     */
    public Hashtable getSinkList() {
        return sinkList;
    }

    /**
     * returns null.
     */
    public Product getPersistentProduct() {
        // This base never holds a persistent product.
        return null;
    }

    /**
     * returns null.
     */

    public Object getActivator() {
        // There is no activator, matching meta_hasSchedule "false".
        return null;
    }

    /**
     * Defers to TaskHelper to put the product.
     */
    public final void pleasePutProduct(Product theProduct, Task task) {
        taskHelper.pleasePutProduct(theProduct, task);
        return;
    }

    /**
     * Calls {@link #doPutProductToAll(Product, Enumeration) doPutProductToAll}
     * with all of the customers
     *
     * @param p the product to be put onto all customers
     */
    public void putProduct(Product p) {
        // Forwards at once to the enabled sinks. BufferBase overrides this to store the product
        // instead.
        doPutProductToAll(p, getSinkList().elements());
    }

    /**
     * Defers to the dispatcher to notify this agent's clients.
     */
    public void notifyMyClients(Task task) {
        dispatcher.notifyMyClients(this, task);
    }

    /**
     * Defers to the dispatcher to execute this agent's sources.
     */
    public void executeMySources(Task task) {
        dispatcher.executeMySources(this, task);
    }

    /**
     * Deliberately empty: a handler without a schedule ignores timed activation.
     */
    public void activateAt(long time) {
    }
}
