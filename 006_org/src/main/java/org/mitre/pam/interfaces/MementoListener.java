/*
 * Receives MementoEvents when a Memento's properties change.
 */
package org.mitre.pam.interfaces;

public interface MementoListener {
    public void propertyChange(MementoEvent me);
}
