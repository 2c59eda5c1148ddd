/*
 * Searches a web archive for documents that contain given keywords and are dated within a number
 * of days back, and turns the hits into products. The constructor registers the meta attributes
 * (format, required words, excluded words, days back and the two URL parts) with their defaults.
 * doFetch reads those attributes back, picks a page getter by format, and runs its query with up
 * to three attempts. It then wraps each id/description/URL triple the getter collected in a
 * BasicProduct inside one VectorProduct. The static defaults are read only in the constructor, so
 * setURL and setDefaultFormat affect only instances created afterwards.
 */
package org.mitre.pam.getter.search.altavista;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.executive.Module;
import org.mitre.pam.getter.PIMShell1;
import org.mitre.pam.getter.search.ThreePart;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pdif.eventParser.ValueList;

/** 

    This PIM brings up articles from the altavista archive having specified keywords.

    Default values are held in private static vars and can be changed with setURL and
    setDefaultFormat.

    **/

public class AltavistaPIM2 extends PIMShell1 {

    // Meta data attribute keys
    private static final String MUST_HAVE = "mustHaveWords";
    private static final String MUST_NOT_HAVE = "mustNotHaveWords";
    private static final String TIME_BACK = "nDaysToSearchBack";
    private static final String FORMAT_YEAR = "formatNumber";
    private static final String URL_P0 = "urlBase";
    private static final String URL_P1 = "urlModifier";

    // The default values
    private static final String DEFAULT_NOT_HAVE[] = { "sex", "nude", "erotic", "horny" };
    private static final String DEFAULT_HAVE[] = { "word1", "word2" };
    private static final String FORMATS[] = { "1997", "1998", "1999", "1999a" };

    private static String DEFAULT_FORMAT = "1999";

    // These are usually fixed. Use "setURL" to change them.
    private static String DEF_URL_P0 = "http://www.altavista.digital.com/";
    private static String DEF_URL_P1 = "cgi-bin/query?pg=aq&what=web&kl=en";

    /** If supplied, reset the default value to the non-empty string. 
     */
    public static void setURL(String part1, String part2) {
	// Null or empty arguments leave the current default unchanged, so either part can be replaced
	// alone.
	if (part1 != null && part1.length() != 0) DEF_URL_P0 = part1;
	if (part2 != null && part2.length() != 0) DEF_URL_P1 = part2;
    }

    /** Set the default value of the format */
    public static void setDefaultFormat(String formatYear) {
	// Unlike setURL, any value is accepted here; a null is replaced by "1999" when the constructor
	// registers the attribute.
	DEFAULT_FORMAT = formatYear;
    }

