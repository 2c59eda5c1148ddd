package org.mitre.pam.aggregator;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Task;

/**
 * Handler that keeps the last product it received and hands it out on request.
 *
 */
public abstract class BufferBase extends NoSchedBase {

    /**
     * Default constructor; initializes the buffer properties.
     */
    protected BufferBase() {
        // The two-argument super constructor skips initNoSchedBase, so the handler properties are
        // set once, by initBufferBase below.
        super(false, false);
        initBufferBase(false);
    }

    /**
     * Constructor that performs no initialization; the arguments are ignored.
     */
    protected BufferBase(boolean ignore, boolean ignore2) {
    }

    /**
     * See {@link NoSchedBase#initNoSchedBase NoSched#initNoSched}
     *
     * @param oldWay ignored
     */

    protected void initBufferBase(boolean oldWay) {
        // The same three properties as initNoSchedBase: this handler has inputs and outputs but no
        // schedule of its own.
        setProperty("meta_hasOutputs", "true");
        setProperty("meta_hasInputs", "true");
        setProperty("meta_hasSchedule", "false");
    }

    /**
     * Handles the committed task: "send" puts the task's product, "activate" puts the
     * buffered product to all sinks, "get" puts it to the requesting sink.
     */

    public void doCommittedTask() {
        Task task = taskHelper.getCommittedTask();
        String command = task.getCommand();
        reporter.debugMsg("task:", task, null, null, "debugMessageFlow");
        // Only "send" is bracketed by declareStart/declareEnd here. "activate" and "get" hand out
        // the buffered product without declaring an end in this method.
        if (command == "send") {
            declareStart(ExecGlobal.WORKING);
            pleasePutProduct(task.getProduct(), task);
            declareEnd(false);
        } else if (command == "activate") {
            // Sends the buffered product, not a newly built one, to every sink in the sink list.
            doPutProductToAll(gAgentsProduct, getSinkList().elements());
        } else if (command == "get") {
            doPutExistingProductToOne(gAgentsProduct, task.getSink(), task.getPutToken());
        } else {
            warning("unexpected task, " + task);
            declareEnd(false);                             //default is immediate completion
        }
    }

    /**
     * <b>Consume incoming product - do it synchronously</b>
     */
    public void putProduct(Product p) {
        // This replaces the buffered product and does not forward it. NoSchedBase.putProduct would
        // push it on to all sinks.
        gAgentsProduct = buildProduct(p);
    }
}
