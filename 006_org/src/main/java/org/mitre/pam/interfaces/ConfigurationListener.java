/*
 * Receives ConfigurationEvents, with one callback for each kind of node or connection change.
 */
package org.mitre.pam.interfaces;

import java.util.EventListener;

public interface ConfigurationListener extends EventListener {
    public void nodeCreated (ConfigurationEvent e);
    public void nodeDeleted (ConfigurationEvent e);
    public void connectionMade (ConfigurationEvent e);
    public void connectionBroken (ConfigurationEvent e);
}
