package org.mitre.pam.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.daemon.Dict;
import org.mitre.pam.interfaces.IDictionary;

/**
 * SortedHash is just like a Hashtable except that keys are enumerated in an
 * order determined by calls to Object.toString method, which should return a
 * String. If any key does not return a string from Object.toString then this
 * class has no advantage over a Hashtable. By default the String objects are
 * compared case-insensitively, with upper case before lower case when they are
 * otherwise equal. Either way, any keys that are the same until one is a prefix
 * of the other are sorted in the order of increasing length.
 * 
 * In addition as keys are added they are hashed as in a Hashtable but also
 * placed in an ordered list, if that list exists. This operation requires a
 * binary search of the list at an expected cost of log(n) compares.
 * 
 * The get operation is not affected by the order-keeping. The enumeration
 * methods rebuild the ordered list if necessary and then duplicate it.
 * 
 * This works best if internal keys are objects whose toString method returns a
 * String, and external keys are the identical String use to generate the
 * internal key object.
 */

public class SortedHash implements Serializable, BinaryCompare {

	/**
	 * Maps each stored key to its SortedLink; an AttributeKey is stored under its toString form.
	 */
	protected Hashtable hash;
	protected BinaryCompare compareClass;
	protected boolean sortOnElements;
	/**
	 * Null means the order is not built; orderIf rebuilds it on the next enumeration.
	 */
	protected Vector orderedList;
	protected transient Dict dictionary;
	/*
	 * the following is used if dictionary indices are declared. It is rarely
	 * created. If it does get created, it is not serialized, because dictionary
	 * itself has been marked transient. If a SortedHash is (de)serialized, the
	 * dictionary reference it automatically removed.
	 */
	protected transient Vector indexedValueList;

	/**
	 * Used only to number instances for toString.
	 */
	private static int nextNum = 0;
	private int idNum;
	private int nPuts; // number of calls to put
	private int nGets; // number of calls to get
	private int nSorts; // number of calls to order

	public SortedHash() {
		/*
		 * This construction implicitly sets up sort on key value. The
		 * comparison is done via a call to this object's isBefore method.
		 */
		idNum = nextNum++;

		hash = new Hashtable(); // hash by keys
		sortOnElements = false;
		compareClass = this;
	}

	public SortedHash(BinaryCompare compareClass) {
		/*
		 * This construction implicitly sets up sort on key value, compared by
		 * the given compareClass.
		 */
		idNum = nextNum++;

		hash = new Hashtable(); // hash by keys
		sortOnElements = false;
		this.compareClass = compareClass;
	}

	/**
	 * Notify the hash that an external dictionary now exists. If this method is
	 * called, the put, remove and get calls for AttributeKey(s) will use
	 * indices rather than compares against String(s).
	 * 
	 */

	public synchronized void useDictionary(IDictionary dictionary) {
		if (dictionary == null)
			throw new RuntimeException("Attempt to use null value for dictionary");

		// Any previous index list is discarded and rebuilt from the links already in the hash.
		indexedValueList = new Vector(20, 20);
		this.dictionary = (Dict)dictionary;
		/*
		 * reload from the current contents of the table. The objects in the hash
		 * are SortedLink objects
		 */
		for (Enumeration e = hash.elements(); e.hasMoreElements();) {
			SortedLink sortedLink = (SortedLink)e.nextElement();
			setIndexedValue(sortedLink.key, sortedLink);
		}
	}

	private void setIndexedValue(Object key, SortedLink sortedLink) {
		int index = -1;
		if (key instanceof AttributeKey) {
			AttributeKey attributeKey = (AttributeKey)key;
			// The index is cached in the key per dictionary; a key stamped by another dictionary
			// is looked up again and restamped.
			if (attributeKey.referenceObject1 == dictionary) {
				index = attributeKey.index1;
			} else {
				attributeKey.referenceObject1 = dictionary;
				attributeKey.index1 = index = dictionary.getIndexByName(key
						.toString());
			}
		} else {
			index = dictionary.getIndexByName(key.toString());
		}

		// Grows with ten spare slots; for example, index 25 on a list of size 20 gives size 35.
		if (indexedValueList.size() <= index)
			indexedValueList.setSize(index + 10);

		indexedValueList.setElementAt(sortedLink, index);
	}

