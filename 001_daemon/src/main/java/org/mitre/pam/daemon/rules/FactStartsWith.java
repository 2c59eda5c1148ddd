/*
 * Implements the Jess function factStartsWith, which finds the first template fact of the given
 * type whose leading slots equal the given values, and returns that fact's id. Facts with extra
 * trailing slots still match, and FALSE means no fact qualified.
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

class FactStartsWith implements Userfunction {

   Rete rete;

   public FactStartsWith(Rete rete) {
      this.rete = rete;
   }

   public String name() {return "factStartsWith";}

   /** Find a fact. */
   public Value call(ValueVector params, Context c) throws ReteException {
      if (params.size() < 2) return Funcall.FALSE();
      // Raw facts hold the head at 0, the descriptor at 1, the id at 2 and slots from 3, while
      // params holds the name at 0, the type at 1 and values from 2. Parameter i-1 therefore lines
      // up with fact entry i. For example, (factStartsWith foo a b) gives 5 here and needs at
      // least five fact entries.
      int numArgs = params.size() + 1;
      Value typeArg = params.get(1);
      Enumeration el = rete.listFacts();
      while (el.hasMoreElements()) {
         ValueVector factElement = (ValueVector)el.nextElement();
         // Longer facts are allowed, which is what makes this a prefix match.
         if (numArgs > factElement.size() || !typeArg.equals(factElement.get(0))) continue;
         Value v = factElement.get(1);
         // only facts whose descriptor marks them as template facts
         if (v.type() != 1024 || v.descriptorValue() != 128) continue;
         // compare rest of parameters
         int i = 3;
         for (i = 3; i < numArgs; i++) {
            if (!params.get(i - 1).equals(factElement.get(i))) break;
         }
         // i reaches numArgs only if no slot mismatched; with no values given, the first template
         // fact of the type matches.
         if (i >= numArgs) return new Value(factElement.get(2).factIDValue(), 16);
      }
      return Funcall.FALSE();
   }
}
