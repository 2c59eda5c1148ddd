package org.mitre.pam.executive;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Properties;
import java.util.Vector;

import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Schedulable;
import org.mitre.pam.interfaces.ScheduledCommand;
import org.mitre.pam.util.BinaryCompare;
import org.mitre.pam.util.SortedHashOnElements;
import org.mitre.pam.util.SortedLink;

/** A scheduler is the clock for the Executive.  There are one or more
 * threads running in the Executive, each with a Scheduler driving it.
 * <p>
 * Each Scheduler is responsible for (a) adding tasks, or work items, to the
 * Executer that it is assigned to, (b) scheduling events that are pending
 * for Agents or TaskDoers, or setting their tasks as runnable later on 
 * when their time comes, and (c) managing the "heartbeat" or pulse of 
 * the Executive, keeping it alive.
 *
 * @see         Executer
 * @see         Executive
 */

public final class Scheduler extends Thread implements BinaryCompare {
  private static final String DEBUG_VERBOSE_TIMING_CHANGE = "traceScheduleChanges";
  private static final String SALIENCE = "salience";
  int exceptionCount;
  ExecCallbacks exec;
  String state = ExecGlobal.STARTING;
  /**
   * Incremented in the constructor, after this object's field initializers have already read it.
   */
  static int executerCount = 0;   // there will be as many Executers as
                                  // there are Schedulers, so count 'em
                                  // when they come along.
  long maxSleepInterval = 2000 + executerCount * 450;
  long sleepInterval = maxSleepInterval;
  Reporter reporter;
  Vector scheduleChangedList = new Vector(50);
  /**
   * Milliseconds past now that findCandidate keeps scanning before it stops.
   */
  int timeWindow = 5000;
  /**
   * Counts adds, removes and batched time changes since the last pulse. Any non-zero count makes
   * the next pulse carry this scheduler's name instead of TICK.
   */
  int updateFlag = 0;
  // This hash table is used to keep track of the items (Agents and
  // TaskDoers) that this Scheduler is "in charge of".  When they
  // want to sleep, they do it through their Scheduler "add"ing
  // themselves to this queue, with their wake up time taken into
  // account by virtue of its being an item in the Sorted hash table.
  SortedHashOnElements doers = new SortedHashOnElements(this);
  String name;
  volatile boolean keepRunning;

  /**
   * Make a new scheduler with a unique name and begin running
   * its thread.
   * <p>
   * It is assumed that this scheduler is the primary scheduler
   * in the executive.  It will be advancing the 'tick' of
   * the executive and thus keep it from dying.
   *
   * @param name   a unique user supplied name for this scheduler
   * @param exec   the callback hook into the Executive
   */
  public Scheduler(String name, ExecCallbacks exec) {
    super(name);
    this.name = name;
    this.exec = exec;
    reporter = exec.getExecAsAgent().getReporter();
    keepRunning = true;
    executerCount++;
    // Started last so run sees every field set; run then polls until the exec leaves STARTING.
    start();
  }

  /**
   * Add a doer to the Scheduler queue so that it can 
   * perform some actions in order.
   *
   * @param item   the Schedulable item to add
   */
  public void add(Schedulable item) {
    reporter.debugMsg(" add: ",item,null,null,DEBUG_VERBOSE_TIMING_CHANGE);
    ScheduledCommand sc = item.getNextScheduleCommand();
    // A doer with no next command is keyed Long.MAX_VALUE, the marker identifyNextPotentialTime
    // stops at.
    addDoerByLong(item,(sc == null) ? Long.MAX_VALUE : sc.getTime());
    updateFlag++;
  }
  
  /**
   * Given a doer already in the table, place it back in the table at the
   * latest possible slot (most tasks have regular, recurring times, but if we
   * put it at the earliest time other similar doers who had previously been
   * scheduled for the same time will be starved).
   *
   * @param item   the Schedulable item to move
   */
  private void moveToTail(Schedulable item) {
    // Long.MAX_VALUE places the doer after every timed entry. It keeps that key until add re-keys
    // it from its next command, as processScheduleChanges does.
    addDoerByLong(item,Long.MAX_VALUE);
    reporter.debugMsg("Moved to tail: ",item,null,null,DEBUG_VERBOSE_TIMING_CHANGE);
  }

