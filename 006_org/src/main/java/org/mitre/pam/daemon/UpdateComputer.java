/*
 * Works out when a schedulable juggler should next be activated and keeps one TimedCommand that
 * calls "activate" on it at that time, moving the command's time instead of replacing it. Setters
 * update a field, mirror it into the memento as a string property, then call needRecompute, which
 * marks the schedule stale and notifies the exec. getNextScheduleCommand recomputes lazily from
 * lastUpdateTime and the memento's "schedule" property. scheduleAt forces a one-off time that
 * getNextScheduleCommand keeps returning untouched until setLastUpdateTime clears the override.
 */
package org.mitre.pam.daemon;

import java.util.Random;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.TimedCommand;
import org.mitre.pam.interfaces.Daemon;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.Juggler;
import org.mitre.pam.interfaces.Memento;
import org.mitre.pam.interfaces.Schedulable;
import org.mitre.pam.interfaces.ScheduleAttributes;
import org.mitre.pam.interfaces.ScheduledCommand;
import org.mitre.pam.util.PAMDate;

public class UpdateComputer {

  /**
   * Target of the "activate" command; also supplies the reporter for warnings and the kind and id
   * checked before notifying the exec.
   */
  Schedulable juggler;
  public long scheduledUpdateTime = 0;
  public long lastUpdateTime = 0;
  /**
   * Seconds between updates; nextTime multiplies it by 1000 to get milliseconds.
   */
  public long period;
  public Memento theMemento;
  /**
   * Created on first need and afterwards only re-timed, so anyone holding it sees later schedule
   * changes.
   */
  public TimedCommand scheduledUpdateCommand;

  public String scheduleType;
  /**
   * Set by needRecompute and cleared only at the end of computeNextSchedTime.
   */
  private boolean recomputeFlag;
  /**
   * Set by scheduleAt and cleared by setLastUpdateTime; while set, the forced time is not
   * recomputed.
   */
  private boolean scheduleNowFlag;
  /**
   * These defaults match the values handleSetUpdateAttributes writes when the memento has none.
   */
  private int minuteOfHour = 3;
  private int hourOfDay = 7;
  private int dayOfWeek = 1;

  /**
   * Shared by all instances and fetched once, by the first constructor to run.
   */
  private static ExecCallbacks exec;
  protected static Random rand = new Random();

  /** Constructor for object that handles schedules for any juggler's memento. */
  public UpdateComputer(Schedulable juggler, Memento theMemento) {
    this.juggler = juggler;
    this.theMemento = theMemento;
    scheduleType = "periodic";

    if (exec == null) exec = ExecGlobal.getExec();
  }

  /**
   * Recomputes scheduledUpdateTime and the command from scheduleType, and publishes the result to
   * the memento.
   */
  private void computeNextSchedTime() {
    if (scheduleType == "none" || scheduleType == "once") {
      if (scheduledUpdateCommand != null) {
        // Push the old command out to Long.MAX_VALUE before dropping it, so a holder of that
        // object does not fire it.
        scheduledUpdateCommand.setTime(Long.MAX_VALUE);
      }
      scheduledUpdateCommand = null;
      scheduledUpdateTime = Long.MAX_VALUE;
      String status = (scheduleType == "none" ? "never" : "already ran once");
      theMemento.setProperty("nextUpdateTime", status);
      theMemento.removeProperty("nextUpdateLong");
    } else {
      scheduledUpdateTime = nextTime(lastUpdateTime);
      // A computed time already in the past, e.g. lastUpdateTime still 0 at startup, is replaced
      // by now plus 5 seconds plus a random part below 5000 ms; a draw of 12345 gives 2345, so now
      // plus 7345 ms.
      if (scheduledUpdateTime < System.currentTimeMillis()) {
        int interval = rand.nextInt();
        if (interval < 0) {
          interval = - interval;
        }
        interval = interval % 5000;
        scheduledUpdateTime = System.currentTimeMillis() + 5000 + interval;
      }
      if (scheduledUpdateCommand == null) {
        scheduledUpdateCommand = new TimedCommand(scheduledUpdateTime,
                                                  null, juggler,
                                                  "activate");
      } else {
        scheduledUpdateCommand.setTime(scheduledUpdateTime);
      }
      theMemento.setProperty("nextUpdateTime",
                             new PAMDate(scheduledUpdateTime).toString());
      theMemento.setProperty("nextUpdateLong",
                             Long.toString(scheduledUpdateTime));
    }
    recomputeFlag = false;
  }

