/*
 * Frame hosting a DrawParent canvas in a scroll pane, with a status label and three buttons
 * arranged on a GridBagLayout. Submit and Reload become SAVE and LOAD DrawEvents passed straight
 * to drawParent.notifyOfCommand, while Do... shows whatever popup setCommandPopup installed. The
 * constructor must run init first, since init creates the scroll pane and label that the new
 * DrawParent is added to and wired to. finish unhooks the listeners and drops drawParent, after
 * which the methods that use it must not be called.
 */
package org.mitre.pam.util.draw;

import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.PopupMenu;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.mitre.pam.interfaces.Reporter;

public class DrawPanel extends Frame {
	public static final int DRAW_PANEL_VERSION = 1;
	DrawParent drawParent;
	PopupMenu doPopup;
	SymMouse aSymMouse;
	SymAction lSymAction;
	ScrollPane scrollPane1Main;
	Label label1Status;
	protected Button buttonSubmit;
	protected Button buttonReload;
	protected Button buttonDoFunc;

	/**
	 * The canvas is sized 600 by 600 inside a scroll pane that shows scrollbars as needed, and the
	 * view is scrolled to the top-left once the canvas is added.
	 */
	public DrawPanel () {
		init ();
		drawParent = new DrawParent();
		drawParent.setSize (600, 600); // Large to start with by default
		scrollPane1Main.add (drawParent);
        scrollPane1Main.invalidate();
        scrollPane1Main.setScrollPosition (0, 0);

		drawParent.setStatusLine (label1Status);
        drawParent.setVisible (true);
		validate ();
	}
	public void setReporter (Reporter reporter) {
		drawParent.setReporter (reporter);
	}
	public void setStatus (String msg) {
		label1Status.setText (msg);
	}
	/**
	 * Measures with the canvas's current font, not a block's BlockGroup font, so results can
	 * differ from block widths.
	 */
	public int stringWidth (String str) {
		return drawParent.getFontMetrics (drawParent.getFont()).stringWidth (str);
	}
	public DrawParent getDrawParent () { return drawParent; }
	/**
	 * Only one popup stays attached to the frame: the previous one is removed before the new one
	 * is added, and the Do... button is enabled so it can be shown.
	 */
	public void setCommandPopup (PopupMenu menu) {
		if (doPopup != null) remove (doPopup);
		doPopup = menu;
		add (menu);
		buttonDoFunc.setEnabled (true);
	}
	public void setCommandPopupEnabled (boolean state) {
		buttonDoFunc.setEnabled (state);
	}
	/**
	 * Listeners are removed before drawParent.finish and the null assignment; afterwards
	 * setReporter, stringWidth and the Submit and Reload handlers must not be used since they
	 * dereference drawParent.
	 */
	public void finish () {
		scrollPane1Main.removeMouseListener (aSymMouse);
		buttonSubmit.removeActionListener (lSymAction);
		buttonReload.removeActionListener (lSymAction);
		buttonDoFunc.removeActionListener (lSymAction);
		drawParent.finish();
		drawParent = null;
	}
	/**
	 * Grid: row 0 holds Do... (column 0) and Reload (column 2); row 1 is the scroll pane spanning
	 * three columns and taking all extra space; row 2 holds the status label over columns 0 and 1
	 * and Submit in column 2. The setBounds values only last until the layout manager lays out the
	 * frame.
	 */
	public void init () {
		GridBagLayout gridBagLayout;
		gridBagLayout = new GridBagLayout ();
		setLayout (gridBagLayout);
		setVisible (false);
		setSize (426, 266);
		setFont (new Font ("Dialog", Font.PLAIN, 10));
        scrollPane1Main = new ScrollPane (ScrollPane.SCROLLBARS_AS_NEEDED);
        scrollPane1Main.setBounds (0, 17, 426, 227);
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.weightx = 1.0d;
		gridBagConstraints.weighty = 1.0d;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST ;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets (0, 0, 0, 0);
		((GridBagLayout)getLayout()).setConstraints (scrollPane1Main, gridBagConstraints);
        add (scrollPane1Main);
		label1Status = new Label ("Status line");
		label1Status.setBounds (5, 244, 364, 22);
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.weightx = 2.0d;
		gridBagConstraints.anchor = GridBagConstraints.WEST ;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets (0, 5, 0, 0);
		((GridBagLayout)getLayout()).setConstraints (label1Status, gridBagConstraints);
        add (label1Status);
		buttonSubmit = new Button();
		buttonSubmit.setLabel ("Submit");
		buttonSubmit.setBounds (369, 246, 52, 17);
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST ;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets (0, 0, 0, 5);
		((GridBagLayout)getLayout()).setConstraints (buttonSubmit, gridBagConstraints);
        add (buttonSubmit);
		buttonReload = new Button();
		buttonReload.setLabel ("Reload");
		buttonReload.setBounds (369, 0, 52, 17);
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST ;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets (0, 0, 0, 5);
		((GridBagLayout)getLayout()).setConstraints (buttonReload, gridBagConstraints);
        add (buttonReload);
		buttonDoFunc = new Button();
		buttonDoFunc.setLabel ("Do...");
		buttonDoFunc.setBounds (5, 0, 38, 17);
		gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST ;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = new Insets (0, 5, 0, 0);
		((GridBagLayout)getLayout()).setConstraints (buttonDoFunc, gridBagConstraints);
        add (buttonDoFunc);
		// Mouse events are watched on the scroll pane itself, and SymMouse forwards only those
		// whose source is that pane.
		aSymMouse = new SymMouse (this);
		scrollPane1Main.addMouseListener (aSymMouse);
		lSymAction = new SymAction ();
		buttonSubmit.addActionListener (lSymAction);
		buttonReload.addActionListener (lSymAction);
		buttonDoFunc.addActionListener (lSymAction);
    }
	class SymItem implements ItemListener {
		public void itemStateChanged (ItemEvent event) {
		}
	}