  /**
   * This is the companion to the add command that puts the Object
   * into the correct spot in the doers list based on its time.
   *
   * @param Schedulable item  doer to add to list
   * @param long sortOrder    key, e.g. time to order it upon
   */
  private void addDoerByLong(Schedulable item, long sortOrder) {
    doers.put(item, new Long(sortOrder));
  }
  
  /**
   * Remove a doer from the queue.  If it is not in the queue
   * then ignore it.
   *
   * @param item   then item to remove
   */
  public void remove(Schedulable item) {
    reporter.debugMsg(" remove: ",item,null,null,DEBUG_VERBOSE_TIMING_CHANGE);
    doers.remove(item);
    updateFlag++;
  }

  /**
   * Make the current thread this Scheduler - start pumping
   * commands down into the tasker.  Note that if the tasker's state
   * never goes to working, this loop gets rather busy (through those hyperactive
   * Thread.sleep calls).
   */
  public void run() {
    // wait for exec to start up
    while (keepRunning  &&  exec.getState() == ExecGlobal.STARTING) {
      // Startup polls every 5 s, and killThreads is only seen between these sleeps.
      try {
        Thread.sleep(5000);
      } catch (InterruptedException ie) {
        // doesn't matter, we are going to be going awhile yet...
      }
    }
    while (keepRunning  &&  exec.getState() != ExecGlobal.SHUTTING_DOWN) {
      try {
        try {
          setState(ExecGlobal.IDLE);
          if (updateFlag > 0) {
            // Cleared before the update call, so changes made during it count toward the next
            // pulse.
            updateFlag = 0;
            exec.update(null,name);
          }
          else {
            exec.update(null,ExecGlobal.TICK);
          }
          // Sleep based on when the next item comes due.
          long currentTime = System.currentTimeMillis();
          long nextTime = identifyNextPotentialTime();
          sleepInterval = nextTime - currentTime;
          // Due in 700 ms sleeps 700 ms. Already overdue sleeps 100 ms. Nothing pending
          // (Long.MAX_VALUE) or far off sleeps maxSleepInterval. A difference of exactly 0 sleeps
          // 0.
          if (sleepInterval < 0) { sleepInterval = 100; }
          else if (sleepInterval > maxSleepInterval) {
            sleepInterval = maxSleepInterval;
          }
          // An interrupt only ends the sleep early; the pass carries on below.
          Thread.sleep(sleepInterval);
        } catch (InterruptedException ie) {
          // doesn't matter, we are going to be going big time here.
        }
        // If any time change scheduling hints came in while we slept
        // then incorporate them now.
        processScheduleChanges();
          
        // Call whatever is scheduled us now. Note below that we exit if
        // the exec is not in the WORKING state.
        ScheduledCommand nextCommand;
        // scheduleNext moves each chosen doer to the tail. This loop therefore ends once no
        // overdue, permitted doer is left or the exec stops WORKING.
        while (exec.getState() == ExecGlobal.WORKING &&
               (nextCommand = scheduleNext()) != null) {
          setState(ExecGlobal.WORKING);
          try {
            nextCommand.perform();
          }
          catch (Exception exc) {
            // Failures inside perform are reported here and do not count toward the five-exception
            // limit below.
            reporter.reportException(exc);
          }
          
          //---------- reset stuff ---------------
          
          // Before we go off and find the next one to do, we
          // process any time-change scheduling.
          processScheduleChanges();
        }
      }
      catch (Exception all) {
        reporter.reportException(all);
        // The count is never reset, so five failures over the thread's life stop it, whether or
        // not they are consecutive.
        reporter.warning("After 5 exceptions scheduler will turn off, currently at " + Integer.toString(++exceptionCount));
        if (exceptionCount >= 5) {
          reporter.warning("Too many scheduler exceptions, shutting off");
          keepRunning = false;
        }
      }
    }
    // Reached once the loop exits. Replacing the table and clearing the change list drops every
    // doer and pending change held by this scheduler.
    state = ExecGlobal.SHUTTING_DOWN;
    doers = new SortedHashOnElements(this);    // lose old table and create an empty one
    scheduleChangedList.setSize(0);
    reporter.log("Scheduler " + name + " stopped");
  }

