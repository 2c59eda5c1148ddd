package org.mitre.pam.util;

import java.awt.Rectangle;
import java.util.Hashtable;

import org.mitre.pam.interfaces.Memento;
import org.mitre.pdif.eventParser.ValueList;

/**
 * This utility class stores a bounding rectangle for a window to/from an Memento attribute name
 * The idea is to provide a method of saving window locations that is expandable to 
 * multiple monitor scenarios.
 */

public final class WindowUtil extends Hashtable {
	
	public final static Rectangle restoreWindowBoundsFromMemento(String attrName, Memento memento) {
		ValueList vs = memento.getPropertyValues(attrName);
		// Exactly four values in x, y, width, height order are required, as written by
		// storeWindowBoundsToMemento. Anything else returns null.
		if((vs!=null) && (vs.size()==4)) {
			Rectangle bounds = new Rectangle(20, 20, 100, 100);
			// A non-numeric value throws NumberFormatException.
			bounds.x = Integer.parseInt(vs.elementAt(0));
			bounds.y = Integer.parseInt(vs.elementAt(1));
			bounds.width = Integer.parseInt(vs.elementAt(2));
			bounds.height = Integer.parseInt(vs.elementAt(3));
			return bounds;
		} else {
			return null;
		}
	}

	public final static void storeWindowBoundsToMemento(String attrName, Rectangle bounds, Memento memento) {
		// The order must match what restoreWindowBoundsFromMemento reads.
		String[] values = new String[4];
		values[0] = Integer.toString(bounds.x);
		values[1] = Integer.toString(bounds.y);
		values[2] = Integer.toString(bounds.width);
		values[3] = Integer.toString(bounds.height);
		memento.setPropertyValues(attrName, new ValueList(values));
	}

}
