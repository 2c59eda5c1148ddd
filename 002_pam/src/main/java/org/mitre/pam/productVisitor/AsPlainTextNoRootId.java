/*
 * Variant of AsPlainText that starts with the root id suppressed.
 */
package org.mitre.pam.productVisitor;

public class AsPlainTextNoRootId extends AsPlainText {

  public AsPlainTextNoRootId() {
    this.rootIdSuppress = true;
  }
}
