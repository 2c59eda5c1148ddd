/*
 * Reads a traffic page with a bold title and a date line, then walks its table cells in order.
 * Image cells set the current section title and summary, and text cells become TravelerStory
 * objects in stories, optionally filtered by key and merged when consecutive titles match. When no
 * story is kept, the last section title becomes one fallback story. Parse errors are reported
 * before being rethrown, and the stream is always closed.
 */
package org.mitre.pam.getter.search.smarTraveler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

import org.mitre.pam.getter.search.parse.LoggingHTMLParser;
import org.mitre.pam.getter.search.parse.ParseException;
import org.mitre.pam.interfaces.Reporter;

public class GetTravelerBos extends GetTraveler {
    protected String key;
    private String id;
    /**
     * Set as a side effect of getSectionText and read when a story is built, so each story takes
     * the summary of the latest image cell before it.
     */
    private String sectionSummary;
    private static final String DEBUG_KEY = "TravelerPIMBos";

    
    public GetTravelerBos (String urlString, Reporter reporter, String key, String id) {
        super (reporter, urlString);
        // Null when given null or empty, which turns off section filtering in getNow.
        this.key = (key == null || key.length() == 0) ? null : key;
        this.id = id;
        reporter.debugMsg ("Traveler Key: ", key, " ", urlString, DEBUG_KEY);
    }


    /**
     * True only for a non-empty string of letters: "jam" passes, while "jam2" and "" do not.
     */
    private static boolean isWord (String s) {
        if (s == null || s.length() == 0) return false;
        for (int i=0; i<s.length(); i++) {
            if (!Character.isLetter (s.charAt (i))) return false;
        }
        return true;
    }


    /**
     * Clamps an end past the string to its length and returns "" when pos is at or past the end.
     * For example, ("abc",1,10) gives "bc".
     */
    private static final String subString (String s, int pos, int end) {
        int len = s.length();
        if (pos >= len) return "";
        if (end >= len) {
            if (pos == 0) return s;
            end = len;
        }
        return s.substring (pos, end);
    }


    private static final String subString (String s, int pos) {
        return subString (s, pos, s.length());
    }


    private String getSectionText (String text) {
        sectionSummary = null;
        int i;
        int j;
        
        // use the image file name before .gif as summary if it is a plain word
        if ((i = text.indexOf (".gif")) > 0 && (j = text.lastIndexOf ('/', i)) > 0) {
            String image = text.substring (j + 1, i);
            if (image.length() != 0 && isWord (image)) sectionSummary = image;
        }

        return LoggingHTMLParser.stripHTML (text);
    }


