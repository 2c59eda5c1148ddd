package org.mitre.pam.getter.webcopy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.getter.search.parse.LoggingHTMLParser;
import org.mitre.pam.getter.search.parse.Token;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.store.FileRef;

/**
 Class to copy a web page, and optionally the pages it links to on the
 same site, into a local directory. Links in the copied HTML are
 re-pointed to the local copies, or to the absolute remote URL.
 WebCopy is not thread safe.

 some notes:

 WebCopy's selection of component files is actually done during HTML copy.  Getting
 a list of component files is done as a side effect of parsing HTML
 using the LoggingHTMLParser.  This list is returned to the PIM.

*/

public final class WebCopy
{
	/** key for debugmsg */
	private static final String DEBUG_KEY = "WebCopy";

	/** directory the copied files are written to */
	private File localWorkingDir = null;
	/**
	 * Levels count from 0 at the start page. From this level on only gif/jpg links are still
	 * queued.
	 */
	private int maxDepth = 1;
	/**
	 * When null or empty, startCopy stores a generated name here, and later copies by this
	 * instance reuse it.
	 */
	private String indexFileName = null;
	/** links being copied at the current depth */
	private Hashtable copyingNowLinks;
	/** links to copy at the next depth */
	private Hashtable linksToCopyNext = new Hashtable();

	/** links already copied */
	private Hashtable copiedLinks = new Hashtable();

	// the root link of this copy.
	private LinkObject rootLink = null;
	/** identifies site we confine downloads to */
	private String rootSite = null;

	private Reporter reporter;

	// remote source management
	private Hashtable requestProperties = new Hashtable();

	/** InputStream for remote resource  */
	InputStream remoteInputStream = null;

	/** true if at final depth of copy - save some copy time if do not copy more levels   */
	boolean atFinalCopyDepth = false;




	public WebCopy( Reporter reporter )
	{
		this.reporter = reporter;
	}

