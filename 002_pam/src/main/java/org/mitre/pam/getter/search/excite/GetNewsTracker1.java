/*
 * Parses the older page layout, in which each story follows a fixed table tag. For each story it
 * reads the link url and title, the source inside parentheses, the text after a <br>, and the date
 * after "First found: ". Stories are appended to the stories vector, which getStories hands back.
 * The first story that lacks a url, title or text ends the whole parse, and the stories read
 * before it are kept.
 */
package org.mitre.pam.getter.search.excite;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.getter.search.parse.LoggingHTMLParser;
import org.mitre.pam.interfaces.Reporter;

public class GetNewsTracker1 implements GetNewsTracker {

    /**
     * Only appended to by getNow and never cleared, so each call adds to what earlier calls
     * collected.
     */
    Vector stories = new Vector(20);

    private String exciteURLString;

    Reporter reporter;

    public GetNewsTracker1(String urlString, Reporter reporter) {

        this.reporter = reporter;

        // A null address is stored as an empty string, so the field itself never holds null.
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
        // Failures to build or open the address happen before the try, so they reach the caller,
        // which uses them to decide on a retry.
        exciteURL = new URL(exciteURLString);

        InputStream urlStream = exciteURL.openStream();
        LoggingHTMLParser parser = new LoggingHTMLParser(urlStream, reporter);

        // index of the story being parsed, for the log
        int storyCount = 0;

        try {
            // get all the stories from the table
            while (parser
                    .SkipToAfterTag("<table border=0 cellpadding=10 cellspacing=0 width=100%>")) {

                // Starts at 1 for the first table, so a log line naming index 3 refers to the
                // third story block on the page.
                storyCount++;
                ExciteStory s = new ExciteStory();

                // skip to the link which has the story title in it
                parser.SkipToOpenTag(4);
                Hashtable params = parser.ProcessParameters();
                s.url = (String) params.get("HREF");

                // This return ends the whole parse, not only this story; stories added earlier
                // remain in the vector.
                if (s.url == null) {
                    reporter.log((new StringBuffer(
                            "null story detection based on URL on query "))
                            .append(exciteURLString).append(
                                    " story index = ").append(storyCount)
                            .toString());
                    return;
                }

                // Moves past the end of the link's tag so the title text is read rather than the
                // tag itself.
                parser.SkipToEndOfTag();
                s.title = parser.GetUntilNextTag();
                if (s.title == null) {
                    reporter.log((new StringBuffer(
                            "null story detection based on TITLE on query "))
                            .append(exciteURLString).append(
                                    " story index = ").append(storyCount)
                            .toString());
                    return;
                }
                // the source is in parentheses after the next tag of type 50
                parser.SkipToAfterOpenTag(50);
                parser.SkipToAfterString("(");
                s.source = parser.GetUntilString(")");
                parser.SkipToAfterTag("<br>");
                s.story = parser.GetUntilNextTag();
                if (s.story == null) {
                    reporter.log((new StringBuffer(
                            "null story detection based on STORY on query "))
                            .append(exciteURLString).append(
                                    " story index = ").append(storyCount)
                            .toString());
                    return;
                }
                // Removes "&nbsp;" entities from the story text.
                s.story = LoggingHTMLParser.removeAllStrings(s.story,
                        "&nbsp;");
                // A date of four characters or fewer counts as missing; otherwise the " Universal"
                // suffix and anything after it are cut off, so "<time> Universal Time" is stored
                // as "<time>".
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
            reporter.reportException(e);
        } catch (Error e) {
            reporter
                    .assert_(
                    false,
                    "The following error occured on this url - ",
                    exciteURLString,
                    " story index = ", Integer.toString(storyCount));
            // Errors are caught as well as Exceptions, so even a severe failure leaves the stories
            // collected so far available through getStories.
            reporter.reportException(e);
        } finally {
            // Closes the page stream whether the parse finished, returned early or failed.
            urlStream.close();
        }
    }
}
