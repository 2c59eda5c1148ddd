/*
 * Builds the HTML parser over a raw byte stream and adds static helpers that strip tag markup from
 * text and delete substrings from it.
 */
package org.mitre.pam.getter.search.parse;

import java.io.InputStream;

import org.mitre.pam.interfaces.Reporter;

/**
 * Extends HTMLParser class with a Reporter for the PAM log system.
 * Also allows generating a plain text version of HTML
 */

public class LoggingHTMLParser extends HTMLParser {
    Reporter reporter;

    public LoggingHTMLParser (InputStream s, Reporter reporter) {
        super (new HTMLParserTokenManager (new ASCII_CharStream (new SevenBitFilter (s), 1, 1)));
        this.reporter = reporter;
   }

   // Quick and dirty.  No check of tag validity
   public static String stripHTML (String s) {
        int i = 0;
        int j;
        int lastpos = -1;
        StringBuffer buf = new StringBuffer (256);

        // Copies the text between the previous '>' and the next '<' and skips each tag without
        // adding a space, so "a<b>c" becomes "ac". An unmatched '<' stops the loop, and everything
        // from it on is kept verbatim.
        while ((i = s.indexOf ('<', lastpos+1)) > lastpos) {
            if ((j = s.indexOf ('>', i+1)) > i) {
                if (i-lastpos > 1) buf.append (s.substring (lastpos+1, i));
                lastpos = j;
            } else {
                break;
            }
        }

        if (lastpos+1 < s.length()) buf.append (s.substring (lastpos+1));

        return buf.toString().trim();
   }

   public static String removeString (String inStr, String remStr) {
        int ind = inStr.indexOf (remStr);
        if (ind < 0) {
          return inStr;
        } else {
            int strLen = inStr.length();
            int remLen = remStr.length();
            if (ind == 0) {
              return inStr.substring (remLen);
            } else if (ind + remLen >= strLen) {
              return inStr.substring (0, ind);
            } else {
              return (new StringBuffer (String.valueOf(inStr.substring (0, ind)))).append(inStr.substring (ind + remLen)).toString();
            }
        }
   }


   public static String removeAllStrings (String inStr, String remStr) {
        String before = inStr;
        do {
            String after = removeString (before, remStr);
            // The identity check works because removeString returns its own input object when
            // remStr is absent. Repeated passes also remove matches formed by earlier removals, so
            // removing "ab" from "aabb" ends as "".
            if (before == after) return after;
            before = after;
        } while (before.length() > 0);
        return before;
   }
}