  /**
   * Computes the next run from lastTime using the memento's "schedule" property, not the
   * scheduleType field.
   */
  private long nextTime(long lastTime) {
    String style = theMemento.getProperty("schedule");
    if (style == null) {
      // With no style, e.g. period 86400, the next run is 86,400,000 ms after lastTime.
      return lastTime + 1000 * period;
    } else if (style == "none" || style == "once") {
      return Long.MAX_VALUE;
    } else if (style == "hourly") {
      PAMDate next = new PAMDate(lastTime + (60 * 60 * 1000));
      next.setMinutes(minuteOfHour);
      long delta = next.getTime() - lastTime;
      // Guards against a run too soon after the last: last 10:59 with minute 3 gives 11:03, only 4
      // minutes away (under 300000 ms), so 12:03 is used instead.
      if (delta < 300000) {
        next = new PAMDate(lastTime + (2 * 60 * 60 * 1000));
        next.setMinutes(minuteOfHour);
      }
      return next.getTime();
    } else if (style == "daily" ) {
      PAMDate next = new PAMDate(lastTime + (24 * 60 * 60 * 1000));
      next.setMinutes(minuteOfHour);
      next.setHours(hourOfDay);
      long delta = next.getTime() - lastTime;
      // Same rule for daily runs, with a one-hour minimum gap; too close a result moves to two
      // days after lastTime.
      if (delta < (60 * 60 * 1000)) {
        next = new PAMDate(lastTime + (2 * 24 * 60 * 60 * 1000));
        next.setMinutes(minuteOfHour);
        next.setHours(hourOfDay);
      }
      return next.getTime();
    } else if (style == "weekly" ) {
      // Starts at the day after lastTime and steps a day at a time until the weekday matches, so
      // the result is one to seven days later.
      lastTime = lastTime + (24 * 60 * 60 * 1000);
      PAMDate next = new PAMDate(lastTime);
      next.setMinutes(minuteOfHour);
      next.setHours(hourOfDay);
      while (next.getDay() != dayOfWeek) {
        lastTime =  lastTime + (24 * 60 * 60 * 1000);
        next = new PAMDate(lastTime);
        next.setMinutes(minuteOfHour);
        next.setHours(hourOfDay);
      }
      return next.getTime();
    }
    // Any unrecognised style falls back to the plain period.
    return lastTime + 1000 * period;
  }

  /** Call this whenever the juggler runs, to set time for the update. */
  public void setLastUpdateTime(long when) {
    // A real run ends any forced time set by scheduleAt, letting the normal schedule resume.
    scheduleNowFlag = false;
    lastUpdateTime = when;
    theMemento.setProperty("lastUpdateTime",
                           new PAMDate(when).toString());
    theMemento.setProperty("lastUpdateLong",
                           Long.toString(when));
    needRecompute();
  }

  /** Get the next scheduled update command, a TimedCommand
      to be run at the specified time on the specified juggler
      with the specified method name.
      Recomputes the schedule when needed. */
  public ScheduledCommand getNextScheduleCommand() {
    // While a forced time is pending, return it without recomputing even if settings changed.
    if (scheduleNowFlag) return scheduledUpdateCommand;
    if (recomputeFlag || scheduledUpdateCommand == null) {
      computeNextSchedTime();
    }
    return scheduledUpdateCommand;
  }

