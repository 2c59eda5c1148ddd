/*
 * Stores one cached signature and an aging counter for change detection.
 */
package org.mitre.pam.aggregator.detectChange;

class SignatureEntry {
	long crc;
	/**
	 * Each cache hit resets this; entries are dropped once it goes below zero.
	 */
	int usedCount = 5;
	public String toString() {
		return Long.toString(crc);
	}
}
