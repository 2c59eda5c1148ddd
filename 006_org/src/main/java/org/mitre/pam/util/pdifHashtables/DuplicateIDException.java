/*
 * Checked exception that carries only a message string, passed to Exception.
 */
package org.mitre.pam.util.pdifHashtables;

public class DuplicateIDException extends Exception
{

  public DuplicateIDException(String s)
  {
    super(s);
  }

}
