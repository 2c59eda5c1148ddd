/*
 * Parses result pages in which each hit follows its number, such as "1.", reusing the URL building
 * of GetOnePage97.
 */
package org.mitre.pam.getter.search.altavista;

import java.util.Hashtable;

import org.mitre.pam.getter.search.ThreePart;
import org.mitre.pam.getter.search.parse.LoggingHTMLParser;
import org.mitre.pam.getter.search.parse.ParseException;
import org.mitre.pam.interfaces.Reporter;

public class GetOnePage98 extends GetOnePage97 {
    public GetOnePage98(Reporter reporter, String id, String urlPart0, String urlPart1) {
	super(reporter, id, urlPart0, urlPart1);
    }

 

    /**
     * Looks for the markers "1." through "9.". For each one, the next anchor's HREF is the URL and
     * its text without strong or bold tags is the id. The text between the next close tag and the
     * next open tag of type 27 is the description. A missing URL, id or description stops the
     * scan, keeping the hits found before it.
     */
    protected void scan(LoggingHTMLParser parser) throws ParseException {
	for (int i = 1; i < 10; i++) {
	    ThreePart s = new ThreePart();

	    parser.SkipToAfterString(i + ".");
	    parser.SkipToOpenTag(4); // anchor tag type
	    Hashtable params = parser.ProcessParameters();
	    s.url = (String)params.get("HREF");                     
	    if (s.url == null) return;
	    parser.SkipToEndOfTag();
	    s.id = parser.GetUntilTag("</a>");
	    if (s.id == null) return;

	    s.id = LoggingHTMLParser.removeString(s.id, "<strong>");
	    s.id = LoggingHTMLParser.removeString(s.id, "</strong>");
	    s.id = LoggingHTMLParser.removeString(s.id, "</b>"); // sic
	    s.id = LoggingHTMLParser.removeString(s.id, "<b>"); // sic


	    parser.SkipToAfterCloseTag(27);
	    s.description = parser.GetUntilOpenTagOfType(27);
	    if (s.description == null) return;
	    s.description = LoggingHTMLParser.removeAllStrings(s.description, "&nbsp;");
	    s.description = LoggingHTMLParser.stripHTML(s.description);
	    results.addElement(s);
	}
    }

}
