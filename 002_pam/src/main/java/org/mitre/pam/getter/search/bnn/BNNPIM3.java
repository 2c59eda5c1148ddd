package org.mitre.pam.getter.search.bnn;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.getter.PIMShell1;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pdif.eventParser.ValueList;

/**
 * A PIM for obtaining news stories from
 * the Broadcast News Navigator.
 *
 */
public class BNNPIM3 extends PIMShell1 // class <BNNPIM3>
{

	// tags used in setting property values from BNN events
	private static final String TIME_BACK = "nDaysToSearchBack";
	private static final String SEARCH_STRING = "searchWords";
	private static final String TOPIC_STRING = "findTopic";
	private static final String PERSON_STRING = "findPerson";
	private static final String ORG_STRING = "findOrg";
	private static final String LOC_STRING = "findLocation";

	// default description to use
	private static String DEFAULT_DESCRIPTION =
		"Stories from the Acme Broadcast News Navigator.";

	/**
	* Key for attribute to specify the hostname for the BNN server
	*/
	private static final String BNN_HOST_QUERY = "bnnHostQuery";

	/**
	* Namespace constant for the name of the news source pogram
	*/
	public static final String GeoNODE_SourceProgram = "sourceProgram";

	/**
	* Namespace constant for date
	*/
	public static final String GeoNODE_DATE = "date";

	/**
	* Namespace constant for NamedEntityLocation
	*/
	public static final String GeoNODE_LOC = "namedEntityLocation";

	/**
	* Namespace constant for NamedEntityOrganization
	*/
	public static final String GeoNODE_ORG = "namedEntityOrganization";

	/**
	* Namespace constant for NamedEntityPerson
	*/
	public static final String GeoNODE_PERSON = "namedEntityPerson";

	/**
	 * Name of news source to search.  May be 
	* a comma-separated list.  Optional.
	*/
	public static final String SOURCE_SPEC = "sourceSpec";

	public BNNPIM3()	// ctor for <BNNPIM3>
	{
		// sets the description of this resource; this string is used
		// to describe any product's produced by this module
		 setDescription(DEFAULT_DESCRIPTION);

		// set default property values. These will be overwritten when
		// property elements are encountered in an event

		// set the properties and their allowed values
		setProperty(TIME_BACK, "1");	// number of days to search back
		// An empty string means the property is not set, and doFetch passes only nonempty values
		// on to GetBNN.
		setProperty(SEARCH_STRING, "");	// simple boolean query
		setProperty(TOPIC_STRING, "");	// required topic(s)
		setProperty(PERSON_STRING, "");	// person(s) to search for
		setProperty(ORG_STRING, "");	// string of organization(s)
		setProperty(LOC_STRING, "");	// string of location(s)

		// statically define the service suppliers.
		setProperty(BNN_HOST_QUERY, "http://bnnserver.example/tr/owa/BNN_revh.BnnFindStories");

		// default news source
		setProperty(SOURCE_SPEC, "CNN_Prime_News");

		// define what type of property editors to use
		metaIntegerInfo(TIME_BACK, 1, "Number of days to search");
		metaStringInfo(SEARCH_STRING, "", "Search string");
		metaStringInfo(TOPIC_STRING, "", "News topic");
		// People are edited as a multi-value list, while organization and location are single
		// strings.
		ValueList nullStrings = new ValueList("");
		metaMultiStringInfo(PERSON_STRING, nullStrings, "People (can be more than one) to search for");
		metaStringInfo(ORG_STRING, "", "Organization to search for");
		metaStringInfo(LOC_STRING, "", "Location to search for");
		metaStringInfo(BNN_HOST_QUERY, "http://bnnserver.example/tr/owa/BNN_revh.BnnFindStories",
			"URL for BNN server");
		metaStringInfo(SOURCE_SPEC, "CNN_Prime_News", "BNN news source");
	}

