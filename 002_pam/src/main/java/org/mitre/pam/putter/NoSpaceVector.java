package org.mitre.pam.putter;

import java.util.Vector;

/**
 * Vector that puts double quotes around string elements containing
 * embedded spaces.
 */
class NoSpaceVector extends Vector {

   public NoSpaceVector( int capacity) {
      super( capacity);
   }

   /**
    * This overloads addElement(Object), so only calls with a String argument type get quoted; "a
    * b" becomes "\"a b\"".
    */
   public void addElement( String element) {
      if ( element.indexOf(' ') >= 0) {
         super.addElement( '\"' + element + '\"');
      }
      else {
         super.addElement( element);
      }
   }
}
