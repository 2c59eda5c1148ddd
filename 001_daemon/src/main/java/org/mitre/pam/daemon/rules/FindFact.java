/*
 * Implements the Jess function findFact, which finds the first template fact of the given type
 * whose slots exactly equal the given values, in number and in order, and returns that fact's id.
 * If no fact qualifies, it returns FALSE.
 */
package org.mitre.pam.daemon.rules;

import java.util.Enumeration;

import jess.Context;
import jess.Funcall;
import jess.Rete;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

class FindFact implements Userfunction {

   Rete rete;

   FindFact(Rete rete) {
      this.rete = rete;
   }

   public String name() {return "findFact";}

   /** Find a fact. */
   public Value call(ValueVector params, Context c) throws ReteException {
      if (params.size() < 2) return Funcall.FALSE();
      // Aligns parameter i-1 with fact entry i, because fact slots start at 3 and argument values
      // start at 2. For example, (findFact foo a) gives 4 here.
      int numArgs = params.size() + 1;
      Value typeArg = params.get(1);
      Enumeration el = rete.listFacts();
      while (el.hasMoreElements()) {
         ValueVector factElement = (ValueVector) el.nextElement();
         // The size must match exactly, so a fact with more slots than the values given is
         // skipped.
         if (numArgs != factElement.size() || !typeArg.equals(factElement.get(0))) continue;
         Value v = factElement.get(1);
         // only facts whose descriptor marks them as template facts
         if (v.type() != 1024 || v.descriptorValue() != 128) continue;
         // compare rest of parameters
         int i = 3;
         for (i = 3; i < numArgs; i++) {
            if (!params.get(i - 1).equals(factElement.get(i))) break;
         }
         // Reached with i equal to numArgs only when every slot matched.
         if (i >= numArgs) return new Value(factElement.get(2).factIDValue(), 16);
      }
      return Funcall.FALSE();
   }

}
