package org.mitre.pam.product.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.store.FileRef;
import org.mitre.pdif.eventParser.PDIFWriter;

/** Basic Product implementation, simply wraps the data objects passed to it.
 * The content may be a String, a URL, a FileRef or a byte array.
 */
public class BasicProduct extends ProductShell
	{

	/** 
	 * Digest types (which fields the digest is computed on)<ul>
	 * <li><code>DIGEST_NONE</code> - single unique value to use when no digest exists</li>
	 * <li><code>DIGEST_OTHER</code> - digest on something other than id, description or content</li>
	 * <li><code>DIGEST_ID</code> - digest only on id</li>
	 * <li><code>DIGEST_DESCRIPTION</code> - digest on description</li>
	 * <li><code>DIGEST_CONTENT</code> - digest on content</li>
	 * </ul>
	 */
	public final static int 
		DIGEST_NONE = 0, DIGEST_OTHER = 1, 
		DIGEST_ID = 2, DIGEST_DESCRIPTION = 3, DIGEST_CONTENT = 4;

	/** The product content, this can be a string, a URL, a FileRef or an array of bytes. */
	protected Object content	= "";

	/** Hashcode */
	protected byte[]		digest;

	/** Specifies which fields were used in computing the digest. Default to DIGEST_NONE.
	 * Determined in computeDigest, falling back to hashing the ID.*/
	protected int				digestType = DIGEST_NONE;

	/** Usage count while this product is part of a product pool. */
	protected transient int usageInPool;
	/** If this product is part of a product pool, direct reference to that pool. */
	transient BasicProductPoolImpl poolParent;
	
	// *****************************************************************************
	// CONSTRUCTORS
	// *****************************************************************************
	
	/** Construct a Product with the given id and description. */
	public BasicProduct(String id, String description) {
		super(id, description);
	}

	/**
	 * This zero parameter constructor is required for serialization.
	 */
	protected BasicProduct() {}


	// *****************************************************************************
	// PACKAGE PRIVATE METHODS TO SUPPORT FRIENDS
	// *****************************************************************************	
	
	public Object getContent() {
		return content;
	}

	/**
	 * Computed lazily; setId, setDescription and setContent clear it so the next call recomputes.
	 */
	public byte[] getDigest() {
		if (digest == null) computeDigest();
		return digest;
	}

	public String getDigestString() {
		// getDigest() may compute the field; the hex conversion then reads that field.
		if (getDigest() == null) return "";
		return hexDigits(digest);
	}


	/* Returns a string of lowercase hexadecimal digits from a byte array, 
	 * high nibble first */
	private static String hexDigits(byte[] bytes) {

		// A SHA-1 digest is 20 bytes, which is 40 hex characters.
		StringBuffer buf = new StringBuffer(40);
		for (int i = 0; i < bytes.length; i++) {
			// Masking after the shift drops sign extension: byte -1 (0xFF) gives nibble 15, so it
			// prints "ff"; 0x0A prints "0a".
			char c = (char)((bytes[i] >> 4) & 0xF);
			if (c > 9) c = (char)((c - 10) + 'a');
			else c = (char)(c + '0');
			buf.append(c);
			c = (char)(bytes[i] & 0xF);
			if (c > 9) c = (char)((c - 10) + 'a');
			else c = (char)(c + '0');
			buf.append(c);
		}
		return buf.toString();
	}

	/** Return which fields were used to compute the current digest, or DIGEST_NONE
	 * if there is no digest.
	 */
	protected int getDigestType() { return digest != null ? digestType : DIGEST_NONE; }

	/** Reset the digest value. */
	protected void resetDigest() { digest = null; }

	// *****************************************************************************
	// PRIVATE METHODS
	// *****************************************************************************

	/** 
	 * Compute digest associated with this product, uses the content as well.
	 * If no content, then the description is signed else it is the ID.
	 */
	protected void computeDigest() {

		// Priority is content, then description, then ID. setContent never stores null, so with
		// empty-string content the digest is on content. Description and ID are used only when
		// content is null or its digest could not be computed, for example when the file read
		// failed.
		digest = null;
		try {
			if (content != null) {
				if (content instanceof String)     		computeDigest((String)content);
				else if (content instanceof URL)			computeDigest(((URL)content).toString());
				else if (content instanceof FileRef)	computeDigest((FileRef)content);
				else if (content instanceof byte[])			computeDigest((byte[])content);
				else {
					// Unknown content types leave the digest null, so equals() returns false for
					// such products.
					assert_(false, "unknown product content type: "+content.getClass()+" on product id="+getId());
					return;
				}
				if (digest != null) { digestType = DIGEST_CONTENT; return; }
			}

			// ok, no content, so just sign the description, if need be
			String description = getDescription();
			if (description != null && description.length() != 0) {
				computeDigest(description);
				if (digest != null) { digestType = DIGEST_DESCRIPTION; return; }
			}

			// if no description, then just sign the ID
			computeDigest(getId());
			digestType = DIGEST_ID;

		} catch (NoSuchAlgorithmException e) {
			reportException(e);
		}
	}

	private void computeDigest(String s) throws NoSuchAlgorithmException {

		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] b = s.getBytes();
		digest = md.digest(b);
	}

	private void computeDigest(byte[] b) throws NoSuchAlgorithmException {

		MessageDigest md = MessageDigest.getInstance("SHA-1");
		digest = md.digest(b);
	}

	private void computeDigest(FileRef fr) throws NoSuchAlgorithmException {

		// A reference whose file is missing leaves digest null so the caller falls back.
		if (fr.getFile() == null) return;
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		FileInputStream in = null;
		try {
			byte[] b = new byte[4096];
			int len;
			in = new FileInputStream(fr.getFile());
			// Reads the file in 4 KB chunks so large files are never held in memory at once.
			while ( (len = in.read(b, 0, 4096)) > 0 ) {
				md.update(b, 0, len);
			}
			digest = md.digest();

		} catch (IOException e) {
			// On a read error digest stays null and computeDigest falls back to the description or
			// ID.
			reportException(e);
		} finally {
			if (in != null) try { in.close(); } catch (IOException e) {}
		}
	}

	/**
	 * Compares the digest for this object with the other. If the other object is not a BasicProduct, then
	 * false. Returns true if the digests were computed on the same kind of field and are bitwise identical.
	 *
	 * @return	True if the digests match
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;	
		if (!(obj instanceof BasicProduct)) return false;				// of different classes, then
		
		BasicProduct bp = (BasicProduct)obj;
		// Computing this side's digest here also brings digestType up to date for the comparison
		// below.
		if (getDigest() == null) return false;								// if this object has no
		byte[] objDigest = bp.getDigest();									// data, return false
		if (objDigest == null) return false;								// if other does not
		// Equal bytes computed on different fields, such as an ID equal to another product's
		// content, still do not count as equal.
		if (digestType != bp.getDigestType()) return false;		// if different data types
		
		return MessageDigest.isEqual(digest, objDigest);
	}
	
	//---------------------------------------------------------------------------
	
	/**
	 * Overrides super class implementation
	 */
	public void setId(String id) {

		super.setId(id);

		// if the digest was computed on the ID, it has to be recomputed
		if (digest != null && digestType <= DIGEST_ID) {
			resetDigest();
		}
	}

	/**
	 * Overrides super class implementation
	 */
	public void setDescription(String description) {

		super.setDescription(description);

		// same thing as in the setId in regard to the digest
		if (digest != null && digestType <= DIGEST_DESCRIPTION) {
			resetDigest();
		}
	}

	/** 
	 * Sets the content. A null value is stored as an empty string.
	 * Invalidates the hashcode.
	 */
	public void setContent(String content) {

		if (content == null) this.content = "";
		else this.content = content;
		resetDigest();
	}

	public void setContent(byte[] content) {

		if (content == null) this.content = "";
		else this.content = content;
		resetDigest();
	}

	public void setContent(Vector content) {
		throw new RuntimeException("BasicProduct no longer supports setContent(Vector), try using VectorProduct");
	}

	/** Invalidates the hashcode. */
	public void setContent(URL content) {

		if (content == null) this.content = "";
		else this.content = content;
		resetDigest();
	}

	public void setContent(FileRef content) {

		if (content == null) this.content = "";
		else this.content = content;
		resetDigest();
	}

	public void addElement(Object o) {
		throw new RuntimeException("BasicProduct no longer supports addElement(Object), try using VectorProduct");
	}

	public Enumeration getRelatedPDIFItems() {
		return null;
	}

	/**
	 * Store the content of this product.
	 * The content is stored into a string in keyname content.<type>
	 *
	 * @param pdifOut	Output stream
	 */
	protected void storeContent(PDIFWriter pdifOut) throws IOException {

		if (content == null) {
			assert_(false, "Null content discovered on: "+toString());
			return;
		}
		if (content instanceof FileRef) {
			FileRef f = (FileRef)content;
			if (f.getFile() != null) {
				// The tag after "content." comes from nameFor and must match the names loadContent
				// accepts.
				pdifOut.writeAttributeValue("content."+nameFor(content), f.serialOut());
			}
			else {
				reporter.warning("Missing File for "+getId()+" "+f.getSourceName());
				pdifOut.writeAttributeValue("content.String", "Missing file: "+f.getSourceName());
			}
		}
		else if (content instanceof byte[]) {
			// Byte contents are not written, only the type tag, so loading gives back a one-byte
			// placeholder array.
			pdifOut.writeAttributeValue("content."+this.nameFor(content), "\"\"");
		}
		else {
			pdifOut.writeAttributeValue("content."+nameFor(content), content.toString());
		}
	}


	/**
	 * Load the content from the serial input, typically what was stored by storeContent will be read
	 * back in. We take a tag name of the form content.type.
	 *
	 * @param attribute	Name of the attribute from a PDIF file.
	 * @param value		Value for that attribute from a PDIF file.
	 */
	protected void loadContent(String attribute, String value) {
		// Expects "content.<type>", for example "content.URL" gives "URL"; a shorter attribute
		// name throws.
		String type = attribute.substring("content".length() +1);
		if (value == null) value = "";
		if (type.equals("String")) setContent(value);
		else if (type.equals("ByteArray")) setContent(new byte[1]);
		else if (type.equals("FileRef")) {
			FileRef fr = new FileRef(value);
			setContent( fr );
		}
		else if (type.equals("URL")) {
			try { setContent( new URL(value) ); }
			catch (MalformedURLException e) { reportException(e); }
		}
		else {
			assert_(false, "unknown product content type: "+type+" on product id="+getId());
		}
	}


	// *****************************************************************************
	// PUBLIC INTERFACE METHODS
	// *****************************************************************************


	/** 
	 * Clone shallow - same as cloneWithFirstLevelReferences.
	 */
	public Product cloneShallow(String newID, String newDescription) {
		return cloneWithFirstLevelReferences(newID, newDescription);
	}


	/**
	 * Clone with first level references - the content is shared by reference.
	 */
	public Product cloneWithFirstLevelReferences(String newID, String newDescription) {

		BasicProduct clone = new BasicProduct(newID, newDescription);
		cloneTo(clone);
		// Content is shared by reference with the clone, not copied.
		clone.content = content;
		return clone;
	}

	/** 
	 * Clone deeper - same as cloneWithFirstLevelReferences.
	 */
	public Product cloneDeeper(String newID, String newDescription) {
		return cloneWithFirstLevelReferences(newID, newDescription);
	}
	
	/** 
	 * Does nothing and returns true.
	 *
	 * @param function	The filter
	 * @return true
	 */
	protected boolean mapply(ProductFilter function) {
		return true;
	}

	/**
	 * The four content types map to fixed tags; any other class yields its simple class name,
	 * which loadContent does not accept.
	 */
	String nameFor(Object foo) {

		String name = foo.getClass().getName();
		if ( foo instanceof byte[] ) return "ByteArray";
		if ( foo instanceof String ) return "String";
		if ( foo instanceof FileRef ) return "FileRef";
		if ( foo instanceof URL ) return "URL";
		int period = name.lastIndexOf('.');
		if (period < 0) return name;
		return name.substring(period + 1);
	}

	/**
	 * This method inherits the method declared in the "Product" interface.
	 *
	 * @return Returns the size of the content.
	 */
	public double getSizeInBytesAsDouble() {

		// simple case, no data, no size
		if (content == null) return 0.0;

		double size = 0.0;
		// String size is the character count, not the encoded byte count.
		if (content instanceof String) return ((String)content).toString().length();
		else if (content instanceof URL) return ((URL)content).toString().length();
		else if (content instanceof byte[]) return ((byte[])content).length;
		else if (content instanceof FileRef) {
			FileRef fr = (FileRef)content;
			if (fr.getFile() == null) return 0.0;
			File f = fr.getFile();
			if (f != null && f.exists() && f.isFile()) {
				return (double)f.length();
			}
		}
		return 0.0;
	}

	/**
	 * Returns string representation of product. Can be overriden in subclasses to output
	 * differently due to different structure of content and attributes.
	 * @return Returns the Id and the super class representation as a String.
	 */
	public String toString() {
		return "("+getId()+" "+super.toString()+")";
	}
	
