/*
 * Builds a keyword query from two word-list properties, fetches the matching results page and
 * turns each qualifying result link into a product. doFetch resets the shared results vector, gets
 * the address from buildURL, has scan fill results from the parsed page, and then wraps each entry
 * in a BasicProduct inside one VectorProduct. scan depends on doFetch having reset results first,
 * or hits from an earlier fetch would be repeated. Fetch and parse failures are reported rather
 * than thrown, and doFetch returns null when they occur or nothing is found.
 */
package org.mitre.pam.getter.search.excite;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.getter.PIMShell1;
import org.mitre.pam.getter.search.ThreePart;
import org.mitre.pam.getter.search.parse.LoggingHTMLParser;
import org.mitre.pam.getter.search.parse.ParseException;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pdif.eventParser.ValueList;

/**
 * Searches at search.excite.com for keywords.
 */

public class ExciteKeywordPIM extends PIMShell1 {

    private static final String AND = "AND";

    private static final String NOT = "NOT";

    private static final String MUST_HAVE = "mustHaveWords";

    private static final String MUST_NOT_HAVE = "mustNotHaveWords";

    private static final String EXCITE_HOST = "search.excite.com";

    /**
     * Written by scan during a fetch and read by doFetch afterwards, so the two methods share it
     * and doFetch must run scan before converting.
     */
    protected Vector results = new Vector();

    // defaults -- must not have stays nice
    private static final String[] DEFAULT_NOT_HAVE = { "sex", "nude",
            "erotic", "horny" };

    private static final String[] DEFAULT_HAVE = { "word1", "word2" };

    /**
     * Registers both word lists with defaults and descriptions so a query can be built before any
     * configuration is applied.
     */
    public ExciteKeywordPIM() {

        setDescription("Excite search at search.excite.com");

        ValueList vlHave = new ValueList(DEFAULT_HAVE);
        ValueList vlNotHave = new ValueList(DEFAULT_NOT_HAVE);
        // set the default values and describe them
        setPropertyValues(MUST_HAVE, vlHave);
        setPropertyValues(MUST_NOT_HAVE, vlNotHave);
        metaMultiStringInfo(MUST_HAVE, vlHave,
                "list of words that must ALL be in documents");
        metaMultiStringInfo(MUST_NOT_HAVE, vlNotHave,
                "list of words that can not be in documents");
    }

    public Product doFetch() {

        // Replacing the vector discards the previous fetch's hits.
        results = new Vector();
        try {
            URL searchURL = buildURL();
            InputStream in = searchURL.openStream();
            LoggingHTMLParser parser = new LoggingHTMLParser(in, reporter);
            scan(parser);
            in.close();
            // An empty result set yields null rather than an empty container.
            if (results.size() == 0)
                return null;

            VectorProduct container = new VectorProduct(getId(), getDescription());
            Enumeration e = results.elements();
            while (e.hasMoreElements()) {
                ThreePart tp = (ThreePart) e.nextElement();
                BasicProduct bp = new BasicProduct(tp.id, tp.description);
                // A result whose url cannot be parsed is reported and skipped, and the remaining
                // results are still added.
                try {
                    bp.setContent(new URL(tp.url));
                    container.addElement(bp);
                } catch (MalformedURLException mue) {
                    reportException(mue);
                }
            }
            return container;
        } catch (MalformedURLException mue) {
            reportException(mue);
        } catch (IOException ioe) {
            reportException(ioe);
        }
        return null;

    }

    /**
     * Joins the must-have words with "+AND+" and appends each non-empty must-not word prefixed by
     * "+AND+NOT+"; for example have {"a","b"} and must-not {"c",""} give "a+AND+b+AND+NOT+c" after
     * the fixed base address.
     */
    protected URL buildURL() throws MalformedURLException {

        String URLstring;

        StringBuffer searchString;
        ValueList words;
        URLstring = new String(
                "http://search.excite.com/search.gw?c=timely&sort=date&search=");

        searchString = new StringBuffer();
        words = getPropertyValues(MUST_HAVE);
        // With no must-have words the search text starts directly with the must-not terms.
        if (words.size() > 0) {
            searchString = searchString.append(words.elementAt(0));
            for (int i = 1; i < words.size(); i++) {
                searchString = searchString.append((new StringBuffer("+AND+"))
                        .append(words.elementAt(i)).toString());
            }
        }

        // get all words that must not be there
        words = getPropertyValues(MUST_NOT_HAVE);
        if (words.size() > 0) {
            // Empty entries are skipped so they add no bare "+AND+NOT+" to the query.
            if (words.elementAt(0).length() > 0)
                searchString = searchString.append((new StringBuffer(
                        "+AND+NOT+")).append(words.elementAt(0)).toString());
            for (int i = 1; i < words.size(); i++) {
                if (((String) words.elementAt(i)).length() > 0) {
                    searchString = searchString.append((new StringBuffer(
                            "+AND+NOT+")).append(words.elementAt(i))
                            .toString());
                }
            }
        }

        URL searchURL = new URL((new StringBuffer(String.valueOf(URLstring)))
                .append(searchString.toString()).toString());
        return searchURL;
    }

    /**
     * For each tag-type-61 block whose text contains "%", takes the following tag-type-4 element's
     * HREF as the url and its text as the id, with an empty description. A ParseException ends the
     * scan but keeps every entry already added to results.
     */
    protected void scan(LoggingHTMLParser parser) {

        try {
            while (parser.SkipToOpenTag(61)) {

                ThreePart tp = new ThreePart();
                String line = parser.GetUntilClosedTagOfType(61);

                // The && short-circuits, so the parser moves on to the tag-type-4 element only
                // when the block text contains "%"; other blocks are passed over.
                if (line.indexOf("%") > -1 && parser.SkipToOpenTag(4)) {
                    Hashtable h = parser.ProcessParameters();
                    line = (String) h.get("HREF");
                    // A link without HREF leaves the url at whatever ThreePart holds by default.
                    if (line != null)
                        tp.url = line;
                    line = parser.GetUntilClosedTagOfType(4);
                    tp.id = line;
                    tp.description = new String();
                    results.addElement(tp);
                }
            }
        } catch (ParseException pe) {
            reportException(pe);
        }
    }

}
