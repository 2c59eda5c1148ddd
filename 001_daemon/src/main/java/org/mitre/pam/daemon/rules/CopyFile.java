/*
 * Implements the Jess function copyFile with arguments source, destination and an optional minimum
 * size. It refuses a missing source or one no longer than the minimum. If the destination exists,
 * it is first renamed with a trailing tilde. The copy is then done with FileRef.copyFile. The
 * result is TRUE on success, and FALSE after a warning or a reported IOException.
 */
package org.mitre.pam.daemon.rules;

import java.io.File;
import java.io.IOException;

import jess.Context;
import jess.Funcall;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.store.FileRef;

class CopyFile implements Userfunction {
   protected Reporter reporter;

   CopyFile(Reporter reporter) {
      this.reporter = reporter;
   }

   public String name() {return "copyFile";}

   public Value call(ValueVector params, Context c) throws ReteException {
      // Position 0 is the function name, so both a source and a destination are required.
      if (params.size() < 3) return Funcall.FALSE();
      File source = new File(params.get(1).stringValue());
      // With the default of 0, an empty source file is refused; an unparsable fourth argument also
      // leaves the minimum at 0.
      long minSize = 0;
      if (params.size() == 4) {
         try {
            minSize = Long.parseLong(params.get(3).stringValue());
         } catch(NumberFormatException nfe) {
         }
      }
      if (!source.exists()) {
         reporter.warning("Cannot copy: file " + source + " does not exist");
         return Funcall.FALSE();
      } else if (source.length() <= minSize) {
         reporter.warning("Cannot copy: file " + source + " has short length " + source.length());
         return Funcall.FALSE();
      }
      String destName = params.get(2).stringValue();
      File dest = new File(destName);
      // A destination name ending in the separator is treated as a directory and is not renamed.
      if (dest.exists() && !destName.endsWith(File.separator)) {
         // backup existing destination
         dest.renameTo(new File(destName + '~'));
      }
      try {
         FileRef.copyFile(source, dest);
         return Funcall.TRUE();
      } catch(IOException ioe) {
         reporter.reportException(ioe);
         return Funcall.FALSE();
      }
   }
}
