/*
 * Abstract base for page readers. A subclass's getNow fetches and parses the page at
 * travelerURLString and fills the shared stories vector and title, which callers read afterwards
 * through the getters. setShortLabels must be called before getNow to change how section titles
 * are written.
 */
package org.mitre.pam.getter.search.smarTraveler;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.getter.search.parse.ParseException;
import org.mitre.pam.interfaces.Reporter;

public abstract class GetTraveler {
    protected Reporter reporter;
    protected String travelerURLString;
    /**
     * The capacity is only a hint, and getStories hands out this same vector rather than a copy.
     */
    protected Vector stories = new Vector(2);
    protected String title = "";
    protected boolean useShortSectionLabels = false;


    public GetTraveler (Reporter reporter, String urlString) {
        this.reporter = reporter;

    	// A null URL becomes "", which new URL later rejects as malformed. Only file: URLs lose a
    	// query after '?', and other schemes keep it.
    	if (urlString == null)
    		this.travelerURLString = "";
    	else {
            // chop off '?' in case someone tests with url with java.net.URL
            if (urlString.startsWith ("file:")) {
        	int ind = urlString.indexOf ('?');
                if (ind > 0) urlString = urlString.substring (0, ind);
            }
    	    this.travelerURLString = urlString;
    	}
    }

    public abstract void getNow () throws IOException, ParseException;

    
    public Vector getStories () {
        return stories;
    }


    public String getTitle () {
        return title;
    }


    public void setShortLabels (boolean useShortSectionLabels) {
        this.useShortSectionLabels = useShortSectionLabels;
    }


    // North->N, South->S, East->E, West->W
    // and->',', between->btwn
    // other words unchanged.
    //
    protected static String abbreviateRoute (String sectionTitle) {
        // Tokens are split on single spaces and matched case-sensitively, and direction letters
        // and commas attach to the previous word. So "Route 1 North between A and B" becomes
        // "Route 1N btwn A, B".
        StringBuffer buf = new StringBuffer();

        StringTokenizer st = new StringTokenizer (sectionTitle, " ");
        while (st.hasMoreElements()) {
            String s = (String) st.nextElement();
            if (s.equals ("North")) {
                buf.append ('N');
            } else if (s.equals ("South")) {
                buf.append ('S');
            } else if (s.equals ("East")) {
                buf.append ('E');
            } else if (s.equals ("West")) {
                buf.append ('W');
            } else if (s.equals ("and")) {
                buf.append (',');
            } else {
                if (s.equals ("between")) {
                    s = "btwn";
                }
                if (buf.length() != 0) buf.append (' ');
                buf.append (s);
            }
        }
        return buf.toString();
    }
}
