package org.mitre.pam.putter;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.mitre.pam.interfaces.AsynchronousAgent;
import org.mitre.pam.interfaces.IDictionary;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.productVisitor.AsFlatDictList;

/**
 * This class 
 * - Maintains when the dictionaries were last sent. 
 * - Makes sure any dictionaries in a product are sent before the product.
 * - Resends any old dictionaries (dict sent time + timeout <= current time)
 * 
 * Assumptions: The subclass is responsible for sending any products that it
 * writes to the output stream.
 */
public abstract class DictionaryBaseDIM extends DIMShell1 implements
    AsynchronousAgent {
  protected static final String DICT_TIMEOUT = "dictTimeout";

  /** 
   * this is the default timeout for dictionaries... 10 minutes.  
   * any dictionary sent will get sent again in this amount of time.
   */
  protected static final int DEFAULT_TIMEOUT = 600;

  /** 
   * the next dictionary should be sent at least
   * 75% of the timeout but less than 100%
   */
  protected static final double DICT_TIMEOUT_PERCENT = .25;

  /**
   * the sendDictionary thread runs continuously sending any old dictionaries
   * every once in a while.
   */
  protected SendDictionaryThread sendDictionary = null;

  /**
   * the map that keeps track of the last time each dictionary was sent.
   */
  protected Hashtable dictionaries = new Hashtable();

  public DictionaryBaseDIM() {
    super();

    setProperty(DICT_TIMEOUT, DEFAULT_TIMEOUT);
    metaIntegerInfo(DICT_TIMEOUT, DEFAULT_TIMEOUT,
        "the max amount of time (in seconds) a dictionary is allowed to age");
  }

  public void startService() {
    // start a thread to send the aging dictionaries
    sendDictionary = new SendDictionaryThread(this, this, reporter);
    sendDictionary.start();
  }

  public void stopService() {
    if (sendDictionary != null) {
      sendDictionary.running = false;
      sendDictionary.interrupt();
      sendDictionary = null;
    }
  }

  public void pauseService() {
  }
  public void resumeService() {
  }

  /**
   * Write out any dictionaries attached to the product, and
   * then send the product itself. The method that actually
   * writes the non-dictionary data must be implemented by a subclass.
   */
  public void putProduct(Product p) {
    // check which dictionaries are associated with the product...
    AsFlatDictList a = new AsFlatDictList();
    a.visit(p);
    Vector v = a.getDictVector();

    for (int index = 0; index < v.size(); index++) {
      IDictionary d = (IDictionary) v.elementAt(index);

      if (! dictionaries.containsKey(d)) {
        // the dictionary isn't in the list, so it hasn't been sent
        // send it now
        sendDictionary(d);
      }
      // it is in the list, so it has been sent at least once... 
      // assume it will be sent again soon...
    }

    // now send the product
    sendObject(p);
  }

  /**
   * Check all the dictionaries we have to see if they need to be re-sent...
   */
  public void sendDictionaries() {
    int dictTimeout = getIntegerProperty(DICT_TIMEOUT, DEFAULT_TIMEOUT);

    Enumeration keys = dictionaries.keys();
    while (keys.hasMoreElements()) {
      IDictionary d = (IDictionary) keys.nextElement();
      Date sent = (Date) dictionaries.get(d);
      Date now = new Date();

      // is this dictionary aging?
      // either we haven't sent it yet, or it's time until the 
      // timeout has expired...
      // if so: then re-send it.
      if ((sent != null)
          && ((now.getTime() - sent.getTime()) < (dictTimeout * 1000))) {
        // nope, it hasn't aged enough yet...
        continue;
      }
      // else, it's time to send this dictionary.
      sendDictionary(d);
    }
  }

  /**
   * Sends out the one dictionary and updates the last time we sent it out.
   * @param d
   */
  public void sendDictionary(IDictionary d) {
    if (d == null) {
      // catch improperly constructed pucks...
      return;
    }
    // write out the guts of the dictionary
    sendObject(d);

    // remember when we sent this puck
    updateDictionaryTime(d);
  }

  /**
   * Sends out the data.
   * @param data
   */
  protected abstract void sendObject(Object data);

  /**
   * This method records when this dictionary was sent, set back from the
   * current time by a random amount between 0 and
   * DICT_TIMEOUT_PERCENT * timeout, to spread out the updates.
   * @param d - the dictionary we're sending
   */
  protected void updateDictionaryTime(IDictionary d) {
    Date now = new Date();
    Random r = new Random(now.getTime());

    int dictTimeout = getIntegerProperty(DICT_TIMEOUT, DEFAULT_TIMEOUT);
    long iterations = (long) (dictTimeout * DICT_TIMEOUT_PERCENT) * 1000;

    // subtract off a random number between 0 and 1/4 the timeout period...
    // so we will re-send the dictionary in 75-100% of the timeout period.
    long offset = iterations + 1;
    while (offset > iterations) {
      // this means i can choose a pseudorandom number from 0 - iterations.
      offset = (Math.abs(r.nextLong()) % offset);
    }

    // pseudo random number between 0 and iterations
    dictionaries.put(d, new Date(now.getTime() - offset));
  }

  /**
   * The length of time to sleep, based on the dictionary we last sent out.
   * the earlier it is, the sooner we should re-send this dictionary, so the
   * shorter the sleep time...
   * @return - the number of milliseconds to sleep (the timeout period max)
   */
  public long nextSleepTime() {
    int dictTimeout = getIntegerProperty(DICT_TIMEOUT, DEFAULT_TIMEOUT);

    if (dictionaries.isEmpty()) {
      return dictTimeout * 1000;
    }
    Enumeration e = dictionaries.elements();
    Date earliestTime = (Date) e.nextElement();

    // find the earliest time in our puck-times vector
    while (e.hasMoreElements()) {
      Date d = (Date) e.nextElement();
      if (d.before(earliestTime)) {
        earliestTime = d;
      }
    }

    // checking to see when we're going to next send out the earliest 
    // puck data.
    Date nextUpdate = new Date(earliestTime.getTime() + (dictTimeout * 1000));

    Date now = new Date();
    long sleepTime = nextUpdate.getTime() - now.getTime();
    return (sleepTime > 0) ? sleepTime : (dictTimeout * 1000);
  }

  /**
   * This thread will run continuously, looking at the dictionaries list, and
   * sending dictionaries as needed.
   */
  public static class SendDictionaryThread extends Thread {
    Reporter reporter;
    DictionaryBaseDIM agent;
    volatile boolean running;

    public SendDictionaryThread(DictionaryBaseDIM owner,
        DictionaryBaseDIM agent, Reporter reporter) {
      running = true;
      this.reporter = reporter;
      this.agent = agent;
    }

    public void run() {
      while (running) {
        try {
          // check which dictionaries need to be re-sent
          agent.sendDictionaries();

          // then determine when to send the next dictionary
          long sleepTime = agent.nextSleepTime();
          
          // and sleep until then
          // when we wake up, we'll send the next dictionary 
          // immediately...
          Thread.sleep(sleepTime);
        } catch (InterruptedException ie) {
          // woken up to stop; the loop condition decides
        } catch (Exception x) {
          reporter.reportException(x);
          try {
            Thread.sleep(agent.nextSleepTime());
          } catch (InterruptedException ie) {
            // woken up to stop; the loop condition decides
          }
        }
      }
    }
  }
}
