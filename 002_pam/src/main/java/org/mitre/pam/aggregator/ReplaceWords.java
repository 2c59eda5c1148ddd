package org.mitre.pam.aggregator;

import java.util.Hashtable;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pdif.eventParser.ValueList;

/**
 * ReplaceWords is a string content substitution filter that provides a simple means of exchanging 
 * words or phrases (replacing them with others) in product structured text content.
 * The substitution is defined by pairs of strings in a 
 * ValueList with the first element of the pair being the search content, and the second of the 
 * pair being the replacement content.  By default, matching is intended to be case sensitive, 
 * and there will be no filtering of leading and trailing whitespace on matching.
 *
 * Implementation note: Internally, it will be convenient to use a Hashtable dictionary in order
 * to make the lookup easy.
 */
public class ReplaceWords extends NoSchedBase
{
    public static final String REPLACE_LIST = "replacementList";
    public static final String IGNORE_WHITESPACE = "ignoreWhitespace";
    public static final String IGNORE_CASE = "ignoreCase";
   
    /**
     * Default replacement is just a single canned phrase pair
     */
    private static final String[] DEFAULT_LIST = {
	"There are no problems or delays to report at this time.",
	"No problems"
    };
    
    
    
    /**
     * Constructor - performs initialization of properties and descriptions of the ReplaceWords module
     */
    public ReplaceWords()
    {
	setDescription("Filter to replace known string content text with alternative text");
	ValueList replaceList = new ValueList(DEFAULT_LIST);
	setProperty(IGNORE_WHITESPACE, "false");
	setProperty(IGNORE_CASE, "false");
	setPropertyValues(REPLACE_LIST, replaceList); 
	metaBooleanInfo(IGNORE_WHITESPACE, false, "Set to ignore leading and trailing whitespace in string content");
	metaBooleanInfo(IGNORE_CASE, false, "Set to ignore case of string content for matching");
	metaMultiStringInfo(REPLACE_LIST, replaceList, "The string replace list of target and replacement word or phrase pairs.");
    }
    
    /**
     * Produce an equivalent product, but with substituted (i.e., replaced) text snippets
     * using the string replace filter (a private implementation of ProductFilter).
     */
    protected Product buildProduct(Product inProduct)
    {
	if (inProduct == null)
	{
            return null;
	}
	ValueList replaceList = getPropertyValues(REPLACE_LIST);
	// An odd count would leave the last target without a replacement. The whole list is rejected
	// and the product passes unchanged, rather than applying a partial table.
	if ((replaceList.size() == 0) || ((replaceList.size() % 2) != 0))
	{
	    reporter.warning("Cannot do any filtering: invalid or missing value for " + REPLACE_LIST);
	    return inProduct;
	}
	// use a dictionary for the replacement list
	boolean ignoreWhitespace = getBooleanProperty(IGNORE_WHITESPACE, false);
	boolean ignoreCase = getBooleanProperty(IGNORE_CASE, false);
	Hashtable replaceTable = new Hashtable();
	// Targets are normalized the same way content is in StringReplaceFilter, so lookups line up.
	// Replacements are stored as given. A repeated target keeps the later replacement.
	for (int i = 0; i < replaceList.size(); i += 2)
	{
	    String target = (String)replaceList.elementAt(i);
	    if (ignoreWhitespace)
	    {
		target = target.trim();
	    }
	    if (ignoreCase)
	    {
		// toLowerCase uses the default locale, the same call applied to content, so both sides
		// fold identically.
		target = target.toLowerCase();
	    }
	    replaceTable.put(target, replaceList.elementAt(i + 1));
	}
	StringReplaceFilter filter = new StringReplaceFilter(replaceTable, ignoreWhitespace, ignoreCase);
	// Replacement works on the result of cloneDeeper, not on inProduct itself.
	Product p = inProduct.cloneDeeper();
        p.apply(filter);
        return p;
    }
    
    /**
     * Private product content search and replace for string content in user-defined replacement list
     */
    class StringReplaceFilter 
	implements ProductFilter
    {
	Hashtable replaceTable = new Hashtable();
	boolean ignoreWhitespace;
	boolean ignoreCase;
	
	StringReplaceFilter(Hashtable replaceTable, boolean ignoreWhitespace, boolean ignoreCase)
	{
	    this.replaceTable = replaceTable;
	    this.ignoreWhitespace = ignoreWhitespace;
	    this.ignoreCase = ignoreCase;
	}
	
	/**
	 * Product filter for replacement in string content
	 */
	public boolean filter(ContainerProduct parent, Product p)
	{
	    if (p instanceof BasicProduct)
	    {
		Object content = p.getContent();
		if (content instanceof String)
		{
		    String stringContent = (String)content;
		    if (ignoreWhitespace)
		    {
			stringContent = stringContent.trim();
		    }
		    if (ignoreCase)
		    {
			stringContent = stringContent.toLowerCase();
		    }
		    // Matching is on the whole content, not on substrings. With both flags set, content "
		    // NO PROBLEMS " matches target "No problems", but "No problems today" does not.
		    Object newContent = replaceTable.get(stringContent);
		    if (newContent != null)
		    {
			BasicProduct bp = (BasicProduct)p;
			// Matched content is replaced entirely by the stored text. Unmatched content keeps its
			// original case and whitespace.
			bp.setContent((String)newContent);
		    }
		}
	    }
	    return true;
	}
    }
}
