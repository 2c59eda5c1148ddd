package org.mitre.pam.getter.webcopy;

import java.io.File;
import java.net.URL;

import org.mitre.pam.store.FileRef;

/**
  Represents a link object - an item from a web page, with its
  local file and its remote URL.
*/

class LinkObject extends FileRef
{
	/**
	 * Never null after construction, since the constructor reads its URL argument.
	 */
	protected URL url = null;

	boolean isSupportComponent = false;
	boolean isIndexComponent = false;
	boolean isRootComponent = false;


	public LinkObject( File file, URL url )
	{
		// The modification date starts as the construction time; copyLinks replaces it with the
		// fetched date.
		super( file, System.currentTimeMillis() , url.getFile() );
		this.url = url;
	}

	public URL getURL()
	{
		return url;
	}

	public String getLocalRelative()
	{
		String firstPart = getFile().getName();
		// Example: local file "12.html" and a URL ending "#top" give "12.html#top".
		String secondPart = url.getRef();
		if ( secondPart != null )
		{
			return new StringBuffer( firstPart ).append( '#' ).append( secondPart ).toString();
		}
		else
		{
			return firstPart;
		}
	}
	public String getRemoteAbsolute()
	{
		return url.toString();
	}

	public String getFullyQualified()
	{
		return getFullyQualifiedFromURL( url );
	}

	/**
	 Method to get the fully-qualified link string, for checking
	 if we already have this link.
	*/
	public static String getFullyQualifiedFromURL( URL url )
	{
		StringBuffer sb = new StringBuffer();
		sb.append( url.getProtocol() );
		sb.append( "://" );
		sb.append( url.getHost() );
		int port = url.getPort();
		if ( port != -1 && port != 80 )
		{
			sb.append( ':' );
			sb.append( port );
		}
		sb.append( url.getFile() );
		return sb.toString();
	}

	/**
	 Sets the recorded modification date of this link.
	*/
	public void setLastModified( long date )
	{
		super.modificationDate = date;
	}

}
