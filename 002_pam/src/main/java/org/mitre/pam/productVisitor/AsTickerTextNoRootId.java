/*
 * Variant of AsTickerText that starts with the root id and its leading bar suppressed.
 */
package org.mitre.pam.productVisitor;


public class AsTickerTextNoRootId extends AsTickerText {

  public AsTickerTextNoRootId() {
    this.rootIdSuppress = true;
  }
}
