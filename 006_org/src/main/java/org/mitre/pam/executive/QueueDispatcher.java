/*
 * Routes each sub-task of a task set either to immediate execution or to one of the two queues
 * given at construction. executeMySources performs a task at once when its doer is an idle
 * Handler. It reports a failed assertion and signals done for a DIM doer, and otherwise adds the
 * task to the input queue. notifyMyClients performs a task at once when its doer manages its own
 * input queue or is a Source that grants tasking permission, and otherwise adds it to the output
 * queue. In both, an empty task set is signalled done directly, and debug messages bracket each
 * pass.
 */
package org.mitre.pam.executive;

import java.util.Enumeration;

import org.mitre.pam.interfaces.ConnectedAgent;
import org.mitre.pam.interfaces.DIM;
import org.mitre.pam.interfaces.Doer;
import org.mitre.pam.interfaces.Handler;
import org.mitre.pam.interfaces.ManagesOwnInputQueue;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Source;
import org.mitre.pam.interfaces.Task;

/**
 * A flow director utilizing separate producer and consumer queues
 * Responsible for directing task flow to producers, consumers, and
 * appropriate queues.
 *
 */
class QueueDispatcher
    implements FlowDispatcher
{
    /**
     * Every task set dispatched here shares these queues; this class only adds to them and never
     * takes tasks out.
     */
    Executer inputQueue;
    Executer outputQueue;
    Reporter reporter;

    /**
     * Creates a new task director.
     *
     * @param inputQueue queue for filling by input tasks
     * @param outputQueue queue for filling by output tasks
     * @param reporter responsible for failure management/reporting
     */
    public QueueDispatcher(Executer inputQueue,
        Executer outputQueue, Reporter reporter)
    {
        this.inputQueue = inputQueue;
        this.outputQueue = outputQueue;
        this.reporter = reporter;
    }

    public void executeMySources(ConnectedAgent requestor, Task taskSet)
    {
        reporter.debugMsg("QDispatcher.executeMySources begin,\t",
            taskSet.getTasker().toString(), "task", taskSet, "debugMessageFlow"
        );
        Enumeration list = taskSet.getTaskEnumeration();
        if (list.hasMoreElements())
        {
            while (list.hasMoreElements())
            {
                Task aTask = (Task)list.nextElement();
                Doer doer = aTask.getDoer();
                // A Handler that is busy falls through to the later checks, so it reaches the
                // input queue unless it is also a DIM.
                if (doer instanceof Handler && doer.isIdle())
                {
                    reporter.debugMsg("QDispatcher.executeMySources aTask.perform(),\t",
                        aTask, null, null, "debugMessageFlow"
                    );
                    aTask.perform();
                }
                else if (doer instanceof DIM)
                {
                    reporter.assert_(false, "Unexpected doer:", doer, "task:", aTask);
                    // The rejected task is marked done here because it is neither performed nor
                    // queued.
                    aTask.signalDone();
                }
                else
                {
                    reporter.debugMsg("QDispatcher.executeMySources adding to inputQueue,\t",
                        aTask, null, null, "debugMessageFlow"
                    );
                    inputQueue.add(aTask);
                }
            }
        }
        else
        {
            // A set with no sub-tasks has nothing to dispatch, so the set itself is completed
            // here.
            taskSet.signalDone();
        }
        reporter.debugMsg("QDispatcher.executeMySources end,\t",
            taskSet.getTasker().toString(), null, null, "debugMessageFlow"
        );
    }

    public void notifyMyClients(ConnectedAgent requestor, Task taskSet)
    {
        reporter.debugMsg("QDispatcher.notifyMyClients begin,\t",
            taskSet.getTasker(), "task", taskSet, "debugMessageFlow"
        );
        Enumeration list = taskSet.getTaskEnumeration();
        if (list.hasMoreElements())
        {
            while (list.hasMoreElements())
            {
                Task aTask = (Task)list.nextElement();
                Doer doer = aTask.getDoer();
                // This test comes before the Source check, so doers that queue their own input are
                // performed without asking for tasking permission.
                if (doer instanceof ManagesOwnInputQueue)
                {
                    reporter.debugMsg("QDispatcher.notifyMyClients aTask.perform(),\t",
                        aTask, null, null, "debugMessageFlow"
                    );
                    aTask.perform();
                }
                else if (doer instanceof Source && doer.getTaskingPermission(aTask))
                {
                    reporter.debugMsg("QDispatcher.notifyMyClients aTask.perform(),\t",
                        aTask, null, null, "debugMessageFlow"
                    );
                    aTask.perform();
                }
                else
                {
                    reporter.debugMsg("QDispatcher.notifyMyClients adding to outputQueue,\t",
                        aTask, null, null, "debugMessageFlow"
                    );
                    // This covers Sources that refuse permission as well as every other kind of
                    // doer.
                    outputQueue.add(aTask);
                }
            }
        }
        else
        {
            taskSet.signalDone();
        }
        reporter.debugMsg("QDispatcher.notifyMyClients end,\t",
            taskSet.getTasker(), null, null, "debugMessageFlow"
        );
    }
}
