package org.mitre.pam.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Enumerator that knows how to enumerate a SortedHash.
 */

class SortedEnumerator implements Enumeration {
	/**
	 * When entireEntry is true, this flag is ignored and the SortedLink itself is returned.
	 */
	boolean keys; // enumerate keys, else values
	boolean entireEntry; // enumerate entire sorted entry
	int entry; // next entry
	Vector list; // list of entries

	SortedEnumerator(Vector list, boolean keys, boolean entireEntry) {
		this.keys = keys;
		this.entireEntry = entireEntry;
		this.list = list;
		this.entry = 0;
	}

	SortedEnumerator(Vector list, boolean keys) {
		this.keys = keys;
		this.entireEntry = false;
		this.list = list;
		this.entry = 0;
	}

	public boolean hasMoreElements() {
		if (list == null)
			return false;

		if (entry < list.size())
			return true;
		
		// Once exhausted, the list is dropped, so later calls return false and nextElement throws.
		list = null; // encourage garbage collection
		return false;
	}

	public Object nextElement() {
		SortedLink link;
		if ((list == null) || (entry >= list.size()))
			throw new NoSuchElementException("SortedEnumerator");
		else {
			// The position advances only after the bounds check passes, so a failed call leaves it
			// unchanged.
			link = (SortedLink)list.elementAt(entry++);
			if (entireEntry)
				return link;
			else
				return keys ? link.key : link.value;
		}
	}

} // end SortedEnumerator
