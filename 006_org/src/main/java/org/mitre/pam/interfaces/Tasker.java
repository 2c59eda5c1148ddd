package org.mitre.pam.interfaces;

/**
 * Used in a Task to tell something that the Task is done
 */
public interface Tasker 
{
   /**
    * Use this method to tell something that the Task is done.
    * Callbacks can be interesting - you could create a Tasker object
    * that takes Node-related wizard code that cannot/should not
    * dissipate memory until you know whether the Task succeeded or failed
    */
   public void taskDone( Task theTask );
}