	static class SymFocus extends FocusAdapter {
		private final DrawPanel drawPanel;
		public void focusLost(FocusEvent event) {
		}
		public void focusGained(FocusEvent event) {
		}
		SymFocus (DrawPanel drawPanel) { this.drawPanel = drawPanel; }
	}

	/**
	 * Static, so it reaches the panel through the reference passed to its constructor, unlike the
	 * inner SymAction, which uses the enclosing buttons directly.
	 */
	static class SymMouse extends MouseAdapter {
		private final DrawPanel drawPanel;
		public void mouseExited(MouseEvent event) {
		}
		public void mouseEntered(MouseEvent event) {
		}
		public void mouseReleased (MouseEvent event) {
			Object object = event.getSource();
			if (object == drawPanel.scrollPane1Main)
				drawPanel.scrollPane1Main_MouseReleased (event);
		}
		public void mousePressed (MouseEvent event) {
			Object object = event.getSource();
			if (object == drawPanel.scrollPane1Main)
				drawPanel.scrollPane1Main_MousePressed (event);
		}
		SymMouse (DrawPanel drawPanel) { this.drawPanel = drawPanel; }
	}

	/**
	 * One listener serves all three buttons and dispatches on the identity of the event source.
	 */
	class SymAction implements ActionListener {
		public void actionPerformed (ActionEvent event) {
			Object object = event.getSource();
			if (object == buttonSubmit)
				buttonSubmit_ActionPerformed (event);
			else if (object == buttonReload)
				buttonReload_ActionPerformed (event);
			else if (object == buttonDoFunc)
				buttonDoFunc_ActionPerformed (event);
		}
	}

    void scrollPane1Main_MousePressed (MouseEvent event) {
	}

    void scrollPane1Main_MouseReleased (MouseEvent event) {
	}
    /**
     * Submit maps to a SAVE command and Reload to LOAD, both delivered by a direct call on the AWT
     * event thread.
     */
    void buttonSubmit_ActionPerformed (ActionEvent event) {
		drawParent.notifyOfCommand (new DrawEvent (DrawEvent.SAVE)); // direct call for now
    }
	void buttonReload_ActionPerformed (ActionEvent event) {
		drawParent.notifyOfCommand (new DrawEvent (DrawEvent.LOAD)); // direct call for now
    }
	/**
	 * Does nothing until setCommandPopup has installed a menu; the menu opens at (20,20) relative
	 * to the frame.
	 */
	void buttonDoFunc_ActionPerformed (ActionEvent event) {
		if (doPopup != null)
			doPopup.show (this, 20, 20);
	}
} // end of class DrawPanel
