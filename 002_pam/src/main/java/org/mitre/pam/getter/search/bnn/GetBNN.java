package org.mitre.pam.getter.search.bnn;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.mitre.pam.getter.search.parse.LoggingHTMLParser;
import org.mitre.pam.getter.search.parse.ParseException;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pdif.eventParser.ValueList;

	/************************************************************************/
	/** o- ready/preformed <GetBNN> -o**

	<P>
	This class has the primitive calls for retrieving stories
	from the Broadcast News Navigator, BNN.
	The search is done via a HTTP get command, and the
	results are parsed into a vector of BNNStory records.
	<P>
	*/
	public class GetBNN // class <GetBNN>
	{

	private Reporter reporter;
	private Date start_search;
	private Date end_search;
	private String urlstring;
	private String searchString;
	private String orgString;
	private String locString;
	private boolean doingWordSearch  = false;
	private boolean doingTopicSearch = false;
	private boolean doingPersonSearch = false;
	private boolean doingOrgSearch = false;
	private boolean doingLocSearch = false;

	/******************************************************************************************/
	/** o- instance variables ... . <GetBNN> </GetBNN> -o**

	The stories parsed from the BNN query results.
	<P>
	*/
	Vector stories = new Vector(50);

	/** hostname for BNN server, to be passed in at ctor time* */
	private String bnnRoot;

	/** URL search string */
	private String url_prefix;

	/** Vector to hold String sources, or null if no sources */
	private Vector sources = null;

	/** Vector to hold String topics, or null if no topics */
	private Vector topics = null;
	/** Vector to hold String names, or null if no names */
	private Vector people = null;

	/******************************************************************************************/
	/** o- init the Get <GetBNN> </GetBNN> -o**

	Initializes the Get; the query itself is a simple HTTP get.
	<P>
	*/
	/**
	 * ctor for <GetBNN>.
	 * @param host the query URL of the BNN server
	 * @param sourceList a list of BNN sources (programs) to search
	 * @param reporter logs errors
	*/

	public GetBNN(String host,
				  ValueList sourceList,
				  Reporter reporter)	// ctor <GetBNN>
	{
		this.reporter = reporter;
		bnnRoot = host;

		if (sourceList != null)
		{
			sources = new Vector();
			for (Enumeration e=sourceList.elements();
				e.hasMoreElements();)
			{
				String source = (String)e.nextElement();
				// Empty entries and "dummy" are dropped, because makeURL always sends
				// NewsAgency=dummy first. The remaining names are URL-encoded here once.
				if ((source.length() != 0) && !source.equals("dummy"))
					sources.addElement(URLEncoder.encode(source));
			}
		}
	} // ctor </GetBNN>

	/** Get a Vector of BNNStory's */
	public Vector getStories()
	{
		return stories;
	}

	/** Get the URL string used to fetch stories in this Get */
	public String getURLString()
	{
		return urlstring;
	}

	/** Generate the URL string needed to obtain (a copy of) a given BNNStory */
	public String getURLfromStory(BNNStory s)
	{
		return makeURL(s.id, false);
	}

	/**
	 * Builds the query URL. The part fixed by the search settings is built once and cached in
	 * url_prefix. Only StartRec, MetaTags and qsub change per call. For example, makeURL("1",
	 * true) for a word search ends with "&StartRec=1&MetaTags=True&qsub=Search".
	 */
	protected String makeURL(String startRec,	// method <makeURL>
							 boolean initialSearch)
	{
		boolean doingSearch =
			doingWordSearch || doingTopicSearch ||
			doingPersonSearch || doingOrgSearch ||
			doingLocSearch;

		// The cached prefix holds the settings and dates as they were when it was built. Setters
		// called later take effect only after getNow clears the cache.
		if (url_prefix == null)
		{
			StringBuffer sb = new StringBuffer(80);
			sb.append(bnnRoot);
			sb.append("?NewsAgency=dummy");

			if (sources != null)
			{
				String s;
				for (Enumeration e = sources.elements();
					 e.hasMoreElements();)
				{
					sb.append("&NewsAgency=");
					s = (String)e.nextElement();
					sb.append(s);
				}
			}

			sb.append("&FromDate=");
			sb.append(makeDateString(start_search));
			sb.append("&ToDate=");
			sb.append(makeDateString(end_search));

			// These preferences are for the Web UI
			sb.append("&DTheme=dummy&DPerson=dummy&DOrg=dummy&DLoc=dummy");

			sb.append("&Qty=10");

			if (doingSearch)
				sb.append("&ret_url=bnn_revh.bnn_search");
			else
				sb.append("&ret_url=bnn_revh.bnn_browse");

			// topics is never null here, because setTopics creates the vector before it sets this
			// flag. The same holds for people below.
			if (doingTopicSearch)
			{
				for (Enumeration e = topics.elements();
					 e.hasMoreElements();)
				{
					sb.append("&DTheme=");
					sb.append(e.nextElement());
				}
			}

			if (doingPersonSearch)
			{
				for (Enumeration e = people.elements();
					 e.hasMoreElements();)
				{
					sb.append("&DPerson=");
					sb.append(e.nextElement());
				}
			}

			if (doingOrgSearch)
			{
				sb.append("&DOrg=");
				sb.append(orgString);
			}

			if (doingLocSearch)
			{
				sb.append("&DLoc=");
				sb.append(locString);
			}

			if (doingWordSearch)
			{
				sb.append("&qop=ALL");
				sb.append("&qterm=");
				sb.append(searchString);
			}
			else
			// these are for the web UI
			{
				sb.append("&qop=N");
			}

			url_prefix = sb.toString();
		}

		StringBuffer sb = new StringBuffer(url_prefix);

		sb.append("&StartRec=");
		sb.append(startRec);

		sb.append("&MetaTags=");
		sb.append(initialSearch ? "True" : "False");

		if (initialSearch)
		{
			if (doingSearch)
				sb.append("&qsub=Search");
			else
				sb.append("&qsub=Story");
		}
		else
		{
			sb.append("&qsub=Next+Story");
		}

		return sb.toString();
	} // method </makeURL>

	/******************************************************************************************/
	/** o- the inner juice of the things <getNow> </getNow> -o**

	The actual nuts and bolts of the query.
	This fills up the Vector instance var "stories".

	@param startDate date (inclusive) to start search from
	@exception IOException as required for I/O
	@exception ParseException on parsing errors
	<P>
	*/
	public void getNow(Date startDate)
		throws IOException,
			   ParseException	// method <getNow>
	{
		start_search = startDate;
		end_search =
			new Date();	 // search until now
		// Clearing the cache makes the new start and end dates part of the prefix.
		url_prefix = null;

		// The first results page starts at record 1 and asks for meta tags.
		urlstring = makeURL("1", true);
		reporter.debugMsg("BNN query: ", urlstring, null, null, "logQueries");

		URL bnnURL = new URL(urlstring);

		// open the URL for reading
		InputStream urlStream = bnnURL.openStream();
		LoggingHTMLParser parser = new LoggingHTMLParser(urlStream, reporter);

		// The following is a long and monotonous chunk of parsing code.
		// It builds a BNNStory from the BNN results, which are returned
		// as HTML.  In general, the BNNStory is an XML record of the
		// story, so XML parsing would be nicer.

		try
		{
			// Each story is read as a fixed sequence of tags: Summary, StoryId, Source, Date,
			// Length, PERSON, ORGANIZATION, LOCATION, Story. Reordering these calls changes which
			// text lands in which field.
			while (parser.SkipToAfterTag("<X-BNN-Summary>"))
			{
				BNNStory s = new BNNStory();
				String temp;

				temp = parser.GetUntilTag("</X-BNN-Summary>");
				temp = temp.trim();
				// A value wrapped in an HTML comment is unwrapped by dropping 4 leading and 3
				// trailing characters, so "<!--CNN-->" becomes "CNN".
				if (temp.startsWith("<!--") && temp.endsWith("-->"))
					temp = temp.substring(4, temp.length() - 3);
				s.summary = temp;
				parser.SkipToAfterTag("</X-BNN-Summary>");

				parser.SkipToAfterTag("<X-BNN-StoryId>");
				temp = parser.GetUntilTag("</X-BNN-StoryId>");
				temp = temp.trim();
				if (temp.startsWith("<!--") && temp.endsWith("-->"))
					temp = temp.substring(4, temp.length() - 3);
				s.id = temp;
				parser.SkipToAfterTag("</X-BNN-StoryId>");

				parser.SkipToAfterTag("<X-BNN-Source>");
				temp = parser.GetUntilTag("</X-BNN-Source>");
				temp = temp.trim();
				if (temp.startsWith("<!--") && temp.endsWith("-->"))
					temp = temp.substring(4, temp.length() - 3);
				s.source = temp;
				parser.SkipToAfterTag("</X-BNN-Source>");

				parser.SkipToAfterTag("<X-BNN-Date>");
				temp = parser.GetUntilTag("</X-BNN-Date>");
				temp = temp.trim();
				if (temp.startsWith("<!--") && temp.endsWith("-->"))
					temp = temp.substring(4, temp.length() - 3);
				s.date = temp;
				parser.SkipToAfterTag("</X-BNN-Date>");

				// length tags (HMS); not doing much with that now
				parser.SkipToAfterTag("<X-BNN-Length>");
				temp = parser.GetUntilTag("</X-BNN-Length>");
				temp = temp.trim();
				if (temp.startsWith("<!--") && temp.endsWith("-->"))
					temp = temp.substring(4, temp.length() - 3);
				s.length = temp;
				parser.SkipToAfterTag("</X-BNN-Length>");

				parser.SkipToAfterTag("<X-BNN-PERSON>");
				temp = parser.GetUntilTag("</X-BNN-PERSON>");
				temp = temp.trim();
				if (temp.startsWith("<!--") && temp.endsWith("-->"))
					temp = temp.substring(4, temp.length() - 3);
				s.people = temp;
				parser.SkipToAfterTag("</X-BNN-PERSON>");

				parser.SkipToAfterTag("<X-BNN-ORGANIZATION>");
				temp = parser.GetUntilTag("</X-BNN-ORGANIZATION>");
				temp = temp.trim();
				if (temp.startsWith("<!--") && temp.endsWith("-->"))
					temp = temp.substring(4, temp.length() - 3);
				s.organizations = temp;
				parser.SkipToAfterTag("</X-BNN-ORGANIZATION>");

				parser.SkipToAfterTag("<X-BNN-LOCATION>");
				temp = parser.GetUntilTag("</X-BNN-LOCATION>");
				temp = temp.trim();
				if (temp.startsWith("<!--") && temp.endsWith("-->"))
					temp = temp.substring(4, temp.length() - 3);
				s.locations = temp;
				parser.SkipToAfterTag("</X-BNN-LOCATION>");

				parser.SkipToAfterTag("<X-BNN-Story>");
				temp = parser.GetUntilTag("</X-BNN-Story>");
				temp = temp.trim();
				if (temp.startsWith("<!--") && temp.endsWith("-->"))
					temp = temp.substring(4, temp.length() - 3);
				s.story = temp;
				parser.SkipToAfterTag("</X-BNN-Story>");

				// getNow only appends to stories and never clears it, so stories from earlier
				// calls on this object stay in the list.
				stories.addElement(s);
			}	 // end while <parser.SkipToAfterTag("<X-BNN-Summary>")>
		}	 // end try <parser>
		catch (Exception ex)
		{
			reporter.reportException(ex);
		}
		catch (Error er)
		{
			reporter.reportException(er);
			throw new ParseException(er.getMessage());
		}
		finally
		{
			// The stream is closed on every path out of the parse.
			urlStream.close();
		}
	}	 // method </getNow>

	protected String makeDateString(Date d)
	{
		// The pattern is day, abbreviated English month name and four-digit year. A new formatter
		// is made per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		return sdf.format(d);
	}

	/**
	 * Set a search string for use in the BNN query.
	 * Calling this method causes the query to use this
	 * string to search for stories, not just to find top stories.
	 * @param ss a <code>String</code> containing a simple boolean search expression
	 */
	public void setSearchString(String ss)
	{
		// Each setter URL-encodes its values once, and makeURL appends them unchanged. With
		// URLEncoder, spaces become "+".
		searchString = URLEncoder.encode(ss);
		doingWordSearch = true;
	}

	/**
	 * Set the topics to limit selection of stories for BNN query.
	 * Calling this method causes the query to use these
	 * strings to search for sources that are about one of these topics
	 * @param vl a <code>ValueList</code> containing named topics
	 */
	public void setTopics(ValueList vl)
	{
		topics = new Vector(vl.size());
		for (Enumeration e=vl.elements();
			 e.hasMoreElements();)
		{
			String topic = (String) e.nextElement();
			// Empty names are skipped, and the flag is set only for a nonempty name. A list of
			// only empty strings leaves topic search off.
			if (topic.length() != 0)
			{
				topics.addElement(URLEncoder.encode(topic));
				doingTopicSearch = true;
			}
		}
	}

	/**
	 * Set the people names to limit selection of stories for BNN query.
	 * Calling this method causes the query to use these
	 * strings to search for sources that are about one of these people
	 * @param vl a <code>ValueList</code> containing named people
	 */
	public void setPerson(ValueList vl)
	{
		people = new Vector(vl.size());
		for (Enumeration e=vl.elements();
			 e.hasMoreElements();)
		{
			String person = (String) e.nextElement();
			if (person.length() != 0)
			{
				people.addElement(URLEncoder.encode(person));
				doingPersonSearch = true;
			}
		}
	}

	/**
	 * Set the organization names to limit selection of stories for BNN query.
	 * Calling this method causes the query to use this
	 * string to search for sources that are about these organizations
	 * @param os a <code>String</code> containing named organizations
	 */
	public void setOrg(String os)
	{
		// Unlike topics, an empty string still turns the organization search on. doFetch calls
		// this only with a nonempty string.
		orgString = URLEncoder.encode(os);
		doingOrgSearch = true;
	}

	/**
	 * Set the location names to limit selection of stories for BNN query.
	 * Calling this method causes the query to use this
	 * string to search for sources that are about these locations
	 * @param ls a String containing named locations
	 */
	public void setLoc(String ls)
	{
		locString = URLEncoder.encode(ls);
		doingLocSearch = true;
	}

	} // class </GetBNN>
