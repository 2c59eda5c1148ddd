/*
 * Builds the search URL from the words and start date, and parses result pages laid out as
 * definition lists; the 98, 99 and 99a getters extend this class, reuse its URL building and
 * replace only scan.
 */
package org.mitre.pam.getter.search.altavista;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.getter.search.ThreePart;
import org.mitre.pam.getter.search.parse.LoggingHTMLParser;
import org.mitre.pam.getter.search.parse.ParseException;
import org.mitre.pam.interfaces.Reporter;

public class GetOnePage97 extends GetOnePageBase 	{
    public GetOnePage97(Reporter reporter, String id, String urlPart0, String urlPart1) {
	super(reporter, id, urlPart0, urlPart1);
    }

    /**
     * Each <dt> starts one hit. The anchor's HREF becomes the URL, and the anchor text without
     * strong and bold tags becomes the id. The text from <dd> to <br>, with &nbsp; removed,
     * becomes the description. Scanning ends when no further <dt> is found.
     */
    protected void scan(LoggingHTMLParser parser) throws ParseException {
	while (parser.SkipToAfterTag("<dt>")) {
	    ThreePart s = new ThreePart();
	    parser.SkipToOpenTag(4); // anchor tag type
	    Hashtable params = parser.ProcessParameters();
	    s.url = (String)params.get("HREF");                     
	    parser.SkipToEndOfTag();
	    s.id = parser.GetUntilTag("</a>");
	    s.id = LoggingHTMLParser.removeString(s.id, "<strong>");
	    s.id = LoggingHTMLParser.removeString(s.id, "</strong>");
	    s.id = LoggingHTMLParser.removeString(s.id, "</b>"); // sic
	    
	    parser.SkipToAfterTag("<dd>");
	    s.description = parser.GetUntilTag("<br>");
	    s.description = LoggingHTMLParser.removeAllStrings(s.description, "&nbsp;");
	    results.addElement(s);
	}
    }

    // use to get from web
    protected String makeUrlString(java.util.Vector keywords, java.util.Vector excludedKeywords, java.util.Date startDate) {
	// Null means no query; getNow then returns without fetching and leaves the results empty.
	if (keywords == null || keywords.size() == 0) 
	    return null;

	StringBuffer queryString = new StringBuffer(80);
	queryString.append(urlPart0).append(urlPart1);

	// Required words are joined into an AND query, and each excluded word adds an AND (NOT ...)
	// clause, with %28 and %29 as the encoded parentheses. The required words are then repeated
	// after &r=, separated by +. For word1 and "new york" excluding x this gives
	// &q=word1+AND+%22new+york%22+AND+%28NOT+x%29&r=word1+%22new+york%22.
	boolean added = false;
	for (Enumeration e = keywords.elements(); e.hasMoreElements(); ) {
	    String aWord = (String)e.nextElement();
	    if (aWord == null || aWord.length() <= 0) continue;
	    if (!added) {
		queryString.append("&q=");
		added = true;
	    }
	    else {
		queryString.append("+AND+");
	    }
	    addQuotedWord(queryString, aWord);
	}
	// Every required word was null or empty.
	if (!added) return null;

	if (excludedKeywords != null) {
	    for (Enumeration e = excludedKeywords.elements(); e.hasMoreElements(); ) {
		String aWord = (String)e.nextElement();
		if (aWord == null || aWord.length() <= 0) continue;
		queryString.append("+AND+%28NOT+");
		addQuotedWord(queryString, aWord);
		queryString.append("%29"); // is a close ")"
	    }
	}

	added = false;
	for (Enumeration e = keywords.elements(); e.hasMoreElements(); ) {
	    String aWord = (String)e.nextElement();
	    if (aWord == null || aWord.length() <= 0) continue;

	    if (!added) {
		queryString.append("&r=");
		added = true;
	    }
	    else {
		queryString.append('+');
	    }
	    addQuotedWord(queryString, aWord);
	}
	
	// getDate is the day of the month, getMonth is zero-based and indexes monthName, and getYear
	// counts from 1900. 5 March 1999 gives &d0=5%2FMar%2F1999, where %2F is an encoded slash.
	queryString.append("&d0=");
	queryString.append(startDate.getDate());
	queryString.append("%2F");
	queryString.append(monthName[startDate.getMonth()]);
	queryString.append("%2F");
	queryString.append(1900 + startDate.getYear());

	return queryString.toString();
    }
}
