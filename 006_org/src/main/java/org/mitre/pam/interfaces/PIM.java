package org.mitre.pam.interfaces;

/** Abstract Base class for Data Output Modules
 */
public interface PIM extends Source, ConnectedAgent {    
}
