/*
 * Fetches one result page for a keyword query and hands it to a subclass parser, which fills a
 * shared list of id/description/URL triples. Subclasses supply makeUrlString to build the request
 * and scan to read the page. Callers run getNow, then read getResults and getLastQuery from the
 * same instance.
 */
package org.mitre.pam.getter.search.altavista;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

import org.mitre.pam.getter.search.parse.LoggingHTMLParser;
import org.mitre.pam.getter.search.parse.ParseException;
import org.mitre.pam.interfaces.Reporter;

public abstract class GetOnePageBase {
    /**
     * Indexed by Date.getMonth, which runs from 0 to 11.
     */
    public static final String[] monthName = new String[] 
	{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    // values to be derived from meta attributes
    protected String urlPart0, urlPart1;


    /**
     * Reused across calls: getResults returns this same vector, and the web form of getNow empties
     * it first.
     */
    protected Vector results = new Vector(10);
    /**
     * Set only after the query string has been turned into a URL, so it keeps the previous query
     * when makeUrlString returns null or the URL is malformed.
     */
    protected String altavistaURL;

    protected Reporter reporter;

    protected String id;

    protected static final String DEBUG_KEY = "GetAltavista";

    public GetOnePageBase(Reporter reporter, String id, String urlPart0, String urlPart1) {
	this.reporter = reporter;
	this.id = id;
	this.urlPart0 = urlPart0;
	this.urlPart1 = urlPart1;
    }

    // Fill in elements of results
    protected abstract void scan(LoggingHTMLParser parser) throws ParseException;

    // use to get from web
    protected abstract String makeUrlString(Vector keywords, Vector excludedKeywords, Date startDate);

    // use to get from stored file
    protected void getNow(Vector keywords, Vector excludedKeywords, File file) 
	throws IOException, ParseException {
	// Unlike the web form, this does not clear results and lets a ParseException reach the caller.
	InputStream in = new FileInputStream(file);
	try {
	    LoggingHTMLParser parser = new LoggingHTMLParser(in, reporter);
	    scan(parser);
	} 
	finally {
	    if (in != null) try { in.close(); } catch (IOException e) { /* ignore */ }
	}
    }

    // use to get from web
    public void getNow(Vector keywords, Vector excludedKeywords, Date startDate) 
	throws IOException, ParseException {
	// Clearing first means a failed or skipped attempt leaves an empty list rather than earlier
	// hits.
	results.setSize(0);
	String queryString = makeUrlString(keywords, excludedKeywords, startDate);
	if (queryString == null) return;

	URL url = new URL(queryString);  // query the altavista database
	altavistaURL = queryString;

	// An IOException from opening the stream, or from a malformed URL, reaches the caller, which
	// may retry. Parse errors and Errors are reported here and not rethrown, which leaves any hits
	// scanned before the failure.
	InputStream in = url.openStream();
	try {
	    LoggingHTMLParser parser = new LoggingHTMLParser(in, reporter);
	    scan(parser);
	} catch (ParseException pe) {
	    assert_(false,"The following error occured on this url - " +altavistaURL);
	    reporter.reportException(pe);
	} catch (Error err) {
	    assert_(false,"The following error occured on this url - " +altavistaURL);
	    reporter.reportException(err);
	} finally {
	    if (in != null) try {in.close(); } catch (IOException e) { /* ignore */ }
	}
    }

    public String getLastQuery() {
	return altavistaURL;
    }
	

    public Vector getResults() {
	return results;
    }


    /**
     * Forwards to the reporter only when the condition is false.
     */
    protected void assert_(boolean cond, String msg) {
	if (cond) return;
	reporter.assert_(cond, msg, null, null, null);
    }

    protected static void addQuotedWord(StringBuffer buf, String word) {
	// a word containing a space is wrapped in encoded double quotes
	boolean quoted = false;
	for (int i=0; i<word.length(); i++)
	    if (word.charAt(i) == ' ') { quoted = true; buf.append("%22"); break; }
	// URLEncoder turns spaces into +, so "new york" yields %22new+york%22 and "word1" stays word1.
	buf.append(URLEncoder.encode(word));
	if (quoted) buf.append("%22");
    }


}
