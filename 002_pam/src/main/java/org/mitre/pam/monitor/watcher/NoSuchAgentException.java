/*
 * Checked exception thrown when an agent has no node in the island searched.
 */
package org.mitre.pam.monitor.watcher;

public class NoSuchAgentException  extends Exception {

}
