package org.mitre.pam.executive;

import java.util.Vector;

import org.mitre.pam.interfaces.Task;
import org.mitre.pam.interfaces.Tasker;

/**
 * SetFinisher takes a Tasker and waits for the completion of
 * the tasks it has been told to wait for, then signals that it
 * is done.
 */
abstract class SetFinisher extends Command implements Tasker {  
  /**
   * Holds the tasks still outstanding. Duplicates are allowed, and each copy must be reported done
   * separately.
   */
  protected Vector taskList = new Vector(10);

  /**
   * Make a new SetFinisher under a boss.
   *
   * @param tasker   the task above us, which we will signal when we are done
   */
  public SetFinisher(Tasker tasker) {
    // There is no doer of its own; the waiting is on the tasks in taskList.
    super(tasker, null, "finisher");
  }
  
  /**
   * Finish work on the task provided as an argument.  The assertion
   * that we are waiting for the task is our defense against multiple,
   * erroneous calls to this method; the handling for that is just to
   * log the problem and continue on.
   * <p>
   * taskList is the list of tasks which this doer is waiting
   * on.  If it is empty, the waiting is over.
   *
   * @param task   the task that is done
   */
  public void taskDone(Task task) {
    // assert_ only reports, so the removal and the empty check below run either way.
    reporter.assert_( taskList.contains(task),
                     "SetFinisher.taskDone did not contain ", 
                     task.toString(), 
                     " in taskList", null);
    reporter.debugMsg(this,", ",task,", is done.","debugMessageFlow");
    // Drop task from list and if list is empty signal "done" to the world.
    taskList.removeElement(task);
    if (taskList.size() <= 0) { signalDone();	 }
  }

  /**
   * During the execution of a command one or possibly more
   * subtasks are generated.  These are placed in a special 
   * "things I'm waiting on" list so that upon their completion
   * the things that block on this task (the subtasks) can get back
   * to life again.
   *
   * @param item   the Task to wait for
   */
  protected void waitFor(Task item) {
    taskList.addElement(item);
    reporter.debugMsg(this, "waitFor: ", item, null, "debugMessageFlow");
  }
  
  /**
   * Post every task we are waiting for to the given Executer, or
   * signal done at once if there are none.
   */
  public void postTasksToExecuter(Executer executer) {
    if (taskList.size() == 0) {   // This can happen, on a path with no work to sequence...
      signalDone();
    }
    else {
      for (int i = 0; i < taskList.size(); i++) {
        executer.add((Task)taskList.elementAt(i));
    }
   }
  }

  /**
   * We have a little extra to do when we are done, make sure
   * the task list is cleaned up. Subclasses should call 
   * super.signalDone() and then do whatever else is necessary.
   */
  public void signalDone(){
    // Cleared before super.signalDone, so any later taskDone call finds an empty list.
    taskList.setSize(0);
    super.signalDone();
 }

  /**
   * Return a distinguishable string
   *
   * @return the id number and command, to tell it apart from other SetFinishers
   */
  public String toString() {
    return "SetFinisher" + Integer.toString(this.idNumber) + " " +  command;
  }  
}
