/*
 * Callback that receives an SMTPevent describing one saved incoming message.
 */
package org.mitre.pam.util.smtpIn;

public interface SMTPlistener {
    public abstract void SMTPmailEvent(SMTPevent smtpevent);
}