//	------------------------------ implements interface methods ------------------

	
	/** Increments the pool usage count of this product.
	 * <p>
	 * @param user		 the object using this product.
	 */
	public void incrementUsage(Object user) {
		// don't do anything if we aren't part of a pool
		if (poolParent == null) return;

		// Lock order is product then pool, because decrementUsage calls the synchronized
		// returnToPool while holding this lock.
		synchronized(this) {
			usageInPool++;
			if (BasicProductPoolImpl.reporter.isDebugKey(BasicProductPoolImpl.DEBUG))
				BasicProductPoolImpl.reporter.debugMsg("++usage="+usageInPool, this, "by", user, BasicProductPoolImpl.DEBUG);
		}
	}

	public void decrementUsage(Object user) {
		// don't do anything if we aren't part of a pool
		if (poolParent == null) return;

		synchronized(this) {
			usageInPool--;
			if (BasicProductPoolImpl.reporter.isDebugKey(BasicProductPoolImpl.DEBUG))
				BasicProductPoolImpl.reporter.debugMsg("--usage="+usageInPool, this, "by", user, BasicProductPoolImpl.DEBUG);
			if (usageInPool < 0)
				reporter.assert_(false, "BasicProduct usage went below zero! - this should not happen -", this, null, null);
			// Reaching zero hands the product back to its pool, where it can be given out again.
			if (usageInPool == 0) poolParent.returnToPool(this);
		}
	}

	/** Returns false.
	 * <p>
	 * @return false
	 */
	public boolean canContainProducts() {
		return false;
	}

	/** Returns null as we cannot contain any products.
	 * <p>
	 * @return null
	 */
	public Product getRoot() {
		return null;
	}

}