	/**
	 * Bind value to the key. If the key is already present, only the value in
	 * the current link is updated and the previous value is returned;
	 * otherwise a new link is created and added to the table.
	 */
	synchronized public Object put(Object argKey, Object value) {
		nPuts++;
		Object oldValue = null;
		SortedLink link = getLink(argKey);

		if (link != null) {
			oldValue = link.value;
			link.value = value;

			// When sorting on keys, an unchanged key keeps its place. When sorting on values, the
			// link is taken out and reinserted below.
			if (!sortOnElements)
				// sort is on unchanged keys, so optimize and return
				return oldValue;

			if (orderedList != null)
				orderedList.removeElement(link);

		} else {
			// SortedLink rejects AttributeKey keys, so the key's string form is stored instead.
			Object key = (argKey instanceof AttributeKey) ? argKey.toString()
					: argKey;
			link = new SortedLink(key, value);
			hash.put(key, link);
		}

		/*
		 * If dictionary is declared, and we did not replace a previous value,
		 * then we must (1) save this index in the array, and (2), remember the
		 * referenceObject and the index in the AttributeKey.
		 */

		if (dictionary != null && oldValue == null)
			setIndexedValue(argKey, link);

		// This keeps orderedList sorted without a full rebuild.
		if (orderedList != null)
			orderedList.insertElementAt(link, findPosInOrder(link));

		return oldValue;
	}

	/**
	 * Find where to insert this sorted link to maintain alphabetic order. Treat
	 * this as a binary search, with a slight twist to avoid infinite looping
	 * when the input is randomly ordered. Since the add-position may occur
	 * twice in the loop, the search cannot be based only on the existence of
	 * equality.
	 * 
	 * Compute mask, the highest power of two below the list length. Keep
	 * slinging bits from mask into addr until mask becomes zero. At each point
	 * include the entry if and only if the entry is before. By the end addr
	 * should end up at the position after where this entry goes. Just to be
	 * sure, if addr is still 0, compare against the first element directly.
	 * 
	 */

	protected int findPosInOrder(SortedLink link) {
		// Returns the index before which link should go. Ties go after existing equal entries, so
		// equal items keep insertion order.
		int len = orderedList.size();
		if (len == 0)
			return 0;

		// Narrowed to the highest power of two below len; for len 40 it ends at 32.
		int mask = 0x40000000; // highest positive power of two in an int
		int addr = 0;
		int testAddr = 0;
		int retAddr = 0;

		/*
		 * compute mask. For example if len is 40, mask would = 32.
		 */

		for (; (mask >= len); mask >>= 1)
			;

		testAddr = addr | mask;

		boolean linkIsLess = false;
		SortedLink testLink = null;

		// Example: in [a,c,e,g,i], inserting d tests 4 (before, ret 4), then 2 (before, ret 2),
		// then 1 (after, addr 1, ret 2). d goes before e.
		for (retAddr = 0; mask > 0; mask >>= 1) {
			testAddr = addr | mask;
			if (testAddr < len) {
				testLink = (SortedLink)orderedList.elementAt(testAddr);
				linkIsLess = sortOnElements ? compareClass.isBefore(link.value,
						testLink.value) : compareClass.isBefore(link.key,
						testLink.key);

				if (linkIsLess)
					retAddr = testAddr;
				else {
					addr = testAddr;
					retAddr = testAddr + 1; // insert after
				}
			}
		}

		/*
		 * Poor data can cause retAddr to get stay 0 because linkIsLess is true
		 * for at least one testAddr but final tests are true for add == 0 Yet
		 * index 0 still might be after the new entry.
		 */

		if (addr == 0) {
			// testAddr always has a mask bit set, so index 0 is never probed in the loop and is
			// compared here.
			testLink = (SortedLink)orderedList.elementAt(0);
			linkIsLess = sortOnElements ? compareClass.isBefore(link.value,
					testLink.value) : compareClass.isBefore(link.key,
					testLink.key);

			if (linkIsLess)
				retAddr = 0;
			else
				retAddr = 1;
		}

		return retAddr;
	}

