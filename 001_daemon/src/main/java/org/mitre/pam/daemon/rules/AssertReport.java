/*
 * Implements the Jess function assertReportAgent, which hands its arguments and context straight
 * to the shared AssertAgent's callSpecial with the flag set to true and returns its result.
 */
package org.mitre.pam.daemon.rules;

import jess.Context;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.interfaces.ExecToEditor;

class AssertReport implements Userfunction {
   AssertAgent assertAgent;

   AssertReport(ExecToEditor exec, AssertAgent assertAgent) {
      this.assertAgent = assertAgent;
   }

   public Value call(ValueVector params, Context c) throws ReteException {
      return assertAgent.callSpecial(params, c, true);
   }

   public String name() {return "assertReportAgent";}

}