  /**
   * Using current time as the target, look in the map
   * to figure out what is the right thing to do.  Note that if
   * there are two or more things that are candidates for this,
   * the choice of which is not determined in any way other than
   * their timestamp.  If ready-to-go tasks differing in importance 
   * need to take precedence here, the use of the salience property
   * is ready to enable this.
   *
   * @return the next command to execute, if any, else null
   */
  private synchronized ScheduledCommand scheduleNext() {
    // Put it at the just about right position
    // Look through hash looking for the right guy
    if (doers.size() <= 0) { return null; } // Don't wind up with null doer val
    Candidate candidate = null;
    Candidate betterCandidate = null;
    long nextTime = 0;
    long currentTime = System.currentTimeMillis();
	// Entries keyed later than this end the scan, and only entries keyed before currentTime can be
	// chosen.
	long timeLimit = currentTime+timeWindow;
    int highestSalience = 0;
    ScheduledCommand nextCommand = null;

    // 1.  Are there any "overdue" items?
    candidate = findCandidate(currentTime, timeLimit);                 
    // Returning null ends the command loop in run until the next pulse.
    if (candidate == null) {
      return null;
    }
    
    // 2.  Use the rest of this scheduler pass to advance the time of
    // the candidate we have chose; "take it off the runnable list,"
    // but don't yet enqueue its execution in the tasker (let some
    // other scheduler thread do that if it wants to).
    reporter.debugMsg("Candidate: ", candidate.command.getDoer(), null, null, DEBUG_VERBOSE_TIMING_CHANGE);
    Schedulable schedulableAgent = (Schedulable)(candidate.command.getDoer());
    // findCandidate already obtained tasking permission for this command. Moving the doer to the
    // tail keeps the next findCandidate call from returning it again.
    moveToTail((Schedulable)schedulableAgent);
    return candidate.command;
  }
  
  /**
   * Look for an agent whose salience, as advertised by its
   * "salience" property, is such that it can beat out the
   * currently active candidate for next to run.
   *
   * @param theCandidate   the current winner with respect to time
   * @param timeLimit      limit (we look dang close, as usual)
   *
   * @return the most salient candidate within the time limit
   */
  private Candidate findHigherSalienceCandidate(Candidate theCandidate,long timeLimit) {
    // Scans in time order up to timeLimit. Only a strictly higher salience displaces the current
    // winner, so on a tie the earlier entry stays.
    int highestSalience = theCandidate.salience;
    Enumeration enumeration = doers.buckets();
    while (enumeration.hasMoreElements()) {
      SortedLink ce = (SortedLink)enumeration.nextElement();
      long time = ((Long)ce.getValue()).longValue();
      // time goes from lowest to highest; if we get past the window stop
      // looking for more candidates
      if (time > timeLimit) { break; }
      Schedulable agent = (Schedulable)ce.getKey();
      int salience = agent.getIntegerProperty("salience",0);
      if (salience > highestSalience) {
        ScheduledCommand command = agent.getNextScheduleCommand();  // head of queue for candidate
        if (command != null  &&
            command.getDoer().getTaskingPermission(command)) {
          // The old candidate's permission is released only after the new doer has granted its
          // own.
          theCandidate.command.getDoer().releaseTaskingPermission(theCandidate.command);
          theCandidate = new Candidate(time,salience,command);
          highestSalience = salience;
        }
      }
    }
    return theCandidate;
  }

  /**
   * Get the time of the first idle, enabled item in the hash table.
   * <p>
   * If there are no such items before the first unscheduled one,
   * then put the scheduler to bed too by returning the largest
   * possible time value it can.
   *
   * @return the time or quite a large number if no time is pending
   */
  private long identifyNextPotentialTime() {
    Enumeration enumeration = doers.buckets();
    while (enumeration.hasMoreElements()) {
      SortedLink ce = (SortedLink)enumeration.nextElement();
      long time = ((Long)ce.getValue()).longValue();
      // Entries are in time order and MAX_VALUE marks doers with nothing scheduled, so nothing
      // after this can be due.
      if (time == Long.MAX_VALUE) {
        return Long.MAX_VALUE;
      }
      Schedulable agent = (Schedulable)ce.getKey();
      // Busy or disabled doers are skipped, so their times do not shorten the sleep.
      if (agent.isIdle()  &&  agent.isEnabled()) {
        return time;
      }
    }
    return Long.MAX_VALUE;
  }

