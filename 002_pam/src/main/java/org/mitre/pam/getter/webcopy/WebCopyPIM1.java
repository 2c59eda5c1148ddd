package org.mitre.pam.getter.webcopy;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.mitre.pam.getter.PIMShell1;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.PAMDate;

/**
 WebCopyPIM.

 Uses WebCopy with a default recurse depth of 1.  See WebCopyPIM0.java for
 the recurse depth of 0.
*/

public class WebCopyPIM1 extends PIMShell1
{
	/** Property to be solicited as the URL source.  */
	protected static final String URL = "url";

	/** Property to be solicited as the name of the entry file for the set of files downloaded.  */
	protected static final String NAME_OF_INDEX_FILE = "nameOfIndexFile";

	/** Default name of the index file.  */
	protected static final String DEFAULT_INDEX_NAME = "index.html";

	/** Request property column begins like this, allow multiples: this first is just an example.  */
	protected static final String REQUEST_PROPERTY_ROOT = "requestProperty_";
	/** Request property is given user-defined name, and user-defined value.  */
	protected static final String REQUEST_PROPERTY = REQUEST_PROPERTY_ROOT + "example!";

	// internal var to set from PIM int properties.
	protected int maxDepth = 1;

	/** Default description is put here - overridden with real description from user, if supplied.  */
	protected String defaultDescription = "From an HTTP source";


	/**
	 Constructor - setup the properties and status strings which are shown in the
	 user interface.
	*/
	public WebCopyPIM1()
	{
		super();

		setDescription( defaultDescription );

		setProperty( URL, "" );
		setProperty( NAME_OF_INDEX_FILE, DEFAULT_INDEX_NAME );
		// This example column is shown to the user and never sent as a header; doFetch skips it by
		// name.
		setProperty( REQUEST_PROPERTY, "" );

		// Subclasses override this after calling super().
		maxDepth = 1;

		metaStringInfo( URL, "", "URL of the source" );
		metaStringInfo( NAME_OF_INDEX_FILE, DEFAULT_INDEX_NAME, "name to use for index file" );

		// add a request property which is easy to identify, and which allows
		// multiple fields to be added.
		metaStringInfo( REQUEST_PROPERTY, "", "add optional HTTP request header property of this form"  );

	}

	/**
	 * Fetch target from the web and return it as a Product
	 */
	public synchronized Product doFetch()
	{

		FileOutputStream fout = null;
		try
		{
			Product prod = null;
			// key product type for file object
			final String KEY_COMPONENT = "supportComponent";
			try
			{
				// configure our internal WebCopy object to fetch this.

				WebCopy wc = new WebCopy( reporter );

				// look for possible request properties, specified as multiple
				// instances of a property manager column which starts with REQUEST_PROPERTY_ROOT,
				// followed by a name.

				Enumeration ep = getProperties();
				while ( ep.hasMoreElements() )
				{
					String prop = (String) ep.nextElement();
					// Example: property "requestProperty_Accept" with value "text/html" sends the
					// header "Accept: text/html".
					if ( prop.startsWith( REQUEST_PROPERTY_ROOT )
						&& !prop.equals( REQUEST_PROPERTY ) )
					{
						String name = prop.substring( REQUEST_PROPERTY_ROOT.length() );
						String value = getStringProperty( prop, "" );
						// do NOT set if the value is empty.
						if ( value.length() > 0 )
						{
							wc.addRequestProperty( name, value );
						}
					}
				}

				wc.setLocalDir( getWorkingDir() );
				// WebCopy ignores the timeout.
				wc.setTimeout( 30000 );  // 30 seconds
				wc.setMaxDepth( maxDepth );
				// A malformed URL throws MalformedURLException, which is an IOException, so
				// doFetch reports it and returns null.
				java.net.URL link = new java.net.URL( getSourceSpec() );

				wc.setIndexFile( getProperty( NAME_OF_INDEX_FILE ) );
				// startCopy reports its own failures and returns normally, so success is judged
				// only by the result count.
				wc.startCopy( link );
				new PAMDate().toString();
				java.util.Enumeration results = wc.getResults();
				int nItems = wc.getResultCount();
				// return null if got nothing.
				if ( nItems == 0 )
				{
					// Nothing was copied, which includes a failed start page.
					return null;
				}
				// maybe more than one file?

				else if ( nItems == 1 )
				{
					// A single result is always the start page, because other links are found only
					// by parsing it after its file was opened.
					FileRef f = (FileRef) results.nextElement();
					BasicProduct oneProduct = null;
					// A description still equal to the default means the user gave none, so the
					// source URL is used instead.
					if ( getDescription().equals( defaultDescription ) )
					{
						oneProduct = new BasicProduct( getId(), new StringBuffer( "From " ).append( getSourceSpec() ).toString() );
					}
					else
					{
						oneProduct = new BasicProduct( getId(), this.getDescription() );
					}
					oneProduct.setContent( f );
					return oneProduct;
				}
				else
				{
					VectorProduct vProd = null;

					if ( getDescription().equals( defaultDescription ) )
					{
						vProd = new VectorProduct( getId(), new StringBuffer( "From " ).append( getSourceSpec() ).toString() );
					}
					else
					{
						vProd = new VectorProduct( getId(), this.getDescription() );
					}

					prod = vProd;

					// process each of these and return the product
					BasicProduct fileProduct = null;
					while ( results.hasMoreElements() )
					{
						LinkObject f = (LinkObject) results.nextElement();

						// Results come in no set order, so the root is picked by flag.
						if ( f.isRootComponent )
						{
							fileProduct = new BasicProduct( getId(),
								new StringBuffer( "From " ).append( f.getSourceName() ).toString() );

							fileProduct.setContent( f );
							vProd.addRootElement( fileProduct );
						}
						else
						{
							// id for these is just the name of the file itself, as it will be relative.
							fileProduct = new BasicProduct( f.getSourceName(),
								new StringBuffer( "From " ).append( f.getSourceName() ).toString()  );
							fileProduct.setContent( f );
							if ( f.isSupportComponent )
							{
								// Marks gif/jpg images so consumers can tell them from pages.
								fileProduct.setProperty( KEY_COMPONENT, KEY_COMPONENT );
							}
							vProd.addElement( fileProduct );

						}

					}

					// This is used only to make sure info is gone.
					link = null;
					wc = null;

					return prod;

				}

			}

			catch ( IOException ioe )
			{
				reportException( ioe );
				prod = null;
			}

			return prod;

		}
		finally
		{
			if ( fout != null )
			{
				try
				{
					fout.close();
				}
				catch ( IOException ioe )
				{
					reportException( ioe );
				}
			}
		}

	}

	/**
	 * Abstraction for getting the URL from this PIM
	 */
	private String getSourceSpec()
	{
		return getStringProperty( URL, "" );
	}

	/**
		Translate old names
	*/

	@Override
	public void setProperty( String attribute, String value )
	{
		// Makes a stored "sourceSpec" value land under "url". The constructor's setProperty calls
		// also pass through here.
		if ( attribute.equals( "sourceSpec" ) )
		{
			attribute = URL;
		}
		super.setProperty( attribute, value );
	}

}
