package org.mitre.pam.daemon;

import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.util.alarm.Alarm;
import org.mitre.pdif.eventParser.ValueList;

/**
 * PropertyTimer is a module that sets properties every time an alarm goes off.  
 * Alarms are fired as properties named
 * user_alarm.<<name>> where name is the name of the alarm.  
 * An alarm with several values sets them all as a value list; an alarm
 * with a single value sets it as a plain property.
 * <b>Note</b>
 * The resolution of the alarm will be at most the period (alarm checks) the daemon is 
 * defined with, since alarms are only checked when the daemon task runs.
 */
public class PropertyTimer extends DaemonBase {
  /**
   * OrderedAlarmList maintains a list of valid alarms ordered by
   * time when they should fire.  Each alarm has a unique name.
   * The method insert() takes care to insert in the
   * right order and to discard entries previously stored under the name.
   */
  class OrderedAlarmList {
    /**
     * Kept sorted by ascending time, with at most one alarm per name.
     */
    Vector list = new Vector();

    /**
     * A single pass finds both the insert point and any old alarm with the same name, and stops
     * once both are known. The insert point is just before the first later alarm, so equal times
     * keep arrival order. For example, [a@10, b@20, c@30] plus b@5 gives [b@5, a@10, b@20, c@30],
     * and removing the old b leaves [b@5, a@10, c@30].
     */
    synchronized void insert(PropertyAlarm alarm) {
      int insertAt = list.size();
      PropertyAlarm found = null;
      for ( int pos=0; pos < list.size(); pos++ ) {
        PropertyAlarm existing = (PropertyAlarm) list.elementAt(pos);
          // Interned strings are compared by content, so names match by text. A null name throws
          // NullPointerException.
          if ( alarm.name.intern() == existing.name.intern() ) {
          found = existing;
          if ( insertAt < pos ) {
            // the item of concern is prior to the insert point.
            // everything is now in the right place
            break;
          }
        } /* walking at same place */ else {
          // keep looking for a place to insert
          if ( pos < insertAt ) {
            // we haven't inserted yet
            if ( alarm.time < existing.time ) {
              insertAt = pos;
              if ( found != null ) {
                // we have every thing in sync now
                break;
              }
            }
          }
        }
      }
      // insert it
      list.insertElementAt(alarm,insertAt);
      // and remove dup
      if (found != null ) {
        // PropertyAlarm does not override equals, so this removes the old object by identity and
        // never the one just inserted.
        list.removeElement(found);
      }
    }

    /**
     * remove alarm off of list
     */
    final synchronized void remove( PropertyAlarm alarm ) {
      list.removeElement(alarm);
    }

    /**
     * returns the number of alarms
     */
    final int size() {
      return list.size();
    }

    /** dump the system */
    void dump() {
      for ( Enumeration e = list.elements(); e.hasMoreElements(); ) {
        PropertyAlarm a = (PropertyAlarm) e.nextElement();
        System.out.println(" time="+a.time+" "+a.values);
      }
    }

    /** returns the first alarm on list */
    final PropertyAlarm first() {
      // Throws NoSuchElementException when the list is empty, so callers check size() first.
      return (PropertyAlarm) list.firstElement();
    }

    /** returns an enumeration of the alarms*/
    final Enumeration elements() {
      return list.elements();
    }
  }
  OrderedAlarmList alarms = new OrderedAlarmList();

  /**
   * An alarm is a tuple of name and time, where the name
   * can also be used to modify the properties.
   */
  class PropertyAlarm {
    String name;
    long time;
    Vector values;

    PropertyAlarm(String name, long time, Vector values) {
      this.name = name;
      this.time = time;
      this.values = values;
    }

    PropertyAlarm(String name, long time, String value) {
      this.name = name;
      this.time = time;
      // A single value is wrapped in a one-element vector so that firing and persistence handle
      // every alarm the same way.
      this.values = new Vector(1);
      values.addElement(value);
    }

    public String toString( ) {
      return "PropertyAlarm[name="+name+",time="+time+",values="+values+"]";
    }
  }

  /**
   * The time is absolute epoch milliseconds. An existing alarm with the same name is replaced.
   */
  public void addTimer(String name, long time, Vector values) {
    PropertyAlarm alarm = new PropertyAlarm(name, time, values);
    reporter.debugMsg("add timer: ", alarm, null, null, DEBUG_KEY);
    alarms.insert(alarm);
  }

  private static final String DEBUG_KEY = "PropertyTimer";

  /**
   * Fires every alarm whose time has come, earliest first, and
   * removes it from the alarm list.
   */
  public void doDaemonTask( ) {
    // The time is read once, so alarms that come due while this loop runs wait for the next run.
    long current = System.currentTimeMillis();

    if (Alarm.isDebugKey(DEBUG_KEY)) {
      System.out.println(getId()+": time="+current);
      if (alarms.size() == 0) {
        System.out.println(" no alarms defined");
      } else {
        alarms.dump();
      }
    }

    while (alarms.size() != 0 ) {
      PropertyAlarm alarm = alarms.first();
      // The list is sorted, so the first future alarm means none of the rest are due.
      if (alarm.time > current) {
        return;
      }
      // We're about to fire the alarm, so remove it from the alarm list
      alarms.remove(alarm);
      // and fire!
      reporter.debugMsg(" fire alarm: ", alarm, null, null, DEBUG_KEY);
      // Several values are set as a value list and one value as a plain property. The else branch
      // needs at least one value.
      if (alarm.values.size() > 1) {
        setPropertyValues("user_alarm."+alarm.name, new ValueList(alarm.values));
      } else {
        setProperty("user_alarm."+alarm.name, (String) alarm.values.elementAt(0));
      }
    }
  }

  /**
   * Mirrors getPersistentProduct: id is the name, description is the time in milliseconds, and
   * "alarmfact" holds the values. A description that is not a number throws NumberFormatException.
   */
  public void setPersistentProduct(Product product) {
    if (product instanceof VectorProduct) {
      for ( Enumeration e = (Enumeration) ((VectorProduct) product).getContent(); e.hasMoreElements(); ) {
        BasicProduct bp = (BasicProduct) e.nextElement();
        PropertyAlarm alarm = 
          new PropertyAlarm(bp.getId(), 
                            Long.parseLong(bp.getDescription()),
                            bp.getPropertyValues("alarmfact").getVectorOfElements());
        alarms.insert(alarm);
      }
    }
  }


  public Product getPersistentProduct() {
    VectorProduct container =
      new VectorProduct(getId(), getDescription());
    Enumeration e = alarms.elements();
    while (e.hasMoreElements()) {
      PropertyAlarm alarm = (PropertyAlarm) e.nextElement();
      BasicProduct bp = new BasicProduct(alarm.name, Long.toString(alarm.time));
      ValueList list = new ValueList(alarm.values);
      bp.setPropertyValues("alarmfact", list);
      container.addElement(bp);
    }
    // Returns null rather than an empty container when there are no alarms.
    return (container.size() == 0) ? null : container;
  }
}
