package org.mitre.pam.getter.search.excite;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.getter.search.parse.LoggingHTMLParser;
import org.mitre.pam.interfaces.Reporter;

public class GetNewsTracker2 implements GetNewsTracker {

    /**
     * Only appended to by getNow and never cleared, so repeated calls add to the earlier contents.
     */
    Vector stories = new Vector(20);

    private String exciteURLString;

    Reporter reporter;

    /**
     * Debug key that turns on the per-field trace messages written during the parse.
     */
    private static final String DEBUG_KEY = "watchNewstrackerParse";

    public GetNewsTracker2(String urlString, Reporter reporter) {

        this.reporter = reporter;

        // A null address is kept as an empty string so the field itself never holds null.
        if (urlString == null)
            exciteURLString = "";
        else
            exciteURLString = urlString;

    }

    public Vector getStories() {

        return stories;
    }

    // throws exceptions because they ought to be caught by the caller
    public void getNow() throws IOException, Exception {

        URL exciteURL;
        // Errors in building or opening the address come before the try, so they reach the caller
        // as exceptions.
        exciteURL = new URL(exciteURLString);

        InputStream urlStream = exciteURL.openStream();
        LoggingHTMLParser parser = new LoggingHTMLParser(urlStream, reporter);

        // index of the next story, for the log
        int storyCount = 1;

        try {
            // look at every link on the page
            while (parser.SkipToOpenTag(4)) {

                reporter.debugMsg("looking...", null, null, null, DEBUG_KEY);
                ExciteStory s = new ExciteStory();

                Hashtable params = parser.ProcessParameters();
                s.url = (String) params.get("HREF");
                reporter.debugMsg(" potential url:", s.url, null, null, DEBUG_KEY);

                // A link without HREF is logged and passed over; the scan moves on to the next
                // link.
                if (s.url == null) {
                    reporter.log((new StringBuffer(
                            "null story detection based on URL on query "))
                            .append(exciteURLString).append(
                                    " story index = ").append(storyCount)
                            .toString());
                    continue;
                }

                // screen out the nt.excite visible hyperlinks, not stories
                if (!(s.url.startsWith("http://"))
                        || s.url.indexOf("excite") >= 0)
                    continue;

                parser.SkipToAfterOpenTag(8);
                s.title = parser.GetUntilNextTag();
                reporter.debugMsg(" potential title: ", s.title, null, null, DEBUG_KEY);

                if (s.title == null) {
                    reporter.log((new StringBuffer(
                            "null story detection based on TITLE on query "))
                            .append(exciteURLString).append(
                                    " story index = ").append(storyCount)
                            .toString());
                    continue;
                }
                // the source is in parentheses after the next tag of type 50
                parser.SkipToAfterOpenTag(50);
                parser.SkipToAfterString("(");
                s.source = parser.GetUntilString(")");
                reporter.debugMsg(" source:", s.source, null, null, DEBUG_KEY);

                // Passes a type-14 token and then a closing tag of type 27, in that order, before
                // reading the story text.
                parser.SkipToAfterToken(14);
                parser.SkipToAfterCloseTag(27);

                s.story = parser.GetUntilNextTag();
                if (s.story == null) {
                    reporter.log((new StringBuffer(
                            "null story detection based on STORY on query "))
                            .append(exciteURLString).append(
                                    " story index = ").append(storyCount)
                            .toString());
                    continue;
                }
                s.story = LoggingHTMLParser.removeAllStrings(s.story,
                        "&nbsp;");
                reporter.debugMsg(" story:", s.story, null, null, DEBUG_KEY);

                // As in the older parser, a date of four characters or fewer counts as missing,
                // and " Universal" with everything after it is cut off.
                parser.SkipToAfterString("First found: ");
                // its not fatal if date is missing, so go on
                s.date = null;
                String dateStr = parser.GetUntilNextTag();
                if (dateStr != null && dateStr.length() > 4) {
                    // strip " Universal Time" because it is unrecognizable by
                    // Date
                    int i = dateStr.indexOf(" Universal");
                    if (i >= 0) {
                        s.date = dateStr.substring(0, i);
                    } else {
                        s.date = dateStr;
                    }
                }
                reporter.debugMsg(" date:", s.date, null, null, DEBUG_KEY);

                // Rises only for accepted stories, so after two stories a link rejected for a
                // missing title is logged with index 3.
                storyCount++;
                stories.addElement(s);

            }
        } catch (Exception e) {
            // a single failure must not lose the stories collected so far
            reporter
                    .assert_(
                    false,
                    "The following error occured on this url - ",
                    exciteURLString,
                    " story index = ", Integer.toString(storyCount));
            // Any Exception or Error ends the whole scan; it is flagged together with the address
            // and the index of the next story.
            reporter.reportException(e);
        } catch (Error e) {
            reporter
                    .assert_(
                    false,
                    "The following error occured on this url - ",
                    exciteURLString,
                    " story index = ", Integer.toString(storyCount));
            reporter.reportException(e);
        } finally {
            // Closes the page stream on every exit from the parse.
            urlStream.close();
        }
    }
}
