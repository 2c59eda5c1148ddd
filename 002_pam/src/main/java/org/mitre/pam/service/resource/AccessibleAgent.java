/*
 * Package-level agent view that lets a pool reach each member's rate model, persisted properties
 * and delay controls.
 */
package org.mitre.pam.service.resource;

import org.mitre.pam.interfaces.Agent;

interface AccessibleAgent extends Agent {
    void superSetProperty(String p, String v);

    RateConsumer getModel();

    void poolWasDiscarded();

    void interruptAndRecalculateDelay();

    boolean isInDelay();

    void retractIfNeeded();
}
