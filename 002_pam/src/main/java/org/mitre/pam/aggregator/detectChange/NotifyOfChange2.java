/*
 * Passes on only the parts of a product whose content is new. Each leaf's content is digested with
 * SHA-1 and looked up as a property named cache.<hex digest>, and a miss counts as a change.
 * buildProduct walks a deep clone of the input and marks unchanged leaves for removal. It then
 * ages every cache entry by one run and returns the changed remainder, a nothingChanged notice, or
 * null.
 */
package org.mitre.pam.aggregator.detectChange;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.aggregator.ChanSchedBase;
import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.PAMDate;

/**
 * A product is considered changed if its digest was not seen in the last
 * <timeout> runs.
 */
public class NotifyOfChange2 extends ChanSchedBase {

	protected static final String SOMETHING_CHANGED = "somethingChangedMessage";
	protected static final String NOTHING_CHANGED = "nothingChangedMessage";
	protected static final String FETCH_FTP_CONTENTS = "fetchFtpContents";
	protected static final String TIMEOUT = "timeout";
	protected static final String CLEAR_CACHE = "clearCache";

	protected static final String DIGEST_METHOD = "SHA-1";
	protected static final String DEFAULT_TIMEOUT = "5";
	
	private Product interimProduct; // used to build up product as we walk through the items
	private int changeCount;	
	private Vector deleteNodes; // pairs of Containers and Products to delete
	private MessageDigest md = null; // created lazily in buildProduct
	private String timeout;
	
	public NotifyOfChange2() {
		super();
		setPeriod(3600L); // default period is once/hour
		setDescription("Detect changes based on content of FILES, STRINGS, or URL\'S.");	
		setProperty(SOMETHING_CHANGED,"New or updated content");
		setProperty(NOTHING_CHANGED,"");
		setProperty(CLEAR_CACHE,"false");
		metaStringInfo(SOMETHING_CHANGED,"New or updated content",
			"Text to be used when something has changed");
		metaStringInfo(NOTHING_CHANGED,"",
			"Text to be used when there are no changes");
		metaBooleanInfo(CLEAR_CACHE,false,
			"Clears cache upon setting to true");
	}
	/**
	 * Removal is deferred through these pairs so containers are not modified while checkProduct is
	 * still enumerating them.
	 */
	class DeletePair {
		ContainerProduct container;
		Product product;
		DeletePair(ContainerProduct c, Product p) {
			container = c; product = p;
		}
	}
	public Product buildProduct(Product product) {
		if (product==null)
			return null;
		if (md==null) {
			try {
				md = MessageDigest.getInstance(DIGEST_METHOD);
			} catch (NoSuchAlgorithmException e) {
				reportException(e);
				return null;
			}
		}
		interimProduct = product.cloneDeeper();
		timeout = getStringProperty(TIMEOUT,DEFAULT_TIMEOUT);
		deleteNodes = new Vector();
		changeCount = 0;
		checkProduct(null,interimProduct);
		// Every cache entry loses one per run, and an entry below zero is dropped. With timeout 5,
		// a digest seen this run is set to 5 and immediately aged to 4. If it is absent for the
		// next five runs it reaches -1 and is removed, so seeing it again later counts as new. An
		// unparsable value is treated as 0 and so removed.
		for (Enumeration e = getProperties();e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith("cache.")) {
				String value = getProperty(key);
				int usedCount = 0;
				if (value!=null && value.length()!=0) {
					try {
						usedCount = Integer.parseInt(value);
					} catch (NumberFormatException nfe) {
						reportException(nfe);
					}
				}
				if (--usedCount<0)
					removeProperty(key);
				else
					setProperty(key, Integer.toString(usedCount));
			}
		}
		