    public void getNow () throws IOException, ParseException {
        // An empty URL throws MalformedURLException, an IOException, before the try, so it reaches
        // the caller unreported.
        URL travelerURL = new URL (travelerURLString);
        InputStream is = travelerURL.openStream();

        if (useShortSectionLabels) reporter.debugMsg ("use Short labels", null, null, null, DEBUG_KEY);

        BufferedInputStream urlStream = new BufferedInputStream (is);
        try {
            LoggingHTMLParser parser = new LoggingHTMLParser (urlStream, reporter);

            // This is the original boston layout. 
            if (parser.SkipToAfterOpenTag (16) &&					// read to <BODY>, throwing away anything before
                parser.SkipToAfterOpenTag (27) &&						// get to <P>
                parser.SkipToAfterOpenTag (8) &&						// get to <B>. Text after is title
                (title = parser.GetUntilClosedTagOfType (8)) != null)		{	// get to </B>. title caught here

                reporter.debugMsg ("Title: ", title, null, null, DEBUG_KEY);
                parser.SkipToAfterOpenTag (27);							// skip next <P>
                String date = parser.GetUntilNextTag();							// date without tags
                
                // discard text too short to be a date
                if (date != null && date.length() < 14) date = null;
                reporter.debugMsg ("Date: ", date, null, null, DEBUG_KEY);

                String sectionTitle = null;
                TravelerStory lastStory = null;

                // read each <TD> cell
                while (parser.SkipToAfterOpenTag (68)) {
                    String text = parser.GetUntilClosedTagOfType (68);
                    if (text == null) break;
                    text = text.trim();
                    reporter.debugMsg ("TEXT: ", text, null, null, DEBUG_KEY);

                    // Image-led cells only change the section title that later text cells use, and
                    // they never become stories themselves.
                    if (text.startsWith ("<img src")) {
                        // ignore any text comment
                        sectionTitle = getSectionText (text);               

                    } else {
                        // This cell ends the scan, but its title still feeds the fallback story
                        // below when no story was kept.
                        if (text.startsWith ("<P><BR><img src")) {              
                            sectionTitle = getSectionText (text);               
                            if (useShortSectionLabels && sectionTitle != null) reporter.debugMsg ("debug title: ", GetTraveler.abbreviateRoute (sectionTitle), null, null, DEBUG_KEY);
                            break;
                        }

                        if (text.startsWith ("<HTML>") || text.startsWith ("<TABLE")) {
                            // check for text imbedded in <TD> after inner </TABLE>
                            int pos = text.indexOf ("<TD", 3);
                            int rpos = -1;
                            if (pos > 0 && ((rpos = text.indexOf ('>', pos + 1)) > 0)) {
                                text = text.substring (rpos + 1).trim();
                            } else if ((pos = text.indexOf ("<CENTER><IMG SRC")) != -1) {
                                break;
                            } else {
                                continue;
                            }
                        } else if (text.startsWith ("<")) {                   // time to bail
                            // The image marker is an expected end, so only other tags are reported
                            // before the scan stops.
                            if (text.indexOf ("<CENTER><IMG SRC") < 0) {
                                reporter.assert_(false, "Stop parsing page: UNKNOWN tags found in smartTraveler page: ", text, null, null);
                            }
                            break;
                        }

                        // found section title, but not wanted
                        if (key != null && 
                            (sectionTitle == null || (sectionTitle.indexOf (key) == -1))) continue;

                        // collapse runs of spaces and tabs in the story text
                        StringTokenizer st = new StringTokenizer (text, " \t");
                        // Text reaching here passed the key check, a case-sensitive substring
                        // match against the current section title. Spaces and tabs collapse, so
                        // "Slow \t  traffic" becomes "Slow traffic", while newlines stay.
                        StringBuffer buf = new StringBuffer (256);
                        for (int p=0; st.hasMoreElements(); p++) {
                            if (p>0) buf.append (' ');
                            buf.append ((String) st.nextElement());
                        }

                        // probably never needed
                        if (sectionTitle == null) sectionTitle = "";
                        String storyTitle = sectionTitle;
                        
                        // Replace long names with abbreviations
                        if (useShortSectionLabels && sectionTitle.length() != 0) {
                            storyTitle = GetTraveler.abbreviateRoute (sectionTitle);
                            reporter.debugMsg ("use Short labels", storyTitle, null, null, DEBUG_KEY);
                        }

                        // combine consecutive sections with the same title into one story
                        if (lastStory != null && storyTitle.length() != 0 && lastStory.title.equals (storyTitle)) {
                            // Only the body grows, and the first story's date and summary are
                            // kept. Empty titles never merge, so untitled cells stay separate
                            // stories.
                            lastStory.story = lastStory.story.concat ("\n" + buf.toString());
                        } else {
                            TravelerStory ts = new TravelerStory();
                            ts.date = date;
                            ts.title = storyTitle;
                            ts.description = sectionSummary;
                            ts.story = buf.toString();
                            stories.addElement (ts);
                            lastStory = ts;
                        }
                    }
                }

                // handle empty traveler pages
                if (stories.size() == 0) {
                    // If no section title was seen, nothing usable was found on the page; this
                    // exception is reported by the catch below and then rethrown.
                    if (sectionTitle == null) throw new ParseException ("Page not parsed properly. No content found");
                    if (sectionSummary == null) {
                        sectionSummary = "";
                        reporter.assert_(false, "Boston smartTraveler sectionSummary is null", null, null, null);
                    }
                    TravelerStory ts = new TravelerStory();
                    ts.date = date;
                    // The fallback story uses the page title as its title and the last section
                    // title as its body.
                    ts.title = title;
                    ts.description = sectionSummary;
                    ts.story = sectionTitle;
                    stories.addElement (ts);
                }
            } else {
                throw new ParseException ("Unable to parse smarTraveler content");
            }
        } catch (ParseException pe) {
            // Only parse failures are reported here, and IOExceptions from reading pass straight
            // to the caller.
            reporter.reportException (pe);
            throw pe;
        } finally {
            // Closing the buffered stream also closes the URL stream beneath it. A failed close is
            // ignored so that it cannot replace an exception already in flight.
            try { urlStream.close(); } catch (IOException e) {} // avoid a file descriptor leak
        }
    }
}
