/*
 * Alternate entry point that forwards the command line unchanged to IPAM.main.
 */
package org.mitre.pam;

public class PAM {

    public static void main(String[] args) {
        IPAM.main(args);
    }
}
