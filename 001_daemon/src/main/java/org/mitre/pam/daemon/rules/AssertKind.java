/*
 * Implements the Jess function assertAgentOfKind, which takes an agent kind, records it with the
 * shared AssertAgent as an acceptable kind, and asserts every active agent of that kind into the
 * rule engine. Matching agents are collected by scanning the executive's active modules in four
 * categories. The recorded kinds live in AssertAgent's acceptableKinds, and reset replays every
 * one of them so the same agents are asserted again after the engine is reset.
 */
package org.mitre.pam.daemon.rules;

import java.util.Enumeration;
import java.util.Vector;

import jess.Context;
import jess.Funcall;
import jess.Resetable;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.Identifiable;

class AssertKind implements Userfunction, Resetable {
   private static final String m_name = "assertAgentOfKind";
   ExecToEditor exec;
   AssertAgent assertAgent;

   /// uses Global ExecToEditor
   AssertKind(AssertAgent assertAgent) {
      this.assertAgent = assertAgent;
      exec = ExecGlobal.getExec();
   }

   public Value call(ValueVector params, Context c) throws ReteException{
      // Position 0 of the Jess argument vector holds the function name, so at least one real
      // argument, the kind, is required.
      if (params.size() < 2) return Funcall.FALSE();
      String kind = params.get(1).stringValue();
      if (kind == null) return Funcall.FALSE();
      // The kind is recorded before asserting so that a later reset re-asserts agents of this kind
      // as well.
      assertAgent.addAcceptableKind(kind);
      addKind(kind,c);
      return Funcall.TRUE();
   }

   private int addKind(String kind, Context c) throws ReteException{
      Vector assertList = buildAssertList(kind);
      for (int i = 0, n = assertList.size(); i < n; i++) {
         Agent agent = (Agent)(assertList.elementAt(i));
         assertAgent.assertOneAgent(agent,c);
      }
      // Returns how many agents were asserted; zero when no active agent has the kind.
      return assertList.size();
   }

   private int addKindOnReset(String kind) throws ReteException{
      Vector assertList = buildAssertList(kind);
      for (int i = 0, n = assertList.size(); i < n; i++) {
         Agent agent = (Agent)(assertList.elementAt(i));
         // Reset supplies no Context, so the boolean-flag form of assertOneAgent is called with
         // false instead.
         assertAgent.assertOneAgent(agent,false);
      }
      return assertList.size();
   }

   public String name() {return m_name;}

   protected Vector buildAssertList(String kind) {
      Vector assertList = new Vector();
      // active modules of each agent category, searched in this order
      Enumeration[] enums = { ((ExecToMonitor) exec).getListOfActiveModules(2),
                              ((ExecToMonitor) exec).getListOfActiveModules(1),
                              ((ExecToMonitor) exec).getListOfActiveModules(3),
                              ((ExecToMonitor) exec).getListOfActiveModules(0) };
      // Agents are appended in category order 2, 1, 3, 0, which fixes the order in which they are
      // asserted.
      for (int j = 0; j < enums.length; j++) {
         Enumeration e = enums[j];
         while (e.hasMoreElements()) {
            Agent agent = (Agent)(e.nextElement());
            // The kind must match exactly, since equals is case-sensitive.
            if (((Identifiable) agent).getKind().equals(kind)) assertList.addElement(agent);
         } //end while agents of kind left
      } //end loop agent types
      return assertList;
   } //end buildAssertList

   /**
    * Walks every kind ever accepted through call and asserts the currently active agents of each.
    */
   public void reset() throws ReteException{
      Enumeration e = assertAgent.acceptableKinds.elements();
      while (e.hasMoreElements()) {
         String kind = (String)e.nextElement();
         addKindOnReset(kind);
      }
   }

}
