/*
 * An AWT window that shows output lines in a scrolling list. It keeps only the newest 50 lines and
 * drops the oldest line once that limit is passed.
 */
package org.mitre.pam.daemon.rules;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class IndexedOutputWindow extends Frame implements ActionListener {
    List history;
    int numberHistoryLines = 50;
    
    public IndexedOutputWindow(String title) {
	super(title);
	Font stdFont = new Font("Monospaced", Font.PLAIN, 12);
	history = new List();
	history.setFont(stdFont);	
	setBounds(20,20,400,300);
	setLayout(new BorderLayout());
	// The list fills the whole frame.
	add("Center", history);	
    }

    public void actionPerformed(ActionEvent e)	{
	Object o = e.getSource();
    }

    public void appendLine(String line) {
	history.addItem(line);
	// A loop rather than a single removal, so a lowered numberHistoryLines is also honoured;
	// adding the 51st line drops the first.
	while (history.getItemCount() > numberHistoryLines)	    
	    history.remove(0);
    }

}
