/*
 * Minimal text-output target, with print, println and flush, through which
 * BackWebSubscriber.makeOutput writes its HTML.
 */
package org.mitre.pam.daemon;

import java.io.IOException;

public interface HasPrintLine {
        public void println(String line) throws IOException;
        public void print(String line) throws IOException;
        public void flush() throws IOException;
}
