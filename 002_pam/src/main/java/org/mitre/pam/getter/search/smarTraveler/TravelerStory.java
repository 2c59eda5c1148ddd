package org.mitre.pam.getter.search.smarTraveler;

/**
 * One parsed report entry. date holds the raw page text; TravelerPIM parses it later.
 */
class TravelerStory {
    public String title;
    public String date;
    public String story;
    public String description;			// used as the product description

    // methods for matching the key against a story topic
    public static final int NONE      = 0;		// no filtering
    public static final int EXACT     = 1;		// topic equals key
    public static final int SUBSTRING = 2;      // key is a substring of topic
     
    public TravelerStory() {}
}
