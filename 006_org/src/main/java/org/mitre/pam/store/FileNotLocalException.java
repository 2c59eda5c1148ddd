package org.mitre.pam.store;

import java.io.File;
import java.io.IOException;

/**
 * FileNotLocalException is thrown when a file is not within local reach.
 */
public class FileNotLocalException extends IOException {
  /**
   * The message carries the absolute path, so the log shows which file was rejected.
   */
  public FileNotLocalException(File f) {
    super("File "+f.getAbsolutePath()+
        " is not within local reach");
  }  
}