	/**
	 * Remove from standard hashtable, then look for binding and delete. If
	 * ordered list is null it will be rebuilt when next needed.
	 */
	synchronized public Object remove(Object argKey) {
		// The indexed slot is cleared even if the key is absent from the hash.
		Object key = (argKey instanceof AttributeKey) ? argKey.toString()
				: argKey;
		SortedLink entry = (SortedLink)hash.remove(key);

		if (dictionary != null)
			removeIndexedValue(argKey);

		if (entry == null)
			return null;

		if (orderedList != null)
			// if orderedList==null, it is rebuilt on the next enumeration
			orderedList.removeElement(entry);

		return entry.value;
	}

	private void removeIndexedValue(Object key) {
		int index = -1;
		if (key instanceof AttributeKey) {
			AttributeKey attributeKey = (AttributeKey)key;
			if (attributeKey.referenceObject1 == dictionary) {
				index = attributeKey.index1;
			} else {
				attributeKey.referenceObject1 = dictionary;
				attributeKey.index1 = index = dictionary.getIndexByName(key
						.toString());
			}
		} else {
			index = dictionary.getIndexByName(key.toString());
		}

		// Nothing was ever stored at this index.
		if (indexedValueList.size() <= index)
			return;

		indexedValueList.setElementAt(null, index);
	}

	public int size() {
		return hash.size();
	}

	/**
	 * Return an enumeration of all keys. The enumeration isn't synchronized.
	 * However, if multiple threads will ever iterate over the elements, they
	 * should prepare by:
	 * 
	 * synchronized(objectOfClass) { enum= objectOfClass.keys(); }
	 * 
	 * and iterate within another syncrhonized block.
	 * 
	 * 
	 */
	synchronized public Enumeration keys() {
		orderIf();
		// The clone keeps later puts and removes out of the enumeration. Links are shared, so
		// value updates in place stay visible.
		Vector v = (Vector)orderedList.clone();
		return new SortedEnumerator(v, true);
	}

	/**
	 * Return an enumeration of all elements. The enumeration isn't
	 * synchronized. However, if multiple threads will ever iterate over the
	 * elements, they should prepare by:
	 * 
	 * synchronized(objectOfClass) { orderIf(); enum= objectOfClass.elements();
	 * }
	 * 
	 * and iterate within another syncrhonized block.
	 * 
	 * 
	 */
	synchronized public Enumeration elements() {
		/*
		 * orderIf builds the ordered list if it does not exist. Vector.clone
		 * makes a shallow copy, so the enumeration shares the links.
		 */
		orderIf();
		Vector v = (Vector)orderedList.clone();
		return new SortedEnumerator(v, false);
	}

	/**
	 * Return an enumeration of all the links, or buckets. The enumeration isn't
	 * synchronized. However, if multiple threads will ever iterate over the
	 * elements, they should prepare by:
	 * 
	 * synchronized(objectOfClass) { orderIf(); enum= objectOfClass.elements();
	 * }
	 * 
	 * and iterate within another syncrhonized block.
	 * 
	 * 
	 */
	synchronized public Enumeration buckets() {
		orderIf();
		Vector v = (Vector)orderedList.clone();
		return new SortedEnumerator(v, false, true);
	}

	/**
	 * The counters are read without synchronization.
	 */
	public void reportStats(String message) {
		System.out.println(this + " " + message + "  nPuts=" + nPuts
				+ ",  nGets=" + nGets + ",  nSorts=" + nSorts);
	}

	private SortedLink getLink(Object key) {
		if (key instanceof AttributeKey) {
			AttributeKey attributeKey = (AttributeKey)key;
			// Without a dictionary, the lookup uses the key's name field directly.
			if (dictionary == null)
				return (SortedLink)hash.get(attributeKey.name);

			if (attributeKey.referenceObject1 != dictionary) {
				attributeKey.referenceObject1 = dictionary;
				attributeKey.index1 = dictionary.getIndexByName(key.toString());
			}

			// With a dictionary, AttributeKey lookups use only the index list and never the hash.
			if (attributeKey.index1 >= indexedValueList.size())
				return null; // index not stored yet

			return (SortedLink)indexedValueList
					.elementAt(attributeKey.index1);
		}

		return (SortedLink)hash.get(key);
	}

