/*
 * Parses numbered result pages whose description follows a token of type 19, reusing the URL
 * building of GetOnePage97.
 */
package org.mitre.pam.getter.search.altavista;

import java.util.Hashtable;

import org.mitre.pam.getter.search.ThreePart;
import org.mitre.pam.getter.search.parse.LoggingHTMLParser;
import org.mitre.pam.getter.search.parse.ParseException;
import org.mitre.pam.interfaces.Reporter;

public class GetOnePage99 extends GetOnePage97 {
    public GetOnePage99(Reporter reporter, String id, String urlPart0, String urlPart1) {
	super(reporter, id, urlPart0, urlPart1);
    }

 

    /**
     * Takes up to ten hits, "1." through "10.". The scan stops, keeping earlier hits, at the first
     * missing marker, anchor, HREF, anchor text or description. Unlike GetOnePage98, all HTML is
     * stripped from the id, and a false result from either skip call ends the scan.
     */
    protected void scan(LoggingHTMLParser parser) throws ParseException {
	for (int i = 1; i <= 10; i++) {
	    ThreePart s = new ThreePart();

	    if (!parser.SkipToAfterString(i + ".")) return;
	    if (!parser.SkipToOpenTag(4)) return; // anchor tag type

	    Hashtable params = parser.ProcessParameters();
	    s.url = (String)params.get("HREF");                     
	    if (s.url == null) return;

	    parser.SkipToEndOfTag();
	    s.id = parser.GetUntilTag("</a>");
	    if (s.id == null) return;
	    s.id = LoggingHTMLParser.stripHTML(s.id);

	    parser.SkipToAfterToken(19);
	    s.description = parser.GetUntilOpenTagOfType(14);
	    if (s.description == null) return;
	    s.description = LoggingHTMLParser.removeAllStrings(s.description, "&nbsp;");
	    s.description = LoggingHTMLParser.stripHTML(s.description);
	    results.addElement(s);
	}
    }	
}
