/*
 * Implements the Jess function dump-facts, which writes every fact in the engine to the named
 * file. Each fact goes on its own line as "f-", its id and its text, and a closing line gives the
 * total count. It returns TRUE when the whole list is written. An IOException is reported through
 * the executive's own reporter and gives FALSE.
 */
package org.mitre.pam.daemon.rules;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import jess.Context;
import jess.Fact;
import jess.Funcall;
import jess.Rete;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.ExecCallbacks;

class DumpFacts implements Userfunction {

   protected Rete rete;

   DumpFacts(Rete rete) {
      this.rete = rete;
   }

   /**
    * Dump facts to named file. 
    */
   public String name() {return "dump-facts";}

   public Value call(ValueVector params, Context c) throws ReteException {
      if (params.size() < 2) return Funcall.FALSE();
      String fileName = params.get(1).stringValue();
      File file = new File(fileName);
      PrintWriter out = null;
      try {
         // FileWriter without append mode truncates any existing file, so each dump replaces the
         // previous one.
         out = new PrintWriter(new FileWriter(file));
         int i = 0;
         Enumeration e = rete.listFacts();
         while (e.hasMoreElements()) {
            ValueVector f = (ValueVector)e.nextElement();
            // Slot 2 of the raw fact vector holds the fact id, while the Fact wrapper supplies the
            // printable text.
            Fact fact = new Fact(f, rete);
            out.print("f-");
            out.print(f.get(2).factIDValue() + "   ");
            out.println(fact.toString());
            ++i;
         }
         out.println("For a total of " + i + " facts.");
         return Funcall.TRUE();
      } catch(IOException ioe) {
         ((ExecCallbacks) ExecGlobal.getExec()).getExecAsAgent().getReporter().reportException(ioe);
         return Funcall.FALSE();
      } finally {
         // Runs on both return paths and after a failure; out stays null if opening the file
         // failed.
         if (out != null) out.close();
      }
   }
}
