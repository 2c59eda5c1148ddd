package org.mitre.pam.daemon;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.Daemon;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ScheduledCommand;
import org.mitre.pam.interfaces.Task;

/**
 * Base class for scheduled daemons.
 *
 */
public abstract class DaemonBase
        extends Module
        implements Daemon {
    /**
     * Null until initDaemonBase runs. setProperty and setEnabled check for null because they can
     * be called before that.
     */
    protected UpdateComputer updateComputer;

    /**
     * Default constructor; initializes the daemon schedule.
     */
    protected DaemonBase() {
        initDaemonBase(false);
    }

    /**
     * Constructor that performs no initialization; the arguments are ignored.
     */
    protected DaemonBase(boolean ignored, boolean ignoredAlso) {
        // Skips initDaemonBase, so updateComputer stays null. A subclass using this constructor
        // must not call setPeriod or activate until it is set up.
        super(false, false);
    }

    /**
     * Sets up the periodic schedule and the update computer.
     *
     * @param oldWay if true, {@link org.mitre.pam.executive.Module#initModule Module#initModule} is called first
     */
    protected void initDaemonBase(boolean oldWay) {
        if (oldWay) {
            super.initModule();
        }
        // This writes straight to stateMemento because updateComputer does not exist yet to
        // intercept the schedule property.
        stateMemento.setProperty("schedule", "periodic");  //default - can override in subclass or in declaration
        updateComputer = new UpdateComputer(this, stateMemento);
        // 3600 * 24000 = 86400000 ms, one day.
        setPeriod(3600 * 24000);
        updateComputer.setLastUpdateTime(System.currentTimeMillis()); //default is 1 day; 1st update is when first instance created
        setProperty("meta_hasSchedule", "true");
    }

    /**
     * Daemons ignore direct commands.
     */
    public final void doCommand(String cmd, Object obj) {
    }

    /**
     * For daemons only the <i>"activate"</i> command has any meaning:
     * it calls {@link #doDaemonTask()}, logging before it if activity logging is on.
     * Any exception is reported. {@link #declareEnd(boolean)} is always called afterwards.
     */
    public void doCommittedTask() {
        String command = taskHelper.getCommittedTask().getCommand();
        if (command == "activate") {                       //default is to call doDaemonTask()
            if (logActivity) {
                reporter.log("begin daemon");
            }
            try {
                // Any exception is reported and swallowed, so declareEnd below still runs and the
                // daemon returns to idle.
                doDaemonTask();
            } catch (Exception ex) {
                reportException(ex);
            }
        }
        // Runs for every command, including ones other than "activate".
        declareEnd(false);
    }

    /**
     * Activity to be performed periodically - executed when {@code doCommittedTask()}
     * handles the "activate" command.
     */
    protected void doDaemonTask() {
    }

    /**
     * Logs the end of the daemon run, resets the last update time, recomputes the
     * schedule if enabled and sets the state to idle.
     *
     * @param ignore ignored
     */
    public void declareEnd(boolean ignore) {                             //last step should be reset time, then recalc schedule
        if (logActivity) {
            reporter.log("end daemon");
        }
        // The time is reset before the recompute, so the next run is measured from the end of this
        // one, not from when it started.
        updateComputer.setLastUpdateTime(System.currentTimeMillis());
        // A disabled daemon keeps its old schedule; it is only recomputed again when
        // setEnabled(true) is called.
        if (enabled) { //else just don't recalc
            updateComputer.needRecompute();
        }
        setState(ExecGlobal.IDLE);
    }

    /**
     * Does nothing.
     */
    public void declareStart(String state) {
    }

    /**
     * <b>Daemons should never call this!</b>
     */
    public void taskDone(Task task) {
        throw new RuntimeException("not implemented");
    }

    /**
     * If true and updateComputer is not null, the schedule is marked for recomputation.<br>
     * See {@link org.mitre.pam.executive.Module#setEnabled Module#setEnabled}
     *
     * @param yes whether the daemon is enabled
     */

    public void setEnabled(boolean yes) {
        // Marks the schedule for recomputation before enabling, so the next query gets a fresh
        // schedule.
        if (yes && (updateComputer != null)) {
            updateComputer.needRecompute();
        }
        super.setEnabled(yes);
    }

    /**
     * If {@code isEnabled() && isIdle()} is true, the update computer's next schedule command
     * is returned. Otherwise null.
     *
     * @return the next scheduled command, or null
     */

    public ScheduledCommand getNextScheduleCommand() {
        // Nothing is offered while the daemon is running or disabled, so runs of one daemon never
        // overlap.
        if (isEnabled() && isIdle()) {
            return updateComputer.getNextScheduleCommand();
        }
        return null;
    }

    /**
     * Similar to {@linkplain org.mitre.pam.executive.Module#setProperty Module#setProperty},
     * but the state property is ignored and schedule properties are handled by the update computer.
     *
     * @param attrName  property name
     * @param attrValue property value
     */
    public void setProperty(final String attrName, final String attrValue) {
        try {
            // The state property cannot be set from outside; it changes only through setState.
            if (attrName.equalsIgnoreCase(ExecGlobal.STATE)) {
                return;
            } else if ((updateComputer == null)
                    || (!updateComputer.handleSetUpdateAttributes(attrName, attrValue))) {
                // Properties that updateComputer does not claim as schedule attributes, or all of
                // them before updateComputer exists, go to Module.
                super.setProperty(attrName, attrValue);
            }
        } catch (Exception e) {
            reportException(e);
        }
    }

    //We want a way to just set the period (see CheckPointDaemon)
    protected void setPeriod(long period) {
        // updateComputer must exist, that is, initDaemonBase must have run.
        updateComputer.setPeriod(period);
    }

    /**
     * Returns null by default.
     */
    public Product getPersistentProduct() {
        return null;
    }

    /**
     * Does nothing by default.
     */
    public void setPersistentProduct(Product persistentProduct) {
    }

    /**
     * Schedules the daemon to run now if it is idle.
     */
    public void activateASAP() {
        // A request made while the daemon is busy is dropped, not queued.
        if (isIdle()) {
            updateComputer.scheduleNow();
        }
    }

    public void activateAt(long time) {
        if (isIdle()) {
            updateComputer.scheduleAt(time);
        }
    }

    /**
     * Returns the update computer, or null if the schedule is "none".
     */
    public Object getActivator() {
        String scheduleType = getProperty("schedule");
        // Daemons with schedule "none", such as Memo, expose no activator.
        if (scheduleType == "none") {
            return null;
        }
        return updateComputer;
    }
}