  /** Handle setting various update-related attributes.
      Returns false if the attribute is not an update attribute. */
  public boolean handleSetUpdateAttributes(String attr, String value) throws NumberFormatException {
    try {
      // Each schedule choice records its type and fills in only those of hour, minute and day the
      // memento lacks, so stored values survive a change of type.
      if (attr.equalsIgnoreCase("schedule")) {
        if (value.equalsIgnoreCase("none")) {
          setScheduleType("none");
          theMemento.removeProperty("hourOfDay");
          theMemento.removeProperty("minuteOfHour");
          theMemento.removeProperty("dayOfWeek");
          theMemento.removeProperty("period");
        } else if (value.equalsIgnoreCase("hourly")) {
          setScheduleType("hourly");
          String minute = theMemento.getProperty("minuteOfHour");
          if (minute == null || minute.equals("")) {
            setMinute(3);
          }
        } else if (value.equalsIgnoreCase("daily")) {
          setScheduleType("daily");
          String hour = theMemento.getProperty("hourOfDay");
          if (hour == null || hour.equals("")) {
            setHour(7);
          }
          String minute = theMemento.getProperty("minuteOfHour");
          if (minute == null || minute.equals("")) {
            setMinute(3);
          }
        } else if (value.equalsIgnoreCase("weekly")) {
          setScheduleType("weekly");
          String hour = theMemento.getProperty("hourOfDay");
          if (hour == null || hour.equals("")) {
            setHour(7);
          }
          String minute = theMemento.getProperty("minuteOfHour");
          if (minute == null || minute.equals("")) {
            setMinute(3);
          }
          String day = theMemento.getProperty("dayOfWeek");
          if (day == null || day.equals("")) {
            setDay(1);
          }
        } else if (value.equalsIgnoreCase("once")) {
          // scheduleDelayed below overwrites this "soon" with the actual date about 10 seconds
          // ahead.
          theMemento.setProperty("nextUpdateTime", "soon");
          setScheduleType("once");
          theMemento.removeProperty("hourOfDay");
          theMemento.removeProperty("minuteOfHour");
          theMemento.removeProperty("dayOfWeek");
          theMemento.removeProperty("period");
          scheduleDelayed(10000);
        } else {
          // Any value other than the named ones is treated as periodic, defaulting to one day
          // (86400 seconds).
          setScheduleType("periodic");
          String period =
            theMemento.getProperty("period");
          if (period == null || period.equals("")) {
            setPeriod(86400);
          }
        }
      } else if (attr.equalsIgnoreCase("dayOfWeek")) {
        // Names are matched ignoring case; an unknown name leaves dayOfWeek unchanged yet still
        // returns true.
        for (int d = 0; d <= 6; d++) {
          if (value.equalsIgnoreCase(ScheduleAttributes.dayNames[d])) setDay(d);
        }
        return true;
      } else if (attr.equalsIgnoreCase("period")) {
        long newPeriod = Long.parseLong(value);
        setPeriod(newPeriod);
      } else if (attr.equalsIgnoreCase("lastUpdateTime")) {
      } else if (attr.equalsIgnoreCase("nextUpdateTime")) {
      } else if (attr.equalsIgnoreCase("nextUpdateLong")) {
      } else if (attr.equalsIgnoreCase("lastUpdateLong")) {
        // Of the four status attributes only lastUpdateLong is applied, restoring the last run
        // time; the other three are accepted and ignored.
        setLastUpdateTime(Long.parseLong(value));
      } else if (attr.equalsIgnoreCase("hourOfDay")) {
        setHour(Integer.parseInt(value));
      } else if (attr.equalsIgnoreCase("minuteOfHour")) {
        setMinute(Integer.parseInt(value));
      } else {
        return false;
      }
      return true;
    } catch (NumberFormatException e) {
      // Logs the offending pair, then rethrows so the caller still sees the failure.
      juggler.getReporter().warning("bad number format -   attr="+ attr+ ", value="+ value);
      throw e;
    }
  }