    /** create an altavista query interface
     */
    public AltavistaPIM2() {
	ValueList def1 = new ValueList(DEFAULT_HAVE);
	ValueList def2 = new ValueList(DEFAULT_NOT_HAVE);

	setDescription("Dated keyword-based search");

	metaEnumerationInfo(FORMAT_YEAR, 
			    (DEFAULT_FORMAT == null ? "1999" : DEFAULT_FORMAT),
			    "A variant of the result format to parse", 
			    FORMATS);

	metaMultiStringInfo(MUST_HAVE, def1, "search for documents with all of these words");
	metaMultiStringInfo(MUST_NOT_HAVE, def2, "resulting documents must not have any of these words"); 
	metaStringInfo(TIME_BACK, "7", "number of days to search (back from now)");

	metaStringInfo(URL_P0, DEF_URL_P0, "should not need to change this");
	metaStringInfo(URL_P1, DEF_URL_P1, "should not need to change this");
    }


   
    /** query altavista based on the content of this PIM, and return the result as a vector of BasicProduct.
     */
    public Product doFetch() {
	// Seven days is used when the property is missing or not a whole number, since Long.parseLong
	// throws NumberFormatException for null as well as for bad text.
	long nDays = 7;  
	try {
	    nDays = Long.parseLong(getProperty(TIME_BACK));
	}
	catch (NumberFormatException e) {
	    // just take default
	}
	// A day is 86,400,000 ms, so the default of 7 moves the start back 604,800,000 ms; a count
	// reaching back to or before 1970 gives a non-positive time and is rejected.
	long date = System.currentTimeMillis() - nDays * 1000L * 60L * 60L * 24L;
	if (date <= 0) throw new IllegalArgumentException("Value for " + TIME_BACK + " is out of range");

	Date startDate = new Date(date);

	String urlp0 = getProperty(URL_P0);
	if (urlp0 == null || urlp0.length() == 0) 
	    throw new IllegalArgumentException ("Attribute " + URL_P0 + " must be supplied ");
	   	
	String urlp1 = getProperty(URL_P1);
	if (urlp1 == null || urlp1.length() == 0) 
	    throw new IllegalArgumentException ("Attribute " + URL_P1 + " must be supplied ");

	// Null means no usable required word was given, and the fetch ends with no product.
	java.util.Vector words = getStringVector(MUST_HAVE);  
	if (words == null) {
	    reporter.warning("Value for " + MUST_HAVE + " must be supplied");	    
	    return null;	    
	}

	// May be null; the URL builder then adds no exclusion clause.
	java.util.Vector xWords = getStringVector(MUST_NOT_HAVE);

	GetOnePageBase getter = null;
	// Matched by suffix: "1997" picks the 97 parser, "1998" the 98 one and "1999a" the 99a one;
	// "1999", an empty value or any other text falls through to GetOnePage99.
	String format = getStringProperty(FORMAT_YEAR, "");
	if (format.length() != 0) {
	    if (format.endsWith("97"))
		getter = new GetOnePage97(reporter, getId(), urlp0, urlp1);
	    else if (format.endsWith("98"))
		getter = new GetOnePage98(reporter, getId(), urlp0, urlp1);
	    else if (format.endsWith("99a"))
		getter = new GetOnePage99a(reporter, getId(), urlp0, urlp1);
	}
	if (getter == null)
	    getter = new GetOnePage99(reporter, getId(), urlp0, urlp1);

	
	// Only an IOException leads to another attempt, after waits of one minute and then two; any
	// other exception ends the attempts silently. If all three attempts fail, the result list
	// holds whatever the last attempt left, which is empty when the connection itself failed.
	try {
	    setProgress("Trying altavista (1)");
	    getter.getNow(words, xWords, startDate);
	}
	catch (IOException e) {
	    try {
		Thread.sleep(1000L * 60L);
		setProgress("Retrying altavista (2)");
		getter.getNow(words, xWords, startDate);
	    }
	    catch (IOException ex) {
		try {
		    Thread.sleep(1000L * 60L * 2L);
		    setProgress("Retrying altavista (3)");
		    getter.getNow(words, xWords, startDate);
		}
		catch (IOException end) {
		    log ("Unable to get altavista after three tries for " + name);
		}
		catch (Exception end) {
		    // parse errors are reported by the getter itself
		}
	    }
	    catch (Exception ex) { 
		// parse errors are reported by the getter itself
	    }
	}
	catch (Exception ex) { 
	    // parse errors are reported by the getter itself
	}
      
	// getNow clears this list at its start, so it holds only the hits from the last attempt.
	java.util.Vector result = getter.getResults();
	reporter.debugMsg("Altavista query for ", name, 
			  " --> ", getter.getLastQuery(), 
			  "logQueries");
			  
	// No hits, like no words, yields null rather than an empty product.
	if (result == null || result.size() == 0) 
	    return null;

	VectorProduct product = new VectorProduct(this.getId(), getDescription());
	Enumeration e = result.elements();
	while (e.hasMoreElements()) {
	    ThreePart it = (ThreePart)e.nextElement();
	    BasicProduct prod = new BasicProduct(it.id, it.description);
	    try {
		// The content is a URL object when the string parses as one, and otherwise the raw string.
		prod.setContent(new URL(it.url));
	    }
	    catch (Exception ex) {
		prod.setContent(it.url);
	    }
	    product.addElement(prod);
	}
	return product;
    }

    /**
     * Returns null instead of an empty vector both when the property has no values and when every
     * value is null or blank after trimming, so callers need to test only for null.
     */
    private java.util.Vector getStringVector(String name) {
	ValueList words = getPropertyValues(name);
	if (words.size() == 0) 
	    return null;
	
	java.util.Vector result = new java.util.Vector();
	for (java.util.Enumeration e = words.elements(); e.hasMoreElements(); ) {
	    String s = (String)e.nextElement();
	    if (s == null) continue;
	    s = s.trim();
	    if (s.length() == 0) continue;
	    result.addElement(s);
	}
	if (result.size() == 0) result = null;
	return result;
    }
}