  /**
   * Go through the queue of Schedulable items and find the first
   * one that is enabled, idle, has a next command whose time is
   * already in the past, and grants tasking permission for it.
   *
   * @param currentTime  the current time
   * @param timeLimit    stop looking at items scheduled after this time
   *
   * @return the first available candidate item for immediate execution
   */
  private Candidate findCandidate(long currentTime,long timeLimit) {
    Candidate theCandidate = null;
    Enumeration enumeration = doers.buckets();
    while (enumeration.hasMoreElements()) {
      SortedLink ce = (SortedLink)enumeration.nextElement();
      long time = ((Long)ce.getValue()).longValue();
      // time goes from lowest to highest; if we get past the window stop
      // looking for more candidates
      if (time > timeLimit) { return null; }
      Schedulable agent = (Schedulable)ce.getKey();
      // need to make sure it's idle (can be doing something but currently
      // resting) and enabled
      if (!agent.isEnabled()  ||  !agent.isIdle()) {
        if (!agent.isEnabled()) {
          reporter.debugMsg("agent is not enabled:",agent,null,null,DEBUG_VERBOSE_TIMING_CHANGE);
        }
        if (!agent.isIdle()) {
          reporter.debugMsg("agent is not idle   :",agent,null,null,DEBUG_VERBOSE_TIMING_CHANGE);
        }
      }
      else {
        int salience = agent.getIntegerProperty("salience",0);
        ScheduledCommand command = agent.getNextScheduleCommand();  // head of queue for candidate
        // Strictly earlier than now, so a command due this very millisecond waits a pass.
        // Permission is asked last, so it is requested only from the entry that becomes the
        // candidate.
        if (command != null  &&  time < currentTime  &&
            command.getDoer().getTaskingPermission(command)) {
          theCandidate = new Candidate(time,salience,command);
          // The first match wins. Salience is recorded but not compared here.
          break;
        }
      }
    }
    return theCandidate;
  }

  /**
   * Scheduler does not listen for what the Executive does.
   */
  public void update(Observable o, Object arg) {}

  /**
   * Set the state of this scheduler.
   */
  synchronized void setState(String state) {
    this.state = state;
  }

  /**
   * Find out what state the scheduler is in, which we approximate as 
   * the running state of the Executer that we are driving.
   *
   * @return a string for the current state of the executer
   */
  public synchronized String getSchedulerState() {
    return state;
  }

  /**
   * Fill in lists of what is currently running and what is pending
   * and will run.
   * <p>
   * No old data is erased.
   *
   * @param whatsRunning   list of ids of what is currently running
   * @param whatsHolding   list of the next commands of what is waiting
   */
  public void getQueueLists(Vector whatsRunning, Vector whatsHolding) {
    // Order follows doers.keys(). Idle doers add their next command text (nothing if they have
    // none), and all others add their id. Results are appended to the caller's vectors.
    Enumeration enumeration = doers.keys();
    boolean first = false;
    while (enumeration.hasMoreElements()) {
      Schedulable agent = (Schedulable)enumeration.nextElement();
      if (agent.getState() == ExecGlobal.IDLE) {
        ScheduledCommand cmd = agent.getNextScheduleCommand();
        if (cmd != null) { whatsHolding.addElement(cmd.toString()); }
      }
      else {
        whatsRunning.addElement(agent.getId());
      }
    }
  }

  /**
   * Indicate that the thread's schedule has changed.
   *
   * @param whoChanged   the Schedulable we are to think about
   */
  public synchronized void scheduleChanged(Schedulable whoChanged) {
    // If the doer is already in the list then just ignore it, duplication not a deal
    if (scheduleChangedList.contains(whoChanged)) { return; }
    // Synchronized with processScheduleChanges, so a change queued from another thread waits for
    // the next batch.
    reporter.debugMsg("Time change queued for ",whoChanged,null,null,DEBUG_VERBOSE_TIMING_CHANGE);
    scheduleChangedList.addElement(whoChanged);
  }
   
