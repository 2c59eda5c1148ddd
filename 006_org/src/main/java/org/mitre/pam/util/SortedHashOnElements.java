package org.mitre.pam.util;

/**
 * SortedHashOnElements is just like SortedHash except that entries are
 * ordered by their values rather than by their keys.
 */

public class SortedHashOnElements extends SortedHash {
	public SortedHashOnElements() {
		super();
		// Set after super() so put and findPosInOrder compare values instead of keys.
		sortOnElements = true;
	}

	public SortedHashOnElements(BinaryCompare cc) {
		super(cc);
		sortOnElements = true;
	}
} // end SortedHashOnElements
