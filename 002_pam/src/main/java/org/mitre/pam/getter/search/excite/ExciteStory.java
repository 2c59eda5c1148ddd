package org.mitre.pam.getter.search.excite;

/**
 * Value class to hold a story taken from the Excite site.
 * Sometimes the quick peek story does not have a date.
 */

class ExciteStory {
    /**
     * Filled field by field by the GetNewsTracker parsers; date stays null when the page gives
     * none.
     */
    public String title;

    public String source;

    public String date;

    public String story;

    public String url;

    public ExciteStory() {
    }
}
