package org.mitre.pam.aggregator;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pdif.eventParser.ValueList;

/*
* Juggler class that passes through only those products that match
* the keywords configured to this object.
* 
*/
public class KeyMatch extends NoSchedBase
{
	private String delimiter = " ";

	private int method = KeyMatch.MATCH_ANY;

	private String [] keyList;
	/**
	 * Both arrays are rebuilt for every product tested, so keyList and found always have the same
	 * length and each key can count at most once per product.
	 */
	private boolean [] found; // parallel to keyList
	private int matchesNeeded; // keywords still to be found

	// legal values of method
	private static final int MATCH_ANY = 0;
	private static final int MATCH_ALL = 1;

	private static final String KEYS = "keys";
	private static final String KEY_WORDS = "keyWords";
	private static final String METHOD = "method";
	private static final String DELIMITER = "delimiter";

	private static final String [] DEFAULT_KEYS = {
		"keyWord1", "keyWord2", "keyWordn"};
	private static final String [] METHODS = { "any", "all"};

    private static final String DEBUG_KEY= "KeyMatch";

	/**
	*	ctor for KeyMatch
	*/
	public KeyMatch()
	{
		setDescription("Passes aggregate product if it matches a list of keywords");

		ValueList vl = new ValueList(DEFAULT_KEYS);
		setPropertyValues(KEY_WORDS, vl);
		setProperty(METHOD, METHODS[KeyMatch.MATCH_ANY]);

		metaMultiStringInfo(KEY_WORDS, vl,
			"keys separated by spaces");

		metaEnumerationInfo(METHOD, METHODS[KeyMatch.MATCH_ANY],
			"how key words are used", METHODS);

	}

	/*
	* Main call back inherited from Juggler
	*	@args- product to test
	*	@return - the product if it matched, otherwise null
	*/
	public Product buildProduct(Product prod)
	{
		if (prod == null)
			return null;

		return (isMatched(prod)?prod:null);
	}

	/*
	* hook for subclasses, time, etc. -- this is the pruner
	*	@ args- product to test
	*	@ return- true if it matched
	*/
	protected boolean isMatched(Product productToTest)
	{
		// Read string given by caller
		String keys = getStringProperty(KEYS, "");

		// A non-empty "keys" property is a one-shot override. It is split on the delimiter, stored
		// as keyWords, and then removed together with the delimiter, so later calls reuse
		// keyWords.
		if ((keys.length()) > 0)
		{
			// a list of words was passed in
			// convert to a list of strings

			delimiter = getStringProperty(DELIMITER, " ");

			StringTokenizer st = new StringTokenizer(keys, delimiter);

			// load the vector with the key words
			int n = st.countTokens();
			// A string made only of delimiters yields no tokens. The product is rejected and
			// "keys" stays set, so the same split happens again on the next call.
			if (n == 0)
				return false;

			Vector vKeys = new Vector(n);

			int i;
			for (i = 0; ((i < n) &&
						(st.hasMoreElements())); i++)
				vKeys.addElement(st.nextElement());

			// remove the old values and replace them with new list
			removeProperty(KEYS);
			removeProperty(DELIMITER);

			setPropertyValues(KEY_WORDS, new ValueList(vKeys));
		}

		Vector keyWords = getPropertyValues(KEY_WORDS).getVectorOfElements();

		// its possible to not have any key words
		int nWords = keyWords.size();
		if (nWords == 0)
			return false;

		// conver to strings
		// make our parallel data structure
		keyList = new String[nWords];
		found = new boolean [nWords];

		for (int i = 0; i < nWords; ++i)
		{
			keyList[i] = (String) keyWords.elementAt(i);
		}


		// determine keyMatch/ pass thru condition
		int method;
		String methProp = getStringProperty(METHOD, METHODS[KeyMatch.MATCH_ANY]);

		// Any method value other than "any" (case ignored) is treated as "all".
		if (methProp.equalsIgnoreCase(METHODS[KeyMatch.MATCH_ANY]))
			method = KeyMatch.MATCH_ANY;
		else
			method = KeyMatch.MATCH_ALL;


		// "any" needs one hit; "all" needs every key, e.g. three keywords need three hits.
		matchesNeeded = (method == KeyMatch.MATCH_ANY)?1:keyList.length;
		return visit(productToTest);
	}

	/*
	* Reentrant local visitor to traverse the products
	* 	@args- product to look for keywords in
	*	matchesNeeded counts down across the whole product, sub-products included
	*/
	private boolean visit(Product productToTest)
	{
		// this could be many many messages
		reporter.debugMsg("looking for matches ", null, null, null, DEBUG_KEY);

		if (productToTest instanceof ContainerProduct)
		{
			// this is a VectorProduct or something like it
			// so iterate looking for more Products
			ContainerProduct vp = (ContainerProduct) productToTest;

			Enumeration content = (Enumeration) vp.getContent() ;

			while (content.hasMoreElements())
			{
				Product element = (Product) content.nextElement();

				if ( visit(element))
					return true;
			}
		}
		else if (productToTest instanceof BasicProduct)
		{
			// this is a basicproduct, so look for keywords
			Object content = productToTest.getContent();

			// we'll only consider strings
			if (!(content instanceof String))
				return false;

			int n = keyList.length;
			String s = (String) content;

			for (int i = 0; i< n; ++i)
			{
				if (!found[i])
				{
					if (s.indexOf(keyList[i]) >= 0)
					{
						found[i] = true; // don't check again

						reporter.debugMsg(" matched '", keyList[i],
							"'", null, DEBUG_KEY);

						// The decrement is local to this call, so only hits found in this one
						// string move the count towards zero.
						if (--matchesNeeded == 0)
							return true;
					}
				}
			}
		}
		else
		{
			// Only container and basic products are expected; anything else is reported and counts
			// as no match.
			reporter.assert_(false, "Unknown Product type encountered.", productToTest,
					null, null);
		}

		return false;
	}
}