	public void addRequestProperty( String property, String value )
	{
		// A second call with the same header name replaces the earlier value. Every header is
		// applied to each fetched connection.
		requestProperties.put( property, value );
	}
	/**
	 Method to determine if link should be left remote.
	*/
	private boolean alwaysRemote( String link )
	{
		// The caller resolves and lowercases links first, so a relative link arrives here with its
		// page's scheme and matches by prefix.
		String name = link.toLowerCase();
		if ( name.startsWith( "gopher:" ) )
		{
			return true;
		}
		else if ( name.startsWith( "ftp:" ) )
		{
			return true;
		}
		else if ( name.startsWith( "file:" ) )
		{
			return true;
		}
		else if ( name.startsWith( "telnet:" ) )
		{
			return true;
		}
		else if ( name.startsWith( "news:" ) )
		{
			return true;
		}
		else if ( name.startsWith( "mailto:" ) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 Method to put the local link source into tag string.
	 Handles a trailing anchor.
 	*/
	private String pointLocal( String tagstr, String link, LinkObject linkObj )
	{
		// Only the first occurrence of link in tagstr is replaced. The tag was rebuilt from the
		// same parameter values that link came from.
		int index = tagstr.indexOf( link );
		String beforeLink = tagstr.substring( 0, index );
		String afterLink = tagstr.substring( (index + link.length()) );

		// The local file, then this link's own trailing anchor, if any (a known linkObj holds the
		// anchor of the first link seen).
		int anchorLoc = link.indexOf( '#', 0 );
		tagstr =
			new StringBuffer( beforeLink )
							.append( linkObj.getFile().getName() )
							.append( anchorLoc >= 0 ? link.substring( anchorLoc ) : "" )
							.append( afterLink )
							.toString();
		return tagstr;
	}

	/**
	 Method to put back the remote URL in the stream.
	*/
	private String pointBack( String tagstr, String link, LinkObject linkObj )
	{
		// getRemoteAbsolute is the full resolved URL, so any fragment in the link is kept.
		int index = tagstr.indexOf( link );
		String beforeLink = tagstr.substring( 0, index );
		String afterLink = tagstr.substring( (index + link.length()) );
		tagstr =
				new StringBuffer( beforeLink )
								.append( linkObj.getRemoteAbsolute() )
								.append( afterLink )
								.toString();
		return tagstr;
	}



	/**
	 * Takes the text from the first dot of the last path segment, with the query removed. Example:
	 * "/dir/page.v2.html?x=1" gives "/page.v2.html" and then ".v2.html"; with no dot it returns
	 * "".
	 */
	private static String getExtension( URL linkURL )
	{
		// get the extension from the file name.
		String file = linkURL.getFile(); // recall always abs path

		int paramIndex = file.indexOf( '?' );
		if ( paramIndex != -1 )
		{
			file = file.substring( 0, paramIndex );
		}

		// grab all after the last /
		int slashIndex = file.lastIndexOf( "/" );
		if ( slashIndex != -1 )
		{
			file = file.substring( slashIndex );
		}

		int index = file.indexOf( "." );
		// if extension not found, return "".
		if ( index == -1 )
		{
			return "";
		}
		return file.substring( index );
	}

	public void setLocalDir( File localDir )
	{
		this.localWorkingDir = localDir;
		// Every local file is created in this directory, so set it before startCopy.
		this.localWorkingDir.mkdirs();
	}



	/**
	 Sets the file name of the root (index) file.
	*/
	public void setIndexFile( String index )
	{
		indexFileName = index;
	}

	/**
	 The timeout is not used.
	*/
	public void setTimeout( long timeout )
	{
	}

	public void setMaxDepth( int maxdepth )
	{
		// With 1, the start page, the same-site pages it links to, and the gif/jpg images of both
		// are copied.
		this.maxDepth = maxdepth;
	}

	public void startCopy( URL startingURL )
	{
		int currentDepth = 0;

		File rootFile = null;

		try
		{
			if ( indexFileName == null || indexFileName.length() == 0 )
			{
				indexFileName = FileRef.getNewFileId( "index", "html" );
			}

			rootFile = new File( localWorkingDir, indexFileName );

			// The root is queued like any other link, so the loop fetches it at level 0.
			rootLink = new LinkObject( rootFile, startingURL );
			rootLink.isRootComponent = true;
			addNextLink( rootLink );
			// With maxDepth 0 the start page is already at its final level, so only its images get
			// queued.
			atFinalCopyDepth = (currentDepth >= maxDepth) ? true : false;

			// copy at most 6 levels
			while ( currentDepth < 6 && linksToCopyNext.size() > 0 )
			{
				reporter.debugMsg( "WebCopy currentDepth = ",
					Integer.toString(currentDepth),
					"  links to copy = ", Integer.toString(linksToCopyNext.size()), DEBUG_KEY );
				// move links to copy next - to the link to copy now list.

				copyingNowLinks = linksToCopyNext;
				// A fresh table is needed because copyModifyLinks adds to linksToCopyNext while
				// copyLinks walks copyingNowLinks.
				linksToCopyNext = new Hashtable();

				copyLinks( copyingNowLinks );

				currentDepth += 1;
				// Recomputed before the next level, so links found there are judged against the
				// new level.
				atFinalCopyDepth = (currentDepth >= maxDepth) ? true : false;
			}

		}
		// just catch and report exceptions
		catch ( java.lang.Exception e )
		{
			// Any exception ends the whole copy. Files copied so far stay in copiedLinks.
			reporter.reportException( e );
		}
	}

	private void addCopiedLink( LinkObject link )
	{
		// Keyed by the fully-qualified string, so a second link with the same key replaces the
		// first.
		String name = link.getFullyQualified();
		copiedLinks.put( name, link );
	}
	private void addNextLink( LinkObject link )
	{
		String name = link.getFullyQualified();
		// Same key rule as copiedLinks, so a URL is queued at most once per level.
		linksToCopyNext.put( name, link );
	}

	/**
	 Determine if the link object is already known - if it is, return
	 it.
	 Does NOT alter list states.
	*/
	private LinkObject getExistingLinkObject( LinkObject lo )
	{
		// Lookup order is copied, then current level, then next level. copyingNowLinks is only set
		// inside startCopy's loop, which is the only place this runs.
		String name = lo.getFullyQualified();
		LinkObject foundObject = null;

		foundObject = (LinkObject) copiedLinks.get( name );

		if ( foundObject == null )
		{
			foundObject = (LinkObject) copyingNowLinks.get( name );
			if ( foundObject == null )
			{
				foundObject = (LinkObject) linksToCopyNext.get( name );
			}
		}
		return foundObject;
	}


	/**
	 Returns the LinkObjects of all copied files.
	*/
	public Enumeration getResults()
	{
		// Hashtable order is unspecified, so callers find the root by isRootComponent, not by
		// position.
		return copiedLinks.elements();
	}

	/**
	 Returns the number of copied files.
	*/
	public int getResultCount()
	{
		return copiedLinks.size();
	}


	/**
	 @param contextURL the url of this HTML to use as context in resolving
	 links.  if HTML has <base href="">, URL of "href" will be used
	 instead of this URL.
	 Remember to pass the URL the HTML came from *before* this parse, not
	 through the BASE href later.
	*/
	private void copyModifyLinks( URL contextURL, InputStream in, PrintStream htmlFile )
	{

		// The parser reads the stream that copyLinks opened and later closes. This method closes
		// neither that stream nor htmlFile.
		LoggingHTMLParser parser = new LoggingHTMLParser( in, reporter );
		try
		{

			Token tok = null;
			tok = parser.getNextToken();

			/*
			Parse each token.
			Attributes HREF, SRC are re-pointed as necessary.
			*/

			// token kind 0 is end of input
			while ( tok.kind != 0 )
			{
				LinkObject newLinkObject = null;

				// replace HREF (kinds 4, 7) or SRC (kind 41) w/ references to
				// local copies.
				if ( (tok.kind == 4)
					|| (tok.kind == 7)
					|| (tok.kind == 41) )
				{

					Vector names = new Vector();


					// collect the attribute names (kind 84) up to the closing tag (kind 79)
					int index = 1;
					// Looks ahead by index, collecting attribute names in source order so the tag
					// can be rebuilt in that order.
					Token temp = parser.getToken( index++ );

					while ( temp.kind != 79 && temp.kind != 0 )
					{
						if ( temp.kind == 84 )
						{
							names.addElement( new String( temp.image ) );
						}
						temp = parser.getToken( index++ );
					}

					String value = null;
					String link = null;
					Hashtable params = null;
					if ( (tok.kind == 4)
						|| (tok.kind == 7) )
					{
						params = parser.ProcessParameters();
						value = (String) params.get( "HREF" );
						if ( value != null )
						{
							link = value;
						}
					}
					else if ( tok.kind == 41 )
					{
						params = parser.ProcessParameters();
						value = (String) params.get( "SRC" );
						if ( value != null )
						{
							link = value;
						}
					}

					// if no link, stream back token.
					if ( link == null )
					{
						htmlFile.print( tok.image );
						int size = names.size();
						String val = null;
						for ( int i = 0; i < size; i++ )
						{
							String key = (String) names.elementAt( i );
							htmlFile.print( new StringBuffer( " " ).append( key ).toString() );
							// Values are looked up by upper-cased name and always re-quoted with
							// double quotes. Attributes without a value are written bare.
							if ( (val = (String) params.get( key.toUpperCase() )) != null )
							{
								htmlFile.print( new StringBuffer( "=\"" ).append( val ).append( "\"" ).toString() );
							}
						}
						htmlFile.print( ">" );
						tok = parser.getNextToken();
						continue;
					}

					// got a link, check if link already processed, or create new link object.

					try
					{
						// Resolved against the page URL, or against a BASE href seen earlier in
						// the page. A new local file name is drawn even when the link turns out to
						// be known.
						URL newLinkURL = new URL( contextURL, link );
						File f = new File( localWorkingDir,
							new StringBuffer( String.valueOf( FileRef.getNewFileId() ) ).append( getExtension( newLinkURL ) ).toString() );

						newLinkObject = new LinkObject( f, newLinkURL );
					}
					catch ( java.net.MalformedURLException e )
					{
						// bad link: stream back token and go to next
						htmlFile.print( tok.image );
						int size = names.size();
						String val = null;
						for ( int i = 0; i < size; i++ )
						{
							String key = (String) names.elementAt( i );
							htmlFile.print( new StringBuffer( " " ).append( key ).toString() );
							if ( (val = (String) params.get( key.toUpperCase() )) != null )
							{
								htmlFile.print( new StringBuffer( "=\"" ).append( val ).append( "\"" ).toString() );
							}
						}
						htmlFile.print( ">" );
						tok = parser.getNextToken();
						continue;
					}


					// A known link reuses its earlier local file, so each fully-qualified URL is
					// fetched at most once per copy.
					LinkObject lo = getExistingLinkObject( newLinkObject );
					String tagstr = new String( tok.image );
					int size = names.size();
					String val = null;
					for ( int i = 0; i < size; i++ )
					{
						String key = (String) names.elementAt( i );
						tagstr = new StringBuffer( tagstr ).append( " " ).append( key ).toString();
						if ( (val = (String) params.get( key.toUpperCase() )) != null )
						{
							tagstr = new StringBuffer( tagstr ).append( "=\"" ).append( val ).append( "\"" ).toString();
						}
					}
					tagstr = new StringBuffer( tagstr ).append( ">" ).toString();


					if ( lo != null )
					{
						tagstr = pointLocal( tagstr, link, lo );
					}
					else
					{

						// test for deciding to copy local or remote.
						boolean copyIt = false;
						// The order of the tests matters. Non-web schemes stay remote first;
						// gif/jpg images are then copied from any host and at any level; only
						// after that do level, query string and host decide.
						String sourceName = newLinkObject.getURL().toString().toLowerCase();
						if ( alwaysRemote( sourceName ) )
						{
							copyIt = false;
						}
						else if ( sourceName.endsWith( ".gif" ) || sourceName.endsWith( ".jpg" ) )
						{
							copyIt = true;
							newLinkObject.isSupportComponent = true;
						}
						else if ( atFinalCopyDepth )
						{
							copyIt = false;
						}
						// hardening for cgi links
						// leave if question mark
						else if ( sourceName.indexOf( "?" ) >= 0 )
						{
							copyIt = false;
						}
						// now check if this is from the same site as root:
						else if ( isFromSameSite( newLinkObject ) )
						{
							copyIt = true;
						}
						else
						{
							copyIt = false;
						}

						if ( copyIt )
						{
							// Queued for the next level. The tag already points at its local file
							// name, which is fixed before the fetch.
							addNextLink( newLinkObject );
							tagstr = pointLocal( tagstr, link, newLinkObject );

						}
						else
						{
							tagstr = pointBack( tagstr, link, newLinkObject );
						}
					}
					htmlFile.print( tagstr );
					tok = parser.getNextToken();
					continue;
				}
				// kind 9 is the BASE tag
				else if ( (tok.kind == 9) )
				{
					Hashtable params = parser.ProcessParameters();
					String base = (String) params.get( "HREF" );
					// The href is parsed without a context, so only an absolute BASE is used;
					// otherwise the previous context stays. It affects only links after the BASE
					// tag.
					if ( base != null && base.length() != 0 )
					{
						// try to set as new context URL for resolving links.
						try
						{
							contextURL = new URL( base );
							reporter.debugMsg( "Use BASE URL for context", base,
								null, null, DEBUG_KEY );
						}
						catch ( MalformedURLException e )
						{
							reporter.debugMsg( "Unable to use Base href URL",
								base, contextURL,
								e, DEBUG_KEY );
						}
					}
					htmlFile.print( "<!" );
					tok = parser.getToken( 0 );
					continue;
				}

				// otherwise, copy token and go back to the parser for next valid
				// token.
				htmlFile.print( tok.image );
				tok = parser.getNextToken();


			}

		}
		catch ( Exception ex )
		{
			reporter.reportException( ex );
		}
		catch ( Error e )
		{
			// do nothing - Error from Parser
		}
	}

	/**
	 Method for deciding if a link comes from the same site as the root link.
	 Tests host.
	*/
	private boolean isFromSameSite( LinkObject link )
	{
		// Cached once per instance from the root URL. Only the host is compared, ignoring case,
		// protocol and port.
		if ( rootSite == null )
		{
			// fill in site of root link, once.
			rootSite = rootLink.getURL().getHost();
			reporter.assert_( rootSite != null, "WebCopy.isFromSameSite gets null root site", null, null, null );
		}

		if ( rootSite == null )
		{
			return false;
		}

		return rootSite.equalsIgnoreCase( link.getURL().getHost() );
	}


	/**
	 method to copy (if necessary) the links.
	 Input is a hashtable of LinkObjects which have
	 a local file name and a URL.
	*/
	private void copyLinks( Hashtable copyingNowLinks )
	{
		Enumeration enumeration = copyingNowLinks.elements();
		while ( enumeration.hasMoreElements() )
		{
			FileOutputStream out = null;
			LinkObject thisLinkObject = null;
			// for each object, get the link

			try
			{
				// Reset for each link so that finally closes only this link's stream.
				remoteInputStream = null;

				out = null;
				thisLinkObject = (LinkObject) enumeration.nextElement();

				URL contextURL = thisLinkObject.getURL();
				URLConnection urlc = contextURL.openConnection();
				addPropertiesToURL( urlc, requestProperties );
				remoteInputStream = urlc.getInputStream();
				out = new FileOutputStream( thisLinkObject.getFile() );

				thisLinkObject.setMIMEType( urlc.getContentType() );
				// 0 means the last modified time is unknown; use the current time.
				long lastModified = urlc.getLastModified();
				if ( lastModified == 0 )
				{
					lastModified = System.currentTimeMillis();
				}
				thisLinkObject.setLastModified( lastModified );

				reporter.debugMsg( " Fetch ", thisLinkObject.getURL(), " to ", thisLinkObject.getFile(), DEBUG_KEY );

				// Only an exact "text/html" (any case) is parsed for links. A content type with
				// parameters attached is copied byte for byte.
				if ( !"text/html".equalsIgnoreCase( urlc.getContentType() ) )
				{
					reporter.debugMsg( "  WebCopy binary ", null, null, null, DEBUG_KEY );
					byte buf[] = new byte[4096];
					int len;
					while ( (len = remoteInputStream.read( buf )) != -1 )
					{
						out.write( buf, 0, len );
					}
				}
				else
				{
					// process through parser
					reporter.debugMsg( "  WebCopy text/html ", null, null, null, DEBUG_KEY );
					copyModifyLinks( contextURL, remoteInputStream, new PrintStream( out ) );
				}
			}
			catch ( IOException e )
			{
				// not unusual, since many links are broken
			}
			catch ( Exception e )
			{
				reporter.reportException( e );
			}
			finally
			{
				// remote Input stream is shared with parser, so we
				// close here.
				if ( remoteInputStream != null )
				{
					try
					{
						remoteInputStream.close();
					}
					catch ( IOException e )
					{
						// do nothing
					}
				}
				if ( out != null )
				{
					// A link counts as copied once its local file was opened, even if reading
					// stopped part way.
					addCopiedLink( thisLinkObject );
					try
					{
						out.close();
					}
					catch ( IOException e )
					{
						// do nothing
					}
				}
			}
		}
	}

	/**
	 Add all the optional properties to this url.
	*/
	private void addPropertiesToURL( URLConnection urlc, Hashtable requestProperties )
	{
		Enumeration e = requestProperties.keys();
		while ( e.hasMoreElements() )
		{
			String prop = (String) e.nextElement();
			String value = (String) requestProperties.get( prop );
			urlc.setRequestProperty( prop, value );
		}
	}





}
