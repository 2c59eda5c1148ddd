package org.mitre.pam.interfaces;

/** Marker interface for PAM plugins.
*/
public interface IPamPlugin {
}
