package org.mitre.pam.util;

import java.io.Serializable;

/**
 * This class keeps a key-value pair so that no extra garbage is created as
 * keys enter and leave a table.
 */
public class SortedLink implements Serializable {
	/**
	 * Package-visible so SortedHash can replace value in place without creating a new link.
	 */
	Object key; // key
	Object value; // the corresponding value

	SortedLink(Object key, Object value) {
		// SortedHash passes the string form of an AttributeKey, so a link key is never an
		// AttributeKey.
		if (key instanceof AttributeKey)
			throw new RuntimeException(
					"SortedLink key cannot be of type AttributeKey");

		this.key = key;
		this.value = value;
	}

	public String toString() {
		return "SortedLink   k=" + key + ",   v=" + value;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
} // end SortedLink
