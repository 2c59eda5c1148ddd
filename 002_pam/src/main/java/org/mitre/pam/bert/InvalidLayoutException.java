package org.mitre.pam.bert;

/**
 * This indicates an invalid bert layout.
 */
class InvalidLayoutException extends Exception {
    public InvalidLayoutException(String text) {
        super(text);
    }
}
