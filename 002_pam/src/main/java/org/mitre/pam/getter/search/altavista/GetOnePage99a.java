/*
 * Parses result pages in which each hit is an <item> with an anchor, an <ititle> and an
 * <abstract>, reusing the URL building of GetOnePage97.
 */
package org.mitre.pam.getter.search.altavista;

import java.util.Hashtable;

import org.mitre.pam.getter.search.ThreePart;
import org.mitre.pam.getter.search.parse.LoggingHTMLParser;
import org.mitre.pam.getter.search.parse.ParseException;
import org.mitre.pam.interfaces.Reporter;

public class GetOnePage99a extends GetOnePage97 	{
    public GetOnePage99a(Reporter reporter, String id, String urlPart0, String urlPart1) {
	super(reporter, id, urlPart0, urlPart1);
    }
    protected void scan(LoggingHTMLParser parser) throws ParseException {
	// At most ten items are read. A missing item or anchor ends the scan quietly, while a missing
	// HREF, <ititle> or title text logs a warning under DEBUG_KEY and ends it. Hits already added
	// are kept.
	for (int i = 1; i <= 10; i++) {
	    if (!parser.SkipToAfterTag("<item>")) return;
	    if (!parser.SkipToOpenTag(4)) return; // anchor tag type
	    Hashtable params = parser.ProcessParameters();
	    String str = (String)params.get("HREF");
	    if (str == null || str.length() == 0) {
		reporter.debugMsg("WARNING: missing value for HREF tag", null, null, null, DEBUG_KEY);
		return;
	    }
	    if (!parser.SkipToAfterTag("<ititle>")) {
		reporter.debugMsg("WARNING: <ititle> tag not found in input", null, null, null, DEBUG_KEY);
		return;
	    }
	    String tag = parser.GetUntilNextTag();
	    if (tag == null || tag.length() == 0) {
		reporter.debugMsg("WARNING: missing value for <ititle> tag", null, null, null, DEBUG_KEY);
		return;
	    }
	    tag = LoggingHTMLParser.stripHTML(tag);
	    if (!parser.SkipToAfterTag("<abstract>")) {
		reporter.debugMsg("WARNING: <abstract> tag not found in input", null, null, null, DEBUG_KEY);
		return;
	    }
	    // An empty or absent abstract text does not end the scan; the hit gets "no description"
	    // instead.
	    String abstr = parser.GetUntilTag("</abstract>");
	    if (abstr == null || abstr.length() == 0) 
		abstr = "no description";
	    else {
		abstr = LoggingHTMLParser.removeAllStrings(abstr, "&nbsp;");
		abstr = LoggingHTMLParser.stripHTML(abstr);
	    }

            // The hit is built only after all its parts are read, so an item cut short never
            // leaves a partial entry in results.
            ThreePart s = new ThreePart(); // add it to the group
            s.url = str;
            s.id = tag;
            s.description = abstr;
	    reporter.debugMsg("Results:", s.id, s.url, s.description, DEBUG_KEY);
            results.addElement(s);
	}
    }
}
