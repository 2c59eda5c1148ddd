/*
 * Shows a list of labels as checkboxes in a grid panel inside a scroll pane, using two parallel
 * Vectors: labels in items and Boolean states in values. performLayout builds one Checkbox per
 * index and registers this scroller as its listener. A click comes back through itemStateChanged,
 * which flips the stored Boolean for every matching label and passes a new ItemEvent, with this
 * scroller as source, on to the registered listeners. setItems swaps in new vectors and rebuilds
 * the panel. turnOnItem and turnOffItem change a stored value and its checkbox together.
 */
package org.mitre.pam.monitor.utils;

import java.awt.AWTEventMulticaster;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * This class implements a simple panel scroller that
 * presents selected items as a set of scrollable 
 * checkboxes.  
 */
public class ItemScroller extends ScrollPane
	implements ItemListener, ItemSelectable {

	/**
	 * Parallel to values by index, and both are kept by reference, so setElementAt calls here
	 * change the caller's own vectors.
	 */
	Vector items;
	Vector values;

	Panel panel;
	/**
	 * boxes[i] shows items[i] and values[i], and the turn on/off methods index it with the same i.
	 */
	Checkbox[] boxes;

	ItemListener itemListener;

	public ItemScroller() {
		this(new Vector(), new Vector());
	}

	public ItemScroller(Vector items, Vector values) {
		super();
		setBackground(Color.white);
		this.items = items;
		this.values = values;
		
		panel = new Panel();
		performLayout();	

		add(panel);
	}

	private void performLayout() {

		panel.removeAll();

		int i = items.size();
		// When the sizes differ, the panel stays empty and boxes is not rebuilt.
		if (i != values.size()) return;		
			
		// At least five rows, so two items still take a 5-row grid with three empty rows.
		if (i < 5) {
			panel.setLayout(new GridLayout(5, 1, 0, 0));
		}
		else {
			panel.setLayout(new GridLayout(i, 1, 0, 0));
		}

		boxes = new Checkbox[i];

		for (i = 0; i < items.size(); i++) {
			String s = (String)items.elementAt(i);
			Boolean b = (Boolean)values.elementAt(i);
			boxes[i] = new Checkbox(s);
			boxes[i].addItemListener(this);
			boxes[i].setState(b.booleanValue());
			panel.add(boxes[i]);
		}
	}

	public void setItems(Vector items, Vector values) {
		this.items = items;
		this.values = values;
		performLayout();
		// Invalidating the panel and then validating the scroll pane makes the new checkboxes get
		// laid out.
		panel.invalidate();
		validate();
	}

	public Vector getItems() {
		return items;
	}

	public Vector getValues() {
		return values;
	}

	public void turnOnItem(String item) {
		if (items == null || values == null) return;

		for (int i = 0; i < items.size(); i++) {
			String s = (String)items.elementAt(i);
			if (s.equals(item)) {
				values.setElementAt(new Boolean(true), i);
				boxes[i].setState(true);
				// Only the first matching label is turned on, while turnOffItem clears every
				// match.
				break;
			}
		}
	}

	public void turnOffItem(String item) {
		if (items == null || values == null) return;

		for (int i = 0; i < items.size(); i++) {
			String s = (String)items.elementAt(i);
			if (s.equals(item)) {
				values.setElementAt(new Boolean(false), i);
				boxes[i].setState(false);
			}
		}
	}

	/**
	 * Items are matched by label, so duplicate labels all flip together.
	 */
	public void itemStateChanged(ItemEvent event) {
		String item = ((Checkbox)event.getSource()).getLabel();
		for (int i = 0; i < items.size(); i++) {
			if (((String)items.elementAt(i)).equals(item)) {
				// The stored value is toggled, not read from the checkbox, so it stays right only
				// while it matched the box before the click.
				values.setElementAt( new Boolean(
					!((Boolean)values.elementAt(i)).booleanValue()), i);
			}
		}

		if (itemListener == null) return;

		itemListener.itemStateChanged(new ItemEvent(this, 
			event.getID(),
			((Checkbox)event.getSource()).getLabel(),
			event.getStateChange()));
	}

	public void addItemListener(ItemListener l) {
		// The multicaster chains listeners and accepts a null chain, so the first add needs no
		// special case.
		itemListener = AWTEventMulticaster.add(itemListener, l);
	}

	public void removeItemListener(ItemListener l) {
		itemListener = AWTEventMulticaster.remove(itemListener, l);
	}

	public Object[] getSelectedObjects() { 
		// Null when the constructor got vectors of different sizes. Otherwise the array holds the
		// checked Checkbox objects themselves, not their labels.
		if (boxes == null) return null;

		int count = 0;
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].getState()) count++;
		}

		int j = 0;
		Object[] rslt = new Object[count];
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].getState()) {
				rslt[j++] = boxes[i];
			}
		}

		return rslt;
	}
}
