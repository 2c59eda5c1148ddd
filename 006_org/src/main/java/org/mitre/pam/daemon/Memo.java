package org.mitre.pam.daemon;

/**
 * <b>Memo</b>  This is a daemon that has a schedule of none
 * It is used as a memo that can be found in the dictionary
 *
 */
public class Memo extends DaemonBase {

    /**
     * default constructor
     */
    public Memo() {
        // A memo is never run on a schedule. With schedule "none", getActivator returns null, and
        // while disabled getNextScheduleCommand returns null.
        removeProperty("period");
        removeProperty("description");
        setProperty("schedule", "none");
        setEnabled(false);
    }


    /**
     * Resets the schedule to none and disables the memo.
     */
    public void doDaemonTask() {
        // If it is ever activated, the memo puts itself back into its unscheduled, disabled state.
        setProperty("schedule", "none");
        setEnabled(false);
    }
}