	// doFetch() does the real work of the PIM --
	// reads properties and elements from input event,
	// uses getter to fetch data,
	// wraps data at products
	// returns containing structured product
	public Product doFetch() 	// method <doFetch>
	{
		setProgress("beginning");
		// find host
		String host =
			getStringProperty(BNN_HOST_QUERY, "");

		// Every query URL is built on this host, so the fetch cannot go on without it.
		if ((host == null) || (host.length() == 0))
			throw new IllegalArgumentException(
				"Attribute " + BNN_HOST_QUERY + " must be supplied ");

		// determine search time period for news
		long nDays = 1;  // default

		try
		{
			// A value that is not a whole number is only warned about, and nDays keeps its default
			// of 1.
			String param = getStringProperty(TIME_BACK, "1");
			nDays = Long.parseLong(param);
		}
		catch (NumberFormatException e)
		{
			reporter.warning("nDaysToSearchBack"
							 + "value = "
							 + getStringProperty(TIME_BACK, "1")
							 + "; is not a valid integer");
		}

		// Days become milliseconds in long arithmetic. For example, nDays = 1 gives 86,400,000 ms,
		// so the search starts 24 hours before now.
		long date =
			System.currentTimeMillis() - (nDays * 1000 * 60 * 60 * 24);
		// A start at or before the epoch is rejected here instead of being sent to the server as a
		// date.
		if (date <= 0)
			throw new IllegalArgumentException(
				"Value for nDaysToSearchBack is out of range");
		Date startDate = new Date(date);

		// restrict to particular news sources, if defined
		ValueList sourceList = getPropertyValues(SOURCE_SPEC);
		GetBNN getbnn = new GetBNN(host, sourceList, reporter);

		String searchString = getStringProperty(SEARCH_STRING, "");
		if (searchString.length() != 0)
		{
			// in receipt of a query
			getbnn.setSearchString(searchString);
		}

		ValueList topics = getPropertyValues(TOPIC_STRING);
		if (topics.size() != 0)
		{
			getbnn.setTopics(topics);
		}

		ValueList people = getPropertyValues(PERSON_STRING);
		if (people.size() != 0)
		{
			getbnn.setPerson(people);
		}

		String orgString = getStringProperty(ORG_STRING, "");
		if (orgString.length() != 0)
		{
			getbnn.setOrg(orgString);
		}

		String locString = getStringProperty(LOC_STRING, "");
		if (locString.length() != 0)
		{
			getbnn.setLoc(locString);
		}

		// do the fetch
		try
		{
			// There are up to three attempts. An IOException on the first waits 60 s, and one on
			// the second waits 120 s. After the third attempt only a log line is written. Any
			// other exception ends the attempts. Whatever stories were parsed are used below in
			// every case.
			setProgress("Trying bnn");
			getbnn.getNow(startDate);
		}
		catch (IOException e)
		{
			try
			{
				Thread.sleep(60000);  // wait a minute

				setProgress("Retrying bnn (2)");
				getbnn.getNow(startDate);
			}
			catch (IOException e2)
			{
				try
				{
					Thread.sleep(120000);	 // wait two minutes

					setProgress("Retrying bnn (3)");
					getbnn.getNow(startDate);
				}
				catch (IOException e3)
				{
					log("Unable to get bnn on third try");
				}
				catch (Exception e4)
				{
					// do nothing
				}
			}
			catch (Exception e2)
			{
				// keep the interrupt status if the wait was interrupted
				if (e2 instanceof InterruptedException)
					Thread.currentThread().interrupt();
			}
		}
		catch (Exception e)
		{
			// do nothing
		}

		Vector list = getbnn.getStories();
		// When no story was found, the result is null rather than an empty container.
		if (list.size() == 0)
			return null;

		// wrap URLs and report as a vector of results

		if (searchString.length() != 0)
			setDescription(" Stories with keyword(s): " + searchString);
		else if (getDescription().startsWith(" Stories with keyword(s): "))
			setDescription(DEFAULT_DESCRIPTION);
		// The description is read after the keyword text may have replaced it, so the container
		// carries the keyword description.
		VectorProduct container = new VectorProduct(getId(), getDescription());

		// Summaries are added first and full stories second. With n stories the container holds 2n
		// products, and each pair shares the story's id and URL.
		for (Enumeration e = list.elements(); e.hasMoreElements(); )
		{
			// create text product containing summary
			BNNStory it = (BNNStory)e.nextElement();
			BasicProduct prod =
				new BasicProduct( it.id, it.date + " (Summary) " + it.summary);
			addProperties(prod, it);

			String url = getbnn.getURLfromStory(it);
			try
			{
				prod.setContent(new URL(url));
			}
			catch (Exception ex)	// if have a malformed URL
			{
				// A string that new URL rejects is kept as plain text content.
				prod.setContent(url);
			}

			container.addElement(prod);
		}

		// create text product containing story
		for (Enumeration e = list.elements(); e.hasMoreElements(); )
		{
			BNNStory it = (BNNStory)e.nextElement();
			BasicProduct prod =
				new BasicProduct( it.id, it.date + " (Story) " + it.story);
			addProperties(prod, it);

			String url = getbnn.getURLfromStory(it);
			try
			{
				prod.setContent(new URL(url));
			}
			catch (Exception ex)	// if have a malformed URL
			{
				prod.setContent(url);
			}

			container.addElement(prod);
		}

		return container;
	} // method </doFetch>

	/**
	 * Copies the story's source and date, and splits its comma-separated locations, people and
	 * organizations into lists. An empty field gives an empty list, and empty items such as "A,,B"
	 * are skipped. Spaces are kept, so "A, B" yields "A" and " B".
	 */
	private void addProperties(Product p, BNNStory story)	// method <addProperties>
	{
		((HasProperties) p).setProperty(GeoNODE_SourceProgram, story.source);
		((HasProperties) p).setProperty(GeoNODE_DATE, story.date);

		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(story.locations, ",");
		while ( st.hasMoreElements())
			v.addElement(st.nextElement());
		ValueList vl = new ValueList(v);
		((HasProperties) p).setPropertyValues(GeoNODE_LOC, vl);

		v = new Vector();
		st = new StringTokenizer(story.people, ",");
		while ( st.hasMoreElements())
			v.addElement(st.nextElement());
		vl = new ValueList(v);
		((HasProperties) p).setPropertyValues(GeoNODE_PERSON, vl);

		v = new Vector();
		st = new StringTokenizer(story.organizations, ",");
		while ( st.hasMoreElements())
			v.addElement(st.nextElement());
		vl = new ValueList(v);
		((HasProperties) p).setPropertyValues(GeoNODE_ORG, vl);
	} // method </addProperties>

} // class </BNNPIM3>
