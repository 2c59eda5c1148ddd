/*
 * A plain linked-list node with two int fields, a Token reference and a link to the next node.
 */
package org.mitre.pam.monitor.ssi;

final class JJSimpleSSICalls {
    int arg;
    int gen;
    Token first;
    JJSimpleSSICalls next;
}
