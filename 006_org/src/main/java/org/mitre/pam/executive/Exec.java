/*
 * Concrete executive whose no-argument constructor runs the inherited init() immediately after
 * construction.
 */
package org.mitre.pam.executive;

public class Exec extends Exec06 {
  public Exec() {
    init();
  }
}
