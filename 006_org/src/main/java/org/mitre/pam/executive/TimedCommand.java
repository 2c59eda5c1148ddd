package org.mitre.pam.executive;

import org.mitre.pam.interfaces.Schedulable;
import org.mitre.pam.interfaces.ScheduledCommand;
import org.mitre.pam.interfaces.Tasker;
import org.mitre.pam.util.PAMDate;

/**
 * A TimedCommand is a Command with a time at which it is to be done.
 * Whenever that time changes, the executive is told so that the
 * doer can be rescheduled.
 */
public class TimedCommand extends Command implements ScheduledCommand {
  /** 
   * the time when this command will next happen
   */
  protected long time;	

  /**
   * Make a TimedCommand, a Command which we are going to execute
   * at a given time.
   *
   * @param time    the time when the command will get done
   * @param tasker  tasker doing the waiting
   * @param doer    doer to perform the command
   * @param string  description of this command
   */
  public TimedCommand(long time, Tasker tasker,Schedulable doer,
		      String string) {
    super(tasker,doer,string);
    // Absolute time in milliseconds, the same scale delayFromNow computes.
    this.time = time;
  }

  public TimedCommand(Tasker tasker,Schedulable doer,String string) {
    super(tasker,doer,string);
    // Time 0 is already in the past, so once scheduled the doer counts as overdue.
    this.time = 0;
  }

  /**
   * Return the absolute time for this command.
   */
  public long getTime() { return time; }

  /**
   * Set the time for this command and tell the world about the
   * change.  Note that deep inside it is notifying the Scheduler that
   * this object (command) needs to be suitably repositioned in some
   * sort of time wait queue.
   * <p>
   * We only bug the Scheduler when the time really changes.
   *
   * @param time  the new absolute time for this command
   */
  public void setTime(long time) {
    // Only a real change notifies, so setting the same time does not requeue the doer.
    if (this.time != time) {
      this.time = time; 
      notifyExec();
    }
    else { this.time = time; }
  }
  
  /**
   * Tell the pam executive that we 
   * changed our scheduled time from what we used to have.
   */
  private void notifyExec() {
    // The doer must be a Schedulable; both constructors only accept one.
    exec.myScheduleChanged((Schedulable)getDoer());
  }
  
  /**
   * Set the 'wait this long from now before going' time for the command.
   *
   * @param timeSeconds  the number of seconds to sleep for from now
   */
  public void delayFromNow(int timeSeconds) {
    // 1000L keeps the multiply in long, because 3,000,000 seconds would overflow an int. This
    // always notifies, even when the time is unchanged.
    this.time = System.currentTimeMillis() + (1000L * timeSeconds);
    notifyExec();
  }
  
  /**
   * Show us the logging string for the Task.
   *
   * @return  the string "doer.id, task-string @ date-of-execution"
   */
  public String toString() {
    PAMDate date = new PAMDate(time);
    return doer.getId() + ", " + command + " @ " + date.toString();
  }
}
