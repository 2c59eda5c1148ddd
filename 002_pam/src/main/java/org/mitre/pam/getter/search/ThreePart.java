package org.mitre.pam.getter.search;

/* Hold article id, description, and URL. */

public class ThreePart {
    /**
     * Each field starts empty rather than null, but a scanner may still store null into url or id.
     */
    public String id = "", description = "", url = "";
}