		if (interimProduct!=null && interimProduct instanceof ContainerProduct) {
			// Unchanged leaves are deleted only when at least one leaf changed; if none changed,
			// the whole result becomes null.
			if (changeCount!=0) {

			for (Enumeration e = deleteNodes.elements();e.hasMoreElements();) {
				DeletePair pair = (DeletePair) e.nextElement();
				pair.container.removeElement(pair.product);
			}
			ContainerProduct vp = (ContainerProduct) interimProduct;
			vp.prune();
			// An emptied container gives null, and a container left with one child is replaced by
			// that child.
			if (vp.size()==0)
				interimProduct = null; // will be either replaced by nothingChanged or by null
			else if (vp.size()==1) 	{ // only one item in container...just return that
				Enumeration e = (Enumeration) interimProduct.getContent();
				interimProduct = (Product) e.nextElement();
			}
			} else
				interimProduct = null; // will be either replaced by nothingChanged or by null
			deleteNodes = null; // so we don't accidently look at it twice
		}
		// Null here means nothing changed. That is reported through the nothingChanged title with
		// a check time when the property is non-empty, and otherwise as null.
		if (interimProduct==null) {
			reporter.assert_(changeCount==0,"Changed products have been discarded",null,null,null);
			String nothingChanged = getProperty(NOTHING_CHANGED);			
			return (nothingChanged==null || nothingChanged.length()==0) ? null : 
				new BasicProduct(nothingChanged,new StringBuffer("Checked on ").
								append(new PAMDate().toString()).toString());
		}
		reporter.assert_(changeCount!=0,"Composite product has inconsitent change count",null,null,null);
		// An empty somethingChanged title returns the changed items bare; otherwise they are
		// wrapped in a container whose description gives the count, such as "3 items, checked on"
		// followed by the date.
		String somethingChanged = getStringProperty(SOMETHING_CHANGED,"");
		if (somethingChanged.length()==0)
			return interimProduct;
		VectorProduct prod = new VectorProduct(somethingChanged,new StringBuffer().
			append(changeCount).append(" items, checked on ").
			append(new PAMDate().toString()).toString());
		prod.addElement(interimProduct);
		return prod;
	}

	/**
	 * Walk the product, counting changed items and recording unchanged ones for removal.
	 */
	private void checkProduct(ContainerProduct parent, Product p) {
		// Containers are only descended into; the change test applies to BasicProduct leaves, and
		// parent records which container an unchanged leaf must be removed from.
		if (p instanceof ContainerProduct) {
			for (Enumeration content = (Enumeration)p.getContent();content.hasMoreElements();) {
				checkProduct((ContainerProduct)p, (Product)content.nextElement());
			}
			return;
		}
		if (p instanceof BasicProduct) {
			if (contentsChanged(p))
				changeCount++;
			else if (parent==null)
				interimProduct = null; // all items unchanged (since only one item)
			else
				deleteNodes.addElement(new DeletePair(parent,p));
		} else
			reporter.assert_(false,"NotifyOfChange: Unknown Product type encountered ",p.getClass(),null,null);
	}
	protected boolean contentsChanged(Product p) {
		Object content = p.getContent();
		String lookupName;
		if (content instanceof FileRef) {
			FileRef  fileRef = (FileRef) content;
			lookupName = computeCRC(fileRef);
		} else if (content instanceof String) {
			lookupName = computeCRC((String)content);
		} else if (content instanceof URL){
			URL uri = (URL) content;
			String url = uri.toString();
			lookupName = computeCRC(url);
		} else {
			reporter.assert_(false,"NotifyOfChange: Unknown content type encountered ",content.getClass(),null,null);
			return true;
		}
		// Looking the key up and then resetting it to timeout means a repeated digest refreshes
		// its lifetime, and only an absent key reports a change. URL content is digested by its
		// text, so only a different address counts as changed.
		lookupName = new StringBuffer("cache.").append(lookupName).toString(); // give unique name in this scope
		String usedCount = getProperty(lookupName);
		setProperty(lookupName,timeout);
		return (usedCount==null); // hasn't changed if found in property list
	}
	/**
	 *  convert a byte array to a string of hex bytes
	 */
	private static String hexDigits(byte b[])
	{
		// Each byte becomes two lowercase hex characters, high nibble first; masking with 0x0f
		// undoes sign extension, so byte -1 gives ff. A capacity of 40 fits the 20-byte SHA-1
		// digest.
		StringBuffer buf = new StringBuffer(40);
		for(int i=0; i < b.length; ++i){
			char c = (char) ((b[i] >> 4) & 0x0f);
			if( c > 9 ) c += 'a' - 10;
			else c += '0';
			buf.append(c);
			c = (char) (b[i] & 0x0f);
			if( c > 9 ) c += 'a' - 10;
			else c += '0';
			buf.append(c);
		}
		return buf.toString();
	}
	protected String computeCRC(FileRef fileRef) {
		try {
			md.reset();
			byte b[] = new byte[4096];
			FileInputStream in = new FileInputStream(fileRef.getFile());
			int len;
			while (true) {
				len = in.read(b,0,b.length);
				if (len <= 0)
					break;
				md.update(b,0,len);
			}
			in.close();	
		} catch (IOException e) {
			reportException(e);
		}
		return hexDigits(md.digest());		
	}
	protected String computeCRC(String s) {
		md.reset();
		byte b[] = s.getBytes();
		int len = b.length;
		md.update(b,0,len);
		return hexDigits(md.digest());					
	}
	public void setProperty(String attribute, String value) {
		// A true clearCache removes every cache entry and is not itself stored, so the stored
		// value keeps its previous setting; any other value is stored normally.
		if ( attribute.equals(CLEAR_CACHE) &&
			"true".equalsIgnoreCase(value)) {
			for (Enumeration e = getProperties();e.hasMoreElements();) {
				String key = (String) e.nextElement();
				if (key.startsWith("cache."))
					removeProperty(key);
			}
		} else
			super.setProperty(attribute,value);
	}
}