	/**
	 * get the value boune to this key. if don't know key use an enumeration of
	 * keys or bindings.
	 */
	synchronized public Object get(Object key) {
		nGets++;
		SortedLink entry = getLink(key);
		return entry == null ? null : entry.value;
	}

	/**
	 * Remove all elements. it is ok to clear at this point if there is no order
	 * list, because there will be none at the next use anyway. Rare enough that
	 * no need to worry about some garbage collection.
	 */
	synchronized public void clear() {
		// orderedList is nulled so the next enumeration rebuilds it. The index list is emptied but
		// kept, so the dictionary stays in use.
		nSorts = 0;
		nPuts = 0;
		nGets = 0;
		hash.clear();

		if (orderedList != null) {
			orderedList.setSize(0);
			orderedList = null;
		}

		if (indexedValueList != null) {
			indexedValueList.setSize(0);
		}
	}

	// build the ordered list if it does not exist
	private synchronized void orderIf() {
		// Counts every call, including those that find the list already built.
		nSorts++;
		if (orderedList != null)
			return;

		orderedList = new Vector(hash.size() + 10);

		for (Enumeration e = hash.elements(); e.hasMoreElements();) {
			SortedLink link = (SortedLink)e.nextElement();
			// Inserting one by one costs a binary search per link, plus Vector shifting.
			orderedList.insertElementAt(link, findPosInOrder(link));
		}
	}

	/**
	 * Not synchronized, and it builds the ordered list as a side effect.
	 */
	public void dumpLists() {
		orderIf();
		System.out.println("Dump list for " + this);
		System.out.println(" ordered list");
		for (int i = 0; i < orderedList.size(); i++)
			System.out.println("   " + orderedList.elementAt(i));
		System.out.println(" keyed list");
		for (Enumeration e1 = hash.keys(); e1.hasMoreElements();) {
			Object k = e1.nextElement();
			Object std = hash.get(k);
			System.out.println("   " + k + ":  " + std);

		}
	}

	public String toString() {
		return "SortedHash " + idNum;
	}

	/*
	 * implement Binary compare, i.e., less than. This sort orders first by
	 * uppercase unless a lower case matches the existing upper case. This sort
	 * amounts to bucket sorting by two characters, upper/lower first, exact
	 * second, i.e. the letter "A" sorts before "a" which sorts before "B". If
	 * one is a subset of the other, it comes first.
	 * 
	 * Accuracy of the compare is not necessary in the strictest sense.
	 * However, the queires will always fail (have no doubt) if the compare
	 * destroys this property that isBefore(s1, s2) && isBefore (s2, s3) implies
	 * isBefore(s1,s3)
	 */
	public boolean isBefore(Object s1, Object s2) {
		// Examples: "A" is before "a" (eqCase -32), "ab" is before "abc" (prefix), and "" is
		// before any nonempty string. Two empty strings return false.
		String cs1 = s1.toString();
		int l1 = cs1.length();
		String cs2 = s2.toString();
		int l2 = cs2.length();

		int n = l1;
		if (l2 < n)
			n = l2;

		if (n == 0)
			return l2 > 0; // the empty string comes first

		int c1, c2, diff;
		int eqCase = 0;

		for (int i = 0; i < n; i++) {
			c1 = cs1.charAt(i);
			c2 = cs2.charAt(i);
			diff = Character.toLowerCase(c1) - Character.toLowerCase(c2);

			if (diff != 0)
				return diff < 0;

			// Only the first case difference counts; "Ab" is before "aB" because 'a'-'A' is 32.
			if (eqCase == 0)
				eqCase = c1 - c2; // it's ok if this is nonzero
		}

		// one is prefix of other
		if (l1 == l2)
			return eqCase < 0; // upper case comes first

		// here if one is proper substring of other, preceed it.
		return l1 < l2;
	}

} // end SortedHash
