/*
 * Runs the Jess engine in the background whenever a SyncSemaphore is triggered. Each pass waits
 * for a trigger, sleeps five seconds, clears the semaphore and runs the Rete engine. Each
 * ReteException is reported through the parent agent and the running count is published as its
 * jessErrors property. Once the count passes the threshold, autorun is switched off on the
 * semaphore. An interrupt while waiting or sleeping ends the thread.
 */
package org.mitre.pam.daemon.rules;

import jess.Rete;
import jess.ReteException;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.HasProperties;

class AutoRun extends Thread {
   SyncSemaphore sync;
   Rete rete;
   /**
    * Cumulative count of failed runs, reset to zero only by clearErrorCount.
    */
   int exceptionCount;
   int errorThreshold = 5;
   Agent parent;

   static final String JESS_ERRORS      = "jessErrors";
   static final String ERROR_THRESHOLD  = "errorThreshold";
   static final String USE_AUTORUN      = "useAutoRun";

   AutoRun(SyncSemaphore sync, Rete rete, Agent parent) {
      this.sync = sync;
      this.rete = rete;
      this.parent = parent;
   }

   public void run() {
      for(;;) {
         try {
            // An interrupt, from Infer's disableService, ends the thread.
            sync.waitForTrigger();
         } catch(InterruptedException ie) {
            return;
         }
         try {
            // Triggers raised during this delay are wiped by the clear that follows, so a burst of
            // triggers leads to a single engine run.
            sleep(5000);
         } catch(InterruptedException ie) {
            return;
         }
         try {
            // Clearing before running means a trigger raised while rules are firing leaves the
            // semaphore set and causes another pass.
            sync.clear();
            rete.run();
         } catch(ReteException re) {
            exceptionCount++;
            parent.getReporter().reportException(re);
            ((HasProperties) parent).setProperty(JESS_ERRORS, Integer.toString(exceptionCount));
            // The test is strictly greater, so with the default threshold of 5 the sixth failure
            // turns autorun off.
            if (exceptionCount > errorThreshold) {
               sync.setAutorun(false);
               ((HasProperties) parent).setProperty(JESS_ERRORS, Integer.toString(exceptionCount));
               parent.getReporter().log("error threshold exceeded, stopping autorun");
            }
         }
      }
   }

   int getErrorCount() {
      return exceptionCount;
   }

   void clearErrorCount() {
      exceptionCount = 0;
      ((HasProperties) parent).setProperty(JESS_ERRORS, "0");
   }

   void setErrorThreshold(int threshold) {
      errorThreshold = threshold;
   }
}