  /** Set hourOfDay.
      This is protected to be subclass-only. */
  protected void setHour(int hour) {
    // Out-of-range hours are clamped to 0–23 rather than rejected.
    if (hour > 23) hour = 23;
    if (hour < 0) hour = 0;
    hourOfDay = hour;
    theMemento.setProperty("hourOfDay",
                           Integer.toString(hourOfDay));
    needRecompute();
  }

  /** Set dayOfWeek.
      This is protected to be subclass-only. */
  protected void setDay(int day) {
    // Clamped to 0–6, the index range of ScheduleAttributes.dayNames used below.
    if (day > 6) day = 6;
    if (day < 0) day = 0;
    dayOfWeek = day;
    theMemento.setProperty("dayOfWeek",
                           ScheduleAttributes.dayNames[dayOfWeek]);
    needRecompute();
  }

  /** Set minuteOfHour.
      This is protected to be subclass-only. */
  protected void setMinute(int minute) {
    // Clamped to 0–59.
    if (minute > 59) minute = 59;
    if (minute < 0) minute = 0;
    minuteOfHour = minute;
    theMemento.setProperty("minuteOfHour",
                           Integer.toString(minuteOfHour));
    needRecompute();
  }

  /** Set period.
      This is protected to be subclass-only. */
  protected void setPeriod(long period) {
    this.period = period;
    theMemento.setProperty("period",
                           Long.toString(period));
    needRecompute();
  }

  private void setScheduleType(String scheduleType) {
    this.scheduleType = scheduleType;
    theMemento.setProperty("schedule", 
                           scheduleType);
    needRecompute();
  }

  /** Call this method whenever the schedule changes.
      This gives the Exec notice so it can reschedule its own scheduling. */
  public void needRecompute() {
    // The flag is set even when the exec is not told, so the next getNextScheduleCommand still
    // recomputes.
    recomputeFlag = true;
    // Only a juggler with a kind and id that is a Juggler or Daemon gets the exec notified.
    if (juggler == null || juggler.getKind() == null || juggler.getId() == null) {
      return;
    } else {
      if (juggler instanceof Juggler  ||  juggler instanceof Daemon) {
        exec.myScheduleChanged(juggler);
      }
    }
  }

  /** Make the next aquiring of the product occur very soon. */
  public void scheduleNow() {
    scheduleDelayed(100);
  }

  /** Make the next aquiring of the product occur at time <deltaFromNow> milliseconds from now. */
  public void scheduleDelayed(long deltaFromNowMillis) {
    scheduleAt(System.currentTimeMillis() + deltaFromNowMillis);
  }

  /** Make the next aquiring of the product occur at time <timeMillis> in milliseconds since Jan 1 1970. */
  public void scheduleAt(long timeMillis) {
    // Blocks recomputation until setLastUpdateTime runs, so this exact time stays in effect.
    scheduleNowFlag = true;

    scheduledUpdateTime = timeMillis;

    if (scheduledUpdateCommand == null) {
      scheduledUpdateCommand = new TimedCommand(scheduledUpdateTime,
                                                null, juggler,
                                                "activate");
    } else {
      scheduledUpdateCommand.setTime(scheduledUpdateTime);
    }

    // inform memento and exec of schedule change.
    theMemento.setProperty("nextUpdateTime",
                           new PAMDate(scheduledUpdateTime).toString());
    theMemento.setProperty("nextUpdateLong",
                           Long.toString(scheduledUpdateTime));
    // Notifies the exec under the same conditions as needRecompute, but leaves recomputeFlag
    // alone.
    if (juggler == null || juggler.getKind() == null || juggler.getId() == null) {
      return;
    } else {
      if (juggler instanceof Juggler  ||  juggler instanceof Daemon) {
        exec.myScheduleChanged(juggler);
      }
    }
  }
}
