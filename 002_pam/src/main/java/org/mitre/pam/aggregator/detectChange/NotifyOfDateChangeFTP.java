package org.mitre.pam.aggregator.detectChange;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.aggregator.ChanSchedBase;
import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Summary;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.productVisitor.AsFlatURLList;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.store.JoinMemento;
import org.mitre.pam.util.FTP;
import org.mitre.pam.util.PAMDate;

/**
The NotifyOfDateChangeFTP class reports when a creator has new information.  It compares the modification
date of each URL product against a cache and retrieves the changed files over FTP into the working
directory, reporting them as FileRef products.
<p>
Credentials per host are taken from the userHostAndPassword property in the form user@host{password};
hosts without an entry are accessed anonymously.
*/
public class NotifyOfDateChangeFTP extends ChanSchedBase {

	protected static final String SOMETHING_CHANGED = "somethingChangedMessage";
	protected static final String NOTHING_CHANGED = "nothingChangedMessage";
	protected static final String USER_HOST_AND_PASSWORD = "userHostAndPassword";
	protected static final String CLEAR_CACHE = "clearCache";

	private static final String DEBUG_KEY = "notifyOfDateChangeFTP";

	protected SignatureTable signatureCache = new SignatureTable();

public NotifyOfDateChangeFTP() {
	
	super(false, false);
	
	// use a memento that persists the signature cache
	stateMemento = new JoinMemento("generic", "notifier", signatureCache, getReporter());

	initChanSchedBase(true);

	setPeriod(600);
	setDescription("Detect file changes based on content.");
	setProperty (SOMETHING_CHANGED, "New or updated content");
	setProperty (NOTHING_CHANGED, "");
	setProperty (USER_HOST_AND_PASSWORD, "user@host{password}");
	setProperty (CLEAR_CACHE, "false");

    metaStringInfo (SOMETHING_CHANGED, "New or updated content", "Text to be used when something has changed");
    metaStringInfo (NOTHING_CHANGED, "", "Text to be used when there are no changes");
    metaStringInfo (USER_HOST_AND_PASSWORD, "user@host{password}",
    	"user host and password in the form user@host{password}");
    metaBooleanInfo (CLEAR_CACHE, false, "Clears cache upon setting to true");
}

protected Product buildProduct(Product productUnderInspection) {
	if (productUnderInspection == null) {
		return null;
	}

	String anonPassword = getProperty("creatorEmailAddress");
	// Fall back when creatorEmailAddress is unset or has no '@'.
	if ((anonPassword == null) || (anonPassword.indexOf('@') == -1)) {
		anonPassword = "anonymous@";
	}

	// initial capacity for the number of URLs to inspect
	Vector changedURLList = new Vector(30);
	// A product whose content is not a URL ends the scan at that point; URLs gathered before it
	// are still retrieved.
	try {
		// Scan thru the product tree, pulling out only those leaf nodes that were URLProducts
		// Then compare their modification dates against the cache
		AsFlatURLList URLProductVisitor = new AsFlatURLList();
		URLProductVisitor.visit(productUnderInspection);
		Enumeration URLEnumeration = URLProductVisitor.getURLProductList();
		while (URLEnumeration.hasMoreElements()) {
			Product aURLProduct = (Product) URLEnumeration.nextElement();
			URL aURLRef = (URL) aURLProduct.getContent();
			if (URLHasNewContents(aURLRef, aURLProduct.getModificationDate())) {
				reporter.debugMsg("URL changed for ", name, " --> ", aURLRef, DEBUG_KEY);
				changedURLList.addElement(aURLProduct);
			} else {
				reporter.debugMsg("URL has NOT changed for ", name, " --> ", aURLRef, DEBUG_KEY);
			}
		}
	} catch (ClassCastException ex) {
		reportException(ex);
	}

	// age the cache entries, dropping those not touched for several runs
	Enumeration er = signatureCache.keys();
	while (er.hasMoreElements()) {
		Object key = er.nextElement();
		SignatureEntry entry = signatureCache.getCRCEntry(key);
		if (--entry.usedCount < 0) {
			signatureCache.remove(key);
		}
	}

	// if nobody has changed then we either report the nothing has changed string or null
	if (changedURLList.size() == 0) {
		String nothingChanged = getStringProperty(NOTHING_CHANGED, "");
		if (nothingChanged.length() != 0) {
			BasicProduct prod = new BasicProduct(nothingChanged, "Checked on " + (new Date()).toString());
			prod.setTopic(getProperty("product_topic"));
			return prod;
		}
		return null;
	}

	// just do a quick parse of the processing property, build a host to user/password lookup
	Hashtable hostLookup = new Hashtable();
	// Entries are closed by '}', e.g. "u1@h1{p1}u2@h2{p2}" gives tokens "u1@h1{p1" and "u2@h2{p2",
	// mapping h1 to "u1$p1".
	StringTokenizer st = new StringTokenizer(getProperty(USER_HOST_AND_PASSWORD), "}");
	while (st.hasMoreElements()) {
		String s = (String) st.nextElement();
		int hpos = s.indexOf('@');
		int ppos = s.indexOf('{', hpos);
		String user = s.substring(0, hpos);
		String host = s.substring(hpos + 1, ppos);
		String password = s.substring(ppos + 1);
		// User and password are packed with '$' and split again at the first '$' below.
		hostLookup.put(host, new StringBuffer(user).append('$').append(password).toString());
	}

	File workingDir = ExecGlobal.g_getWorkingDir();
	// Retrieved files are written into this directory.
	if (!workingDir.exists()) {
		workingDir.mkdirs();
	}

	FTP ftp = null;
	String currentPath = new String();
	boolean retrieved = false;

	Vector changedProducts = new Vector();
	Hashtable localNames = new Hashtable();
	for (int i = 0; i < changedURLList.size(); ++i) {
		Product p = (Product) changedURLList.elementAt(i);
		URL url = (URL) p.getContent();
		String host = url.getHost();
		// One connection is reused while consecutive URLs share a host, compared ignoring case;
		// moving to another host closes the old connection first.
		if ((ftp == null) || !ftp.getHost().equalsIgnoreCase(host)) {
			if (ftp != null) {
				try { ftp.close(); } catch (IOException ioe) { reportException(ioe); }
			}
			String user, password;
			String s = (String) hostLookup.get(host);
			// Hosts with no entry in the lookup are used anonymously with anonPassword.
			if (s == null) {
				user = "anonymous";
				password = anonPassword;
			} else {
				int pos = s.indexOf('$');
				user = s.substring(0, pos);
				password = s.substring(pos + 1);
			}
			ftp = new FTP(host, user, password, reporter);
		}

		// split the URL path into the directory to change to and the file to retrieve
		String path = url.getFile();
		// e.g. "/pub/data/f.txt" gives directory "/pub/data" and file "f.txt".
		int endpos = path.lastIndexOf('/');
		String fileName = path.substring(endpos + 1);
		path = path.substring(0, endpos);
		// Local files are named by the file name. A name already used in this run gets the item
		// index in front, so files from different hosts or directories stay apart.
		File localFile = new File(workingDir, localNames.containsKey(fileName) ? i + "_" + fileName : fileName);
		localNames.put(localFile.getName(), localFile);

		try {
			// A new connection starts at "/", so the next directory triggers a CWD.
			if (! ftp.isConnected()) {
				ftp.connect();
				currentPath = "/";
			}
			// CWD is sent only when the directory differs from the last one entered.
			if (! currentPath.equalsIgnoreCase(path)) {
				String[] responses = ftp.sendCommand("CWD", path);
				// FTP success replies start with '2'; anything else skips this file through the
				// catch below.
				if (responses[0].charAt(0) != '2') {
					throw new IllegalArgumentException(responses[0]);
        		}
				currentPath = path;
      		}
			ftp.sendCommand("RETR", new File(fileName), localFile);
			BasicProduct bp = new BasicProduct(((Identifiable) p).getId(), ((Summary) p).getDescription());
			bp.setModificationDate(p.getModificationDate());
			// The FileRef carries the remote modification time, not the local file's.
			FileRef f = new FileRef(localFile, p.getModificationDate().getTime(), fileName);
			bp.setContent(f);
			changedProducts.addElement(bp);
		} catch (Exception e) {
			// A failed retrieval is reported and only this item is dropped; the loop goes on.
			reportException(e);
			signatureCache.remove(new StringBuffer("cache.").append(url.getHost()).append(url.getFile()).toString());
		}
	}
	// ftp is non-null here because changedURLList is not empty.
	try { ftp.close(); } catch (IOException ioe) { reportException(ioe); }

	// if something has changed and the message is empty, a single product is passed back as is
	String prodId = getStringProperty(SOMETHING_CHANGED, "");
	if (prodId.length() == 0) {
		// With no message, a lone product is passed back unwrapped; several are wrapped under this
		// channel's id.
		if (changedProducts.size() == 1) {
			return (Product) changedProducts.elementAt(0);
		}
		prodId = getId();
	}

	// otherwise we create a product that has the somethingChanged string as the main attribute
	VectorProduct prod = new VectorProduct(prodId, changedProducts.size() + " items, checked on " + (new PAMDate()).toString());
	prod.setContent(changedProducts);

	return prod;
}

protected boolean URLHasNewContents(URL URLRef, Date modificationDate) {
	long crc = computeCRC(modificationDate);
	// Key is "cache." plus host and path, e.g. "cache.h1/pub/f.txt", matching the prefix
	// setProperty restores.
	String lookupName = new StringBuffer("cache.").append(URLRef.getHost()).append(URLRef.getFile()).toString();
	SignatureEntry oldCRC = signatureCache.getCRCEntry(lookupName);

	// Only a matching entry is touched; a new or changed date replaces the entry, which restarts
	// usedCount at 5.
	if ((oldCRC != null) && (oldCRC.crc == crc)) {
		oldCRC.usedCount = 5;
		// Always false here, since the dates matched.
		return oldCRC.crc != crc;
	} else {
		SignatureEntry entry = new SignatureEntry();
		entry.crc = crc;
		signatureCache.put(lookupName, entry);
		return true;
	}
}

protected long computeCRC(Date modificationDate) {
	return modificationDate.getTime();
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

}
