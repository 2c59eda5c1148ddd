/*
 * Fetches news stories from a page address the user supplies, after checking that its host is
 * nt.excite.com. A version property picks one of two GetNewsTracker parsers, and the fetch is
 * tried up to three times with growing waits between tries. Each collected ExciteStory becomes a
 * BasicProduct with its title, a "source: story" text, an optional date and its url as content,
 * all inside one VectorProduct. An invalid address, a wrong host, an unknown version or an empty
 * story list makes doFetch return null.
 */
package org.mitre.pam.getter.search.excite;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.getter.PIMShell1;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.ProductShell;
import org.mitre.pam.product.view.VectorProduct;

/*
 * This getter accepts a URL from the nt.excite.com site. A "parser version" parameter
 * selects which parser reads the page; it must be 98 or 99.
 */
public class ExciteNewstrackerPIM extends PIMShell1 {

    private static final String SOURCE_URL = "completeExciteURL";

    private static final String PARSER = "parserVersion";

    private static final String[] VERSION_OPTIONS = { "98", "99" };

    /**
     * Sets a placeholder address and version 99 as defaults, and limits the version choice to the
     * values in VERSION_OPTIONS.
     */
    public ExciteNewstrackerPIM() {

        super();
        setDescription("Newtracker info from nt.excite.com");

        setProperty(SOURCE_URL, "<URL for nt.excite.com>");
        metaStringInfo(
                SOURCE_URL,
                "<URL for nt.excite.com>",
                "the nt.excite.com url (probably copied from your web browser)");

        setProperty(PARSER, "99");
        // this can only be 98 or 99
        // 99 is default
        metaEnumerationInfo(PARSER, "99",
                "Which version of newstracker server", VERSION_OPTIONS);
    }

    public Product doFetch() {

        URL newstrackerURL;
        String urlString = null;
        try {
            // A missing or unparseable address ends in the catch below, which reports it and
            // returns null.
            urlString = getStringProperty(SOURCE_URL, "");
            newstrackerURL = new URL(urlString);
            // The host check ignores case, so "NT.Excite.com" is accepted while any other host is
            // logged and refused.
            if (!newstrackerURL.getHost().toLowerCase().equals("nt.excite.com")) {
                reporter
                        .log(new StringBuffer(
                        "The specified source spec must be from nt.excite.com, ")
                        .append(getId()).append(" can not activate")
                        .toString());
                return null;
            }
        } catch (Exception e) {
            reportException(e);
            return null;
        }
        newstrackerURL = null;

        // which parser do we want?
        GetNewsTracker getexcite;
        // Falls back to 99 when the property is absent; any value other than 98 or 99 is reported
        // as an error.
        int whichParser = getIntegerProperty(PARSER, 99);
        if (whichParser == 99)
            getexcite = new GetNewsTracker2(urlString, reporter);
        else if (whichParser == 98)
            getexcite = new GetNewsTracker1(urlString, reporter);
        else {
            reporter.error("Parser version must be 98 or 99");
            return null;
        }

        // Up to three attempts: an IOException triggers a 60 second wait and a retry, and a second
        // failure triggers a 120 second wait and a final try, so a fetch can block for over three
        // minutes. An interrupt during either wait restores the thread's interrupt flag and stops
        // retrying.
        try {
            setProgress("Trying Excite");
            getexcite.getNow();
        } catch (IOException e) {
            // rats, not there
            try {
                Thread.sleep(60000);
                setProgress("Retrying Excite (2)");
                getexcite.getNow();
            } catch (IOException e1) {
                // rats, not there
                try {
                    Thread.sleep(120000);
                    setProgress("Retrying Excite (3)");
                    getexcite.getNow();
                } catch (IOException e2) {
                    // big time rats. Get out
                    log("Unable to get Excite after three tries for "
                            + getId());
                } catch (Exception e2) {
                    if (e2 instanceof InterruptedException)
                        Thread.currentThread().interrupt();
                }
            } catch (Exception e1) {
                if (e1 instanceof InterruptedException)
                    Thread.currentThread().interrupt();
            }
        } catch (Exception e) {
        }

        // Reads whatever the parser collected, even after failed attempts, so partial results
        // still become products.
        Vector list = getexcite.getStories();

        // log the query
        reporter.debugMsg("Excite query for ", name, " --> ", urlString,
                "logQueries");

        if (list.size() == 0)
            return null;

        VectorProduct container = new VectorProduct(getId(), getDescription());

        Enumeration e = list.elements();
        while (e.hasMoreElements()) {
            ExciteStory it = (ExciteStory) e.nextElement();
            // The description is the source, ": " and the story text, so source "AP" with story
            // "Text" gives "AP: Text".
            BasicProduct prod = new BasicProduct(it.title, (new StringBuffer(
                    String.valueOf(it.source))).append(": ").append(it.story)
                    .toString());
            // Stories without a readable date keep the default modification date.
            if (it.date != null) {
                // Date.parse throws IllegalArgumentException for text it cannot read, in which
                // case the product keeps its default date.
                try {
                    ((ProductShell) prod).setModificationDate(Date.parse(it.date));
                } catch (IllegalArgumentException ex) {
                }
            }
            // A story url that cannot be resolved is flagged and replaced with the text "<no
            // url>", so the story is still added.
            try {
                prod.setContent(new URL(it.url));
            } catch (Exception e1) {
                reporter.assert_(false, "Could not resolve a url for story ",
                        it.title, " query=", urlString);
                prod.setContent("<no url>");
            }

            container.addElement(prod);
        }
        return container;
    }

}
