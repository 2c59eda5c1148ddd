package org.mitre.pam.interfaces;

/** A {@link Doer} carries out tasks it is given.
* 
*/
public interface Doer extends Identifiable {

    /** Event that can be fired to observers when a Doer is complete.*/
    public static final String DONE = "Doer.DONE";

    /**Carry out the committed task.
     */
    public void doCommittedTask();

    /**
     * Called when the <c>Doer</c> is allowed to begin a task.
     * @param task the task to begin
     * @return whether permission was granted
     */
    public boolean getTaskingPermission(Task task);
    
    /**
     * Called when the <c>Doer</c> is halting a task.
     * @param task the task being halted
     */
    public void releaseTaskingPermission(Task task);

    /**
     * Waits until this Doer is idle.
     */
    public void waitTillIdle ();

    public boolean isIdle ();
    public String getState();

}
