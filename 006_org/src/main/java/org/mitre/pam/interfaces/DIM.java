package org.mitre.pam.interfaces;

/** Abstract Base class of all Data Input Modules.
 */
public interface DIM extends Sink, ConnectedAgent {
}