  /**
   * Incorporate recent time changes into the list.  Note that multiple
   * changes were batched so that we don't have to keep resorting
   * the main 'doers' sorted hash as it is getting read.
   */
  private synchronized void processScheduleChanges() {
    if (scheduleChangedList.size() == 0) { return; }
    // Any batched change makes the next pulse report this scheduler's name, and each add below
    // bumps the count again.
    updateFlag++;
    reporter.debugMsg("Begin batch process of time changes ",null,null,null,DEBUG_VERBOSE_TIMING_CHANGE);
    // Make sure all commands on the queue know about the change (
    // the command may not add itself to the queue yet).
    for (int i = 0; i < scheduleChangedList.size(); i++) {
      Schedulable changer = (Schedulable)scheduleChangedList.elementAt(i);
      changer.getNextScheduleCommand();
    }
    // Now take each one which is changed and move it to its new home.
    while (scheduleChangedList.size() > 0) {
      // Drained from the end, so the last change queued is re-added first and no elements shift.
      int indexToKill = scheduleChangedList.size() - 1;
      Schedulable whoChanged = (Schedulable)scheduleChangedList.elementAt(indexToKill);
      scheduleChangedList.removeElementAt(indexToKill);
      add(whoChanged);
      reporter.debugMsg("Time changed for ",whoChanged.getId(),null,null,DEBUG_VERBOSE_TIMING_CHANGE);
    }
  }
  
  /**
   * Kill all the threads run by this scheduler.
   */
  public void killThreads() {
    // Only sets the flag. run exits at its next loop test, after the current sleep of up to
    // maxSleepInterval, or up to 5 s during startup.
    keepRunning = false;
  }
  
