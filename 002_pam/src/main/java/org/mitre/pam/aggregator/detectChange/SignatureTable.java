package org.mitre.pam.aggregator.detectChange;

import java.util.Hashtable;

class SignatureTable extends Hashtable {
	/**
	 * Returns the entry itself; get below yields only the signature as a decimal string, or null.
	 */
	public SignatureEntry getCRCEntry (Object key) {
		return (SignatureEntry) super.get(key);
	}
	// exposes the stored signature as a string value
	public Object get (Object key) {
		SignatureEntry entry = (SignatureEntry) super.get(key);
		if (entry != null) {
			return Long.toString(entry.crc);
		}
		return null;
	}
}
