package org.mitre.pam.getter.search.smarTraveler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.getter.search.parse.LoggingHTMLParser;
import org.mitre.pam.getter.search.parse.ParseException;
import org.mitre.pam.interfaces.Reporter;

/**
 * All stories come from the first blockquote after the title and date.
 */
public class GetTravelerWash extends GetTraveler {
    protected String key;
    protected int method;
    private String id;


    public GetTravelerWash (String urlString, Reporter reporter, String key, int method, String id) {
        super (reporter, urlString);
        // The key is kept as given, even if empty; method alone decides whether it filters.
        this.key = key;
        this.method = method;
        this.id = id;
    }


    public Vector getStories () {
        return stories;
    }


    public String getTitle () {
        return title;
    }


    public void getNow () throws IOException, ParseException {
        URL travelerURL = new URL (travelerURLString);

        InputStream urlStream = travelerURL.openStream();
        try {
            LoggingHTMLParser parser = new LoggingHTMLParser (urlStream, reporter);

            if (parser.SkipToAfterOpenTag (16) &&					// read to <BODY>, throwing away anything before
                parser.SkipToAfterOpenTag (27) &&						// get to <P>
                parser.SkipToAfterOpenTag (8) &&						// get to <B>. Text after is title
                (title = parser.GetUntilClosedTagOfType (8)) != null)		{	// get to </B>. title caught here

                parser.SkipToAfterOpenTag (27);							// skip next <P>
                String date = parser.GetUntilNextTag();							// date without tags

                // discard text too short to be a date
                if (date != null && date.length() < 15) date = null;

                String text = parser.GetUntilClosedTagOfType (12);		// read up to end of blockquote
                if (text == null) throw new ParseException ("Missing end of blockquote in body");

                // Each piece has the form "TAG>text". A piece with no '>', such as text before the
                // first tag, ends the scan.
                StringTokenizer st = new StringTokenizer (text, "<");
                int endpos;
                String subtitle = "";
                while (st.hasMoreElements()) {                                  // text split at '<', eliminate all inline tags and trailing '>'
                    String sub = (String) st.nextElement();
                    int p = sub.indexOf (">");
                    if (p < 0) break;
                    String tag = sub.substring (0, p + 1);

                    text = sub.substring (p + 1).trim();
                    // Only a bare <B> matches. Its text becomes the subtitle for the following
                    // pieces, and text after </B> is treated as story text.
                    if (tag.equals ("B>")) {                                    // assume area with <B> tag is a 'section'
                        subtitle = text;
                    } else if (text.length() > 0) {
                        int i;
                        // skip navbar text mentioning smarTraveler and a camera
                        if ((i = text.indexOf ("smarTraveler")) < 0 || 
                                (text.indexOf ("camera", i + 1) <= 0)) {
                            // scan for 'topic:' at start of text, assume '.' ',' and ';' end it
                            endpos = text.length() - 1;
                            // The topic must end in a ':' within the first 40 characters and
                            // before the last character. For example, "I-95: slow" gives topic
                            // "I-95", title subtitle + " I-95" and story "slow".
                            if (endpos > 40) endpos = 40;                       // only look for a topic near the start
                            String topic = "";
                            String storyTitle = subtitle;
                            for (i=0; i < endpos; i++) {
                                char c;
                                if ((c = text.charAt (i)) == ':') {
                                    topic = text.substring (0, i);
                                    storyTitle = subtitle + " " + topic;
                                    text = text.substring (i + 1).trim();
                                    break;
                                } else if (c == '.' || c == ',' || c == ';') {
                                    break;
                                }
                            }

                            // filter which stories go in. topic vs key
                            if ((method != TravelerStory.EXACT || topic.equals (key)) && (method != TravelerStory.SUBSTRING || topic.indexOf (key) != -1)) {
                                TravelerStory s = new TravelerStory();
                                s.date = date;
                                s.title = storyTitle;
                                s.story = text;
                                stories.addElement (s);
                            }
                        }
                    }
                }
           } else {
                throw new ParseException ("Unable to parse smarTraveler content");
            }
        } catch (ParseException pe) {
            // The URL is logged before the exception is reported and rethrown.
            reporter.assert_(false, "The following error occured on this url - ", travelerURLString, null, null);
            reporter.reportException (pe);
            throw pe;
        } finally {
            try { urlStream.close(); } catch (IOException e) {}		// close here too, just in case
        }
    }
}
