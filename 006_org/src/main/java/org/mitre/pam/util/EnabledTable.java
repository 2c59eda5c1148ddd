package org.mitre.pam.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.executive.Module;

/** Table of enabled applications.
 * Assumes the elements are of instance Module.  If an element's
 * isEnabled() is false, it will not be returned.
 */
public class EnabledTable extends Hashtable {

public EnabledTable() {
	super();
	}

/** Returns an enumeration of the keys in this table, but only for Module
 * components which are enabled()
 */
public Enumeration keys() {
	Vector list = new Vector(size()); // number of enabled Modules is a good start.
	Enumeration keyList = super.keys();
	Module item;
	
	while (keyList.hasMoreElements()) {
		Object key = keyList.nextElement();
		item = (Module) get(key);
		if (item.isEnabled()) {
			list.addElement(key);
			}
		}
	return list.elements();
	}

/**
 * Returns an enumeration of the elements in this table, but only for Module
 * components which are enabled()
 */
public Enumeration elements() {
	Vector list = new Vector(size());
	Enumeration elementList = super.elements();
	Module item;
	
	while (elementList.hasMoreElements()) {
		item = (Module) elementList.nextElement();
		if (item.isEnabled()) {
			list.addElement(item);
			}
		}
	return list.elements();
	}

/** Returns an enumeration of the elements in this table, even disabled Modules
 */
 public Enumeration allElements() {
	return super.elements();
	}
	
/** Returns the number of Modules which are enabled
 */
public int size() {
	int count = 0;
	Module item;
	Enumeration elementList = super.elements();
	while (elementList.hasMoreElements()) {
		item = (Module) elementList.nextElement();
		if (item.isEnabled()) {
			count++;
			}
		}
	return count;
	}

/** Returns the number of Modules no matter whether they are enabled 
 * or not
 */
public int unfilteredSize() {
	return super.size();
	}

/** Returns true if the supplied Object is in this Hashtable, whether or not
 * it is enabled.
 */
public boolean contains(Object obj) {
	return super.contains(obj);
	}

}