  /**
   * Print an HTML form for editing the schedule described by the
   * given properties.
   *
   *@param out  stream to print to
   *@param substitutionVar props of current values of schedule data
   */
  public static void buildSchedule(PrintStream out, Properties substitutionVar) {  
    String schedtype = substitutionVar.getProperty("schedule");    
    // Without a schedule property nothing is printed.
    if (schedtype == null)
	return;

    String day = new String("");
    String period = new String("0");
    int minute = 0;
    int hour = 0;
    boolean isNone = false;
    boolean isHourly = false;
    boolean isDaily = false;
    boolean isWeekly = false;
    boolean isPeriodic = false;
    boolean isOnce = false;

    if (schedtype.equals("once")) {
	isOnce = true;
      }
    
    else if (schedtype.equals("periodic")) {
      isPeriodic = true;
      period = substitutionVar.getProperty("period");
    }
    else if (schedtype.equals("weekly")) {
      isWeekly = true;
      day = substitutionVar.getProperty("dayOfWeek", "");
      // A missing or non-numeric hour or minute throws NumberFormatException out of this method
      // before any HTML is printed.
      hour = Integer.parseInt(substitutionVar.getProperty("hourOfDay"));
      minute = Integer.parseInt(substitutionVar.getProperty("minuteOfHour"));
    }
    else if (schedtype.equals("daily")) {
      isDaily = true;
      hour = Integer.parseInt(substitutionVar.getProperty("hourOfDay"));
      minute = Integer.parseInt(substitutionVar.getProperty("minuteOfHour"));
    }
    else if (schedtype.equals("hourly")) {
      isHourly = true;
      minute = Integer.parseInt(substitutionVar.getProperty("minuteOfHour"));
    }
    else if (schedtype.equals("none")) {
      isNone = true;
    }
    else {
      // This is not a value we know what to do with, so we 
      // warn about it and leave the settings as default
      Reporter reporter = ExecGlobal.getExec().getExecAsAgent().getReporter();
      // All flags stay false, so no radio button is checked and the selects show hour 0 and minute
      // 00.
      reporter.warning("schedule has an unknown or unsupported value: " + schedtype);
    }
    out.println("<table>");
    out.println("<tr>");
    if (isWeekly)
      out.println("<td><input type=\"radio\" name=\"schedule\" value=\"weekly\" CHECKED>Weekly</td>");
    else
      out.println("<td><input type=\"radio\" name=\"schedule\" value=\"weekly\">Weekly</td>");
    // This cell spans the weekly, daily and hourly rows.
    out.println("<td rowspan=3 align=CENTER>");
    out.println("<table>");
    out.println("<tr><td>Day</td><td>Hour</td><td>Minute</td></tr>");
    out.println("<tr><td><select name=\"dayOfWeek\">");
    // When the schedule is not weekly, a blank option is selected. A weekly day matching none of
    // the names below falls through to Sunday.
    if (!isWeekly)
      out.println("<option selected><option>Sunday<option>Monday<option>Tuesday<option>Wednesday<option>Thursday<option>Friday<option>Saturday</select>");
    else if (day.equals("Monday"))
      out.println("<option>Sunday<option SELECTED>Monday<option>Tuesday<option>Wednesday<option>Thursday<option>Friday<option>Saturday</select>");
    else if (day.equals("Tuesday"))
      out.println("<option>Sunday<option>Monday<option SELECTED>Tuesday<option>Wednesday<option>Thursday<option>Friday<option>Saturday</select>");
    else if (day.equals("Wednesday"))
      out.println("<option>Sunday<option>Monday<option>Tuesday<option SELECTED>Wednesday<option>Thursday<option>Friday<option>Saturday</select>");
    else if (day.equals("Thursday"))
      out.println("<option>Sunday<option>Monday<option>Tuesday<option>Wednesday<option SELECTED>Thursday<option>Friday<option>Saturday</select>");
    else if (day.equals("Friday"))
      out.println("<option>Sunday<option>Monday<option>Tuesday<option>Wednesday<option>Thursday<option SELECTED>Friday<option>Saturday</select>");
    else if (day.equals("Saturday"))
      out.println("<option>Sunday<option>Monday<option>Tuesday<option>Wednesday<option>Thursday<option>Friday<option SELECTED>Saturday</select>");
    else
      out.println("<option SELECTED>Sunday<option>Monday<option>Tuesday<option>Wednesday<option>Thursday<option>Friday<option>Saturday</select>");
    out.print("</td><td><select name=\"hourOfDay\">");
    for (int i=0; i<24; i++) {
      // Only an hour in 0..23 selects an option; any other value leaves none selected.
      if (i == hour) {
        out.print("<option SELECTED>" + i);
      } else {
        out.print("<option>" + i);
      }
    }
    out.println("</select></td>");
    out.print("<td><select name=\"minuteOfHour\">");
    for (int i=0; i<60; i++) {
      // Labels below 10 are zero-padded, e.g. 05, but they are matched against minute as numbers.
      if (i<10) { 
	if (i == minute) {
          out.print("<option SELECTED>0" + i);
        } else {
          out.print("<option>0" + i);
        }
      } else {
        if (i == minute) {
          out.print("<option SELECTED>" + i);
        } else {
          out.print("<option>" + i);
        }
      }
    }
    out.println("</select></td></tr></table>");
    out.println("</td></tr>");
    printScheduleValue(out,"daily","Daily",isDaily);
    out.println("</tr>");
    printScheduleValue(out,"hourly","Hourly",isHourly);
    out.println("</tr>");
    printScheduleValue(out,"periodic","Periodic",isPeriodic);
    // period stays "0" unless the schedule is periodic. A periodic schedule with no period
    // property prints "null".
    out.println("<td><input type=\"text\"  name=\"period\" size=30 value=\"" + escapeHtml(period) + "\"> seconds</td>");
    out.println("</tr>");
    printScheduleValue(out,"once","Once",isOnce);
    out.println("</tr>");
    printScheduleValue(out,"none","None",isNone);
    out.println("</tr></table>");
  }

  // Escape text for use inside an HTML attribute value.
  private static String escapeHtml(String text) {
    // A null value becomes the text "null". For example, 5" & up becomes 5&quot; &amp; up.
    if (text == null)
      return "null";
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }
  
  /**
   * Opens a row and its first cell. The caller adds any further cells and closes the row.
   */
  private static void printScheduleValue(PrintStream out, String schedValue, String schedName, boolean isSet) { 
    out.print("<tr><td><input type=\"radio\" name=\"schedule\" value=\""+ 
	      schedValue);
    if (isSet)
      out.print("\" CHECKED>");
    else
      out.print("\">");
    out.print(schedName + "</td>");
  }

  public boolean isBefore(Object first, Object second)
  {
    // Sorts ascending by the Long value, and equal times are not before each other. Both arguments
    // must be Long.
    return ((Long)first).longValue() < ((Long)second).longValue();
  }

  // ==============================================================
  class Candidate {
    /**
     * A Candidate is built only after its doer has granted tasking permission for command. time is
     * the doers key it was found under.
     */
    long time;
    int salience;
    ScheduledCommand command;
    
    Candidate(long time,int salience, ScheduledCommand command) {
      this.time = time;
      this.salience = salience;
      this.command = command;
    }
  }
}
