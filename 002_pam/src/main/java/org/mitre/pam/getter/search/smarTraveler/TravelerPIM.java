/*
 * Configurable fetcher. doFetch reads the sourceURL, key, method and useShortRouteNames properties
 * and picks GetTravelerBos when the URL's city value is in newCities, or GetTravelerWash
 * otherwise. It runs getNow with up to two delayed retries after I/O failures and converts the
 * collected TravelerStory objects into products. One story yields a BasicProduct, several yield a
 * VectorProduct holding one product each, and none yields null.
 */
package org.mitre.pam.getter.search.smarTraveler;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.mitre.pam.getter.PIMShell1;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;

/**
 * TravelerPIM - SmarTraveler PIM (www.smartraveler.com)
 *
 * Fetches a SmarTraveler traffic report page and turns its stories into products.
 * 'key' restricts which stories are kept.
 */
public class TravelerPIM extends PIMShell1 {
    /**
     * These are matched exactly and case-sensitively against the city= value, so "BOS" does not
     * count.
     */
    protected static final String[] newCities = {
        "bos", "wdc", "nyc"};
    private static final String DEF_URL = "http://www.smartraveler.com/scripts/bostraffic.asp?index=6&city=bos&cityname=Boston";
    private static final String KEY = "key";
    private static final String METHOD = "method";
    private static final String SOURCE_URL = "sourceURL";				// property name change. Used to be "sourceSpec"
    protected static final String SHORT_NAMES = "useShortRouteNames";


    /**
     * Only key and sourceURL get defaults here; method and useShortRouteNames fall back to "" and
     * false in doFetch.
     */
    public TravelerPIM () {
        super();
        setDescription ("Travel reports from www.SmarTraveler.com");
        setProperty (KEY, "");
        setProperty (SOURCE_URL, DEF_URL);
        metaStringInfo (KEY,  "", "Key to parse on part of the traffic report; e.g. West");
        metaStringInfo (SOURCE_URL, DEF_URL, "Full url for your SmarTraveler query");
    }


    private BasicProduct buildNewStory (TravelerStory ts, SimpleDateFormat formatter) {
        // The story title becomes the product id, with getId() used when the title is null or
        // empty; a null description becomes "".
        String id = ts.title;

        if (id == null || id.equals ("")) {
            id = getId();
        }

        String description = ts.description;

        BasicProduct prod = new BasicProduct (id, (description == null ? "" : description));
        prod.setContent (ts.story);

        if (ts.date != null) {
            // The caught ParseException is java.text's, not the parser's. A date like "3/14/03
            // 05:30 PM" sets the modification date, while one the pattern rejects leaves it unset.
            try {
                Date date = formatter.parse (ts.date);
                prod.setModificationDate (date);
            } catch (ParseException e) {}
        }
        return prod;
    }


    public Product doFetch () {
        GetTraveler gettraveler;
        int method;

        String urlString = getStringProperty (SOURCE_URL, "");

        if (urlString.length() == 0) {
            reporter.assert_(false, "SmarTravelerPIM requires a ", SOURCE_URL, " property", null);
            return null;
        }

        // log queries to debug channel
        reporter.debugMsg ("Traveler query for ", name, " --> ", urlString, "logQueries");

        String key = getStringProperty (KEY, "");

        if (useNewFormat (urlString)) {
            gettraveler = new GetTravelerBos (urlString, reporter, key, getId());
        } else {
            // With a key but no method property, methProp is "", so key "West" selects SUBSTRING.
            // Only "exact", in any case, selects EXACT, and an empty key means NONE.
            String methProp = getStringProperty (METHOD, "");
            if (key == null || key.length() == 0) {
                method = TravelerStory.NONE;
            } else if (methProp == null || methProp.equalsIgnoreCase ("EXACT")) {
                method = TravelerStory.EXACT;
            } else {
                method = TravelerStory.SUBSTRING;
            }
            gettraveler = new GetTravelerWash (urlString, reporter, key, method, getId());
        }

        // use short section names
        if (getBooleanProperty (SHORT_NAMES, false)) {
            gettraveler.setShortLabels (true);
        }

        try {
            setProgress ("Trying SmarTraveler");
            gettraveler.getNow();			// consider asynchronous task
        } catch (IOException e) {
            // Local files are not retried: a failed read is reported and the fetch returns null at
            // once.
            if (urlString.startsWith ("file:")) {
                reporter.error (new StringBuffer ("Unable to get SmarTraveler info from ").append (urlString).toString());
                reportException (e);
                return null;
            }
            try {
                // Remote failures are retried after 60 and then 120 seconds, which blocks this
                // thread for three minutes plus the fetch times.
                Thread.sleep (60000);
                setProgress ("Retrying SmarTraveler (2)");
                gettraveler.getNow();
            } catch (IOException e1) {
                try {
                    Thread.sleep (120000);
                    setProgress ("Retrying SmarTraveler (3)");
                    gettraveler.getNow();
                } catch (IOException e2) {
                    log ("Unable to get SmarTraveler on third try");
                    reportException (e2);
                } catch (Exception e2) {}
            } catch (Exception e3) {
                // Restores the interrupt flag that Thread.sleep clears when it throws.
                if (e3 instanceof InterruptedException) Thread.currentThread().interrupt();
                log ("Unable to get SmarTraveler on second try");
                reportException (e3);
            }
        } catch (Exception e4) {
            // A non-I/O failure on the first try, such as a ParseException, is logged without a
            // retry, and the fetch continues with whatever stories were collected.
            log ("Unable to get SmarTraveler info");
            reportException (e4);
        }

        Vector list = gettraveler.getStories();
        if (list.size() == 0) return null;

        // Created per fetch, so no SimpleDateFormat instance is shared between calls.
        SimpleDateFormat formatter = new SimpleDateFormat ("M/d/yy hh:mm a", Locale.US);

        // return simple story
        if (list.size() == 1) {
            return buildNewStory ((TravelerStory) list.firstElement(), formatter);
        }

        // return a container of stories
        Enumeration e = list.elements();
        VectorProduct container = new VectorProduct (getId(), "");
        while (e.hasMoreElements()) {
            container.addElement (buildNewStory ((TravelerStory) e.nextElement(), formatter));
        }

        return container;
    }


    // cities listed in newCities use the newer page layout
    private boolean useNewFormat (String urlString) {
        // For "?city=bos&x=1", the value runs from after "city=" to the next '&', giving "bos", so
        // the newer layout is used. A URL with no city= uses the older one.
        int ind = urlString.indexOf ("city=");
        if (ind < 0) return false;
        int endpos = urlString.indexOf ('&', ind);
        if (endpos < 0) endpos = urlString.length();
        String city = urlString.substring (ind + 5, endpos);

        for (int i=0; i<newCities.length; i++) {
            if (newCities[i].equals (city)) return true;
        }
        return false;
    }


    // map the old property name sourceSpec to sourceURL
    public void setProperty (String attribute, String value) {
        // The old name matches in any case and is stored under sourceURL. The constructor's own
        // setProperty calls also pass through this override.
        if (attribute.equalsIgnoreCase ("sourceSpec")) attribute=SOURCE_URL;                // for backward compatibility with old .ini files
        super.setProperty (attribute, value);
    }
}
