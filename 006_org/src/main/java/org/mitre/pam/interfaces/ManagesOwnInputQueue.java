package org.mitre.pam.interfaces;

/** Implement this interface if your agent manages its own input queue.
*/
public interface ManagesOwnInputQueue extends ConnectedAgent {
}
