package org.mitre.pam.aggregator.detectChange;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;

import org.mitre.pam.aggregator.ChanSchedBase;
import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.store.JoinMemento;
import org.mitre.pam.util.PAMDate;

/**
The NotifyOfDateChange class reports when a creator has new information.  For products whose content is
a FileRef it compares the file's modification time; for all other products it compares the product's
modification date.  Unchanged basic products are removed, and the remainder is reported, optionally
wrapped in a product carrying the somethingChanged message.
*/
public class NotifyOfDateChange extends ChanSchedBase {

	protected static final String SOMETHING_CHANGED = "somethingChangedMessage";
	protected static final String NOTHING_CHANGED = "nothingChangedMessage";
	protected static final String CLEAR_CACHE = "clearCache";

	/** number of changed products found during the current inspection run */
	private int changeCount;

	protected SignatureTable signatureCache = new SignatureTable();

	/**
	 * Applied to each node below the top of the tree. Unchanged basic products are removed from
	 * their parent, and the method always returns true whatever was removed.
	 */
	public class filterProducts implements ProductFilter {
		public boolean filter(ContainerProduct parent, Product productToTest) {
			// The top node has no parent to remove it from, so it is passed through.
			if (parent == null)
				return true;
			if ((productToTest instanceof BasicProduct) && ! productChanged(productToTest)) {
				parent.removeElement(productToTest);
			}
			return true;
		}
	}

public NotifyOfDateChange() {
	
	super(false, false);
	
	// use a memento that persists the signature cache
	stateMemento = new JoinMemento("generic", "notifier", signatureCache, reporter);

	initChanSchedBase(true);

	setDescription("Detect changes based on modification date of products.");
	setProperty ("schedule", "none");
	setProperty (SOMETHING_CHANGED, "New or updated content");
	setProperty (NOTHING_CHANGED, "");
	setProperty (CLEAR_CACHE, "false");
    metaStringInfo (SOMETHING_CHANGED, "New or updated content", "Text to be used when something has changed");
    metaStringInfo (NOTHING_CHANGED, "", "Text to be used when there are no changes");
    metaBooleanInfo (CLEAR_CACHE, false, "Clears cache upon setting to true");
}

protected Product buildProduct(Product productIn) {
	if (productIn == null) {
		return null;
	}
	// Work on a deep clone so the filter's removals leave the incoming product intact.
	Product jugglersProduct = productIn.cloneDeeper();
	// productChanged counts up each new or changed item, giving the "N items" figure below.
	changeCount = 0;

	// A single basic product returns before the aging pass below, so cache entries are not aged on
	// this path.
	if (jugglersProduct instanceof BasicProduct) {
		if (! productChanged(jugglersProduct)) {
			return null;
		}
		return jugglersProduct;

	} 

	ProductFilter filter = new filterProducts();
	jugglersProduct.apply(filter);

	if (jugglersProduct instanceof ContainerProduct) {

		ContainerProduct cp = (ContainerProduct) jugglersProduct;
		// If every child was unchanged, nothing is reported; a single remaining child is reported
		// on its own, unwrapped.
		if (cp.size() == 0) {
			jugglersProduct = null;
		} else if (cp.size() == 1) {
			Enumeration e = (Enumeration) ((Product) cp).getContent();
			jugglersProduct = (Product) e.nextElement();
		}

	} else {
		assert_(false, "Unknown product type", jugglersProduct, null, null);
	}

	// age the cache entries, dropping those not touched for several runs
	Enumeration er = signatureCache.keys();
	while (er.hasMoreElements()) {
		Object key = er.nextElement();
		SignatureEntry entry = signatureCache.getCRCEntry(key);
		// Entries start at 5 and are reset to 5 when touched, so an entry is removed in the fifth
		// run after the last one that touched it.
		if (--entry.usedCount < 0) {
			signatureCache.remove(key);
		}
	}

	// if nobody has changed then we either report the nothing has changed string or null
	if (jugglersProduct == null) {
		String nothingChanged = getStringProperty(NOTHING_CHANGED, "");
		if (nothingChanged.length() != 0) {
			BasicProduct prod = new BasicProduct(nothingChanged, "Checked on " + (new PAMDate()).toString());
			return prod;
		}
		return null;
	}

	// if something has changed and the message is empty, we just pass back the juggled product
	String somethingChanged = getStringProperty(SOMETHING_CHANGED, "");
	if (somethingChanged.length() == 0) {
		return jugglersProduct;
	}

	// otherwise we create a product that has the somethingChanged string as the main attribute
	VectorProduct prod = new VectorProduct(somethingChanged, changeCount + " items, checked on " + (new PAMDate()).toString());
	prod.addElement(jugglersProduct);

	return prod;
}

protected boolean productChanged(Product productToTest) {
	// if file ref, we compare the file's modification time
	// if anything else, we compare the product's modification date
	// existing cache entries get a touch each invocation, so we don't
	//   flush active cache entries.

	long crc;
	String lookupName;
	Object content = productToTest.getContent();
	if (content instanceof FileRef) {
		FileRef fileRef = (FileRef) content;
		crc = computeCRC(fileRef);
		// The "cache." prefix matches the one setProperty accepts, so persisted entries come back
		// as cache keys.
		lookupName = new StringBuffer("cache.").append(fileRef.getSourceName()).toString();
	} else {
		Date date = productToTest.getModificationDate();
		crc = date.getTime();
		// Spaces become underscores, e.g. id "a b" gives key "cache.a_b".
		lookupName = new StringBuffer("cache.").append(((Identifiable) productToTest).getId().replace(' ', '_')).toString();
	}

	SignatureEntry oldCRC = signatureCache.getCRCEntry(lookupName);
	// An item not yet in the cache counts as changed and is recorded.
	if (oldCRC == null) {
		++changeCount;
		SignatureEntry entry = new SignatureEntry();
		entry.crc = crc;
		signatureCache.put(lookupName, entry);
		return true;
	}

	// Touched on every lookup, changed or not, so active entries survive aging.
	oldCRC.usedCount = 5;
	if (oldCRC.crc != crc) {
		++changeCount;
		oldCRC.crc = crc;
		return true;
	}
	return false;
}

public void setProperty (String attribute, String value) {
	if (attribute.startsWith("cache.")) {
		SignatureEntry entry = new SignatureEntry();
		// Non-numeric values are ignored; restored entries start with usedCount 5.
		try { entry.crc = Long.parseLong(value); } catch (NumberFormatException e) { return; }
		signatureCache.put(attribute, entry);
	} else if (attribute.equals(CLEAR_CACHE) && "true".equalsIgnoreCase(value)) {
		signatureCache.clear();
	} else {
		super.setProperty(attribute, value);
	}
}

protected long computeCRC(FileRef fileRef) {
	File file = (File) fileRef.getFile();
	// A file that is not there gives 0, so after its first sighting it reads as unchanged while it
	// stays absent.
	return ((file != null) ? file.lastModified() : 0);
}

}
