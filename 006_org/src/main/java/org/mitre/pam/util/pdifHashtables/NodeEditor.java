/*
 * Presents one IpamPDIFNode in an AWT window and writes the user's edits back to it on Accept. The
 * constructor lays out the widgets and copies the node's displayable properties into
 * displayAttributes as strings. It then moves schedule properties into the schedule pane and
 * builds a label-and-widget row for each remaining attribute. Each widget that may be written back
 * is registered in changeableItems under its property name; keepFieldEdits and the Accept handler
 * both read that table. Only an admin session or the node's owner gets enabled widgets and the
 * add/remove popup. Accept and Cancel both close the window by disposing it.
 */
package org.mitre.pam.util.pdifHashtables;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.PropertyMetaData;
import org.mitre.pam.interfaces.ScheduleAttributes;
import org.mitre.pam.monitor.MessageDlg;
import org.mitre.pam.monitor.MultipleTextBoxDlg;
import org.mitre.pam.util.MetaData;
import org.mitre.pam.util.SortedHash;
import org.mitre.pdif.eventParser.ValueList;

/**
 * A graphical front end for a IpamPDIFNode.
 */
public final class NodeEditor extends Frame
{
    /**
     * Create a new NodeEditor to manipulate the values in a given IpamPDIFNode.
     * Each call brings up a new editor window.
     * @param bpNode The node to edit. Cannot be null.
     * @param parentApp The parentApp of the created NodeEditor. Cannot be null.
     */
    public NodeEditor(IpamPDIFNode bpNode, ParentServices parentApp)
    {
        // Both arguments are dereferenced below, so a null is refused up front; the message names
        // the first null argument, and the first check wins when both are null.
        if (bpNode == null || parentApp == null)
        {
            throw new IllegalArgumentException((bpNode==null) ?
                    "1st arg null" : "2nd arg null");
        }
        this.pnode = bpNode;
        this.parentApp = parentApp;
		// The popup responder is created before any widget because the constructor later registers
		// it on the attributes panel, and buildAttributePanel registers it on each attribute
		// label.
		aPopupResponder = new PopupResponder(this);

        setLayout(new BorderLayout(0,0));
        setVisible(false);
        setSize(390,399);
        setFont(new Font("Dialog", Font.PLAIN, 10));
        setBackground(new Color(16777215));
        // The whole window is one GridBag panel stacked in grid rows: the header at row 0, the
        // attribute scroll pane at row 2, the schedule pane at row 6 and the Accept/Cancel area at
        // row 10; the setBounds calls are superseded once the GridBag layout runs.
        wholePanel = new java.awt.Panel();
        GridBagLayout gbcWholePanel = new GridBagLayout();
        wholePanel.setLayout(gbcWholePanel);
        wholePanel.setBounds(0,0,390,399);
        wholePanel.setFont(new Font("Dialog", Font.PLAIN, 10));
        wholePanel.setForeground(new Color(0));
        wholePanel.setBackground(new Color(16777215));
        add("Center", wholePanel);
        // The header puts the node kind label above the name field, with the exposure choice to
        // its left and the enabled box to its right.
        topPanel = new java.awt.Panel();
        GridBagLayout gbcTopPanel = new GridBagLayout();
        topPanel.setLayout(gbcTopPanel);
        topPanel.setBounds(0,1,390,44);
        GridBagConstraints constraint0 = new GridBagConstraints();
        constraint0.gridx = 0;
        constraint0.gridy = 0;
        constraint0.gridheight = 2;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.NORTH;
        constraint0.fill = GridBagConstraints.HORIZONTAL;
        constraint0.insets = new Insets(0,0,0,0);
        ((GridBagLayout) wholePanel.getLayout()).setConstraints(topPanel, constraint0);
        wholePanel.add(topPanel);
        name = new java.awt.TextField();
        name.setText("nameHere");
        name.setBounds(95,22,234,22);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 1;
        constraint0.gridy = 1;
        constraint0.weightx = 20.0D;
        constraint0.weighty = 1.0D;
        constraint0.fill = GridBagConstraints.HORIZONTAL;
        constraint0.insets = new Insets(0,0,0,0);
        ((GridBagLayout) topPanel.getLayout()).setConstraints(name, constraint0);
        topPanel.add(name);
        // Shows the node's type in parentheses; the placeholder text is replaced in the
        // constructor once the node has been read.
        kind = new java.awt.Label("(text)", Label.CENTER);
        kind.setBounds(95,0,234,22);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 1;
        constraint0.gridy = 0;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 1.0D;
        constraint0.fill = GridBagConstraints.HORIZONTAL;
        constraint0.insets = new Insets(0,0,0,0);
        ((GridBagLayout) topPanel.getLayout()).setConstraints(kind, constraint0);
        topPanel.add(kind);
        enabledBox = new java.awt.Checkbox();
        enabledBox.setLabel("enabled");
        enabledBox.setBounds(329,23,59,19);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 2;
        constraint0.gridy = 1;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.WEST;
        constraint0.fill = GridBagConstraints.NONE;
        constraint0.insets = new Insets(0,0,0,0);
        ((GridBagLayout) topPanel.getLayout()).setConstraints(enabledBox, constraint0);
        topPanel.add(enabledBox);
        // Only the two entries private and public exist, and the constructor selects one from
        // pnode.isPublic().
        exposureChoice = new java.awt.Choice();
        exposureChoice.addItem("private");
        exposureChoice.addItem("public");
        exposureChoice.setBounds(10,24,81,17);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 0;
        constraint0.gridy = 1;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.EAST;
        constraint0.fill = GridBagConstraints.NONE;
        constraint0.insets = new Insets(0,8,0,4);
        ((GridBagLayout) topPanel.getLayout()).setConstraints(exposureChoice, constraint0);
        topPanel.add(exposureChoice);
        // The bottom area puts Accept and Cancel on one row and, beneath them spanning both
        // columns, the status line that setStatus and setHelp write into.
        okPanel = new java.awt.Panel();
        GridBagLayout gbcOkPanel = new GridBagLayout();
        okPanel.setLayout(gbcOkPanel);
        okPanel.setBounds(0,356,390,39);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 0;
        constraint0.gridy = 10;
        constraint0.gridheight = 2;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.SOUTH;
        constraint0.fill = GridBagConstraints.HORIZONTAL;
        constraint0.insets = new Insets(4,0,2,0);
        ((GridBagLayout) wholePanel.getLayout()).setConstraints(okPanel, constraint0);
        wholePanel.add(okPanel);
        OKButton = new java.awt.Button();
        OKButton.setLabel("Accept");
        OKButton.setBounds(210,0,58,17);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 0;
        constraint0.gridy = 0;
        constraint0.weightx = 4.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.EAST;
        constraint0.fill = GridBagConstraints.NONE;
        constraint0.insets = new Insets(0,4,0,4);
        ((GridBagLayout) okPanel.getLayout()).setConstraints(OKButton, constraint0);
        okPanel.add(OKButton);
        cancelButton = new java.awt.Button();
        cancelButton.setLabel("Cancel");
        cancelButton.setBounds(276,0,58,17);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 1;
        constraint0.gridy = 0;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.WEST;
        constraint0.fill = GridBagConstraints.NONE;
        constraint0.insets = new Insets(0,4,0,4);
        ((GridBagLayout) okPanel.getLayout()).setConstraints(cancelButton, constraint0);
        okPanel.add(cancelButton);
        statusLine = new java.awt.Label("", Label.LEFT);
        statusLine.setBounds(4,17,386,22);
        statusLine.setFont(new Font("Dialog", Font.PLAIN, 10));
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 0;
        constraint0.gridy = 1;
        constraint0.gridwidth = 2;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.SOUTHWEST;
        constraint0.fill = GridBagConstraints.HORIZONTAL;
        constraint0.insets = new Insets(0,4,0,0);
        ((GridBagLayout) okPanel.getLayout()).setConstraints(statusLine, constraint0);
        okPanel.add(statusLine);
        // The schedule pane stacks four radio buttons in column 0 and, in column 1, the sub-panels
        // whose widgets apply to the Periodic and Fixed modes.
        schedulePanel = new java.awt.Panel();
        GridBagLayout gbcSchedulePanel = new GridBagLayout();
        schedulePanel.setLayout(gbcSchedulePanel);
        schedulePanel.setBounds(0,231,390,110);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 0;
        constraint0.gridy = 6;
        constraint0.gridheight = 5;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 1.0D;
        constraint0.fill = GridBagConstraints.HORIZONTAL;
        constraint0.insets = new Insets(0,0,0,0);
        ((GridBagLayout) wholePanel.getLayout()).setConstraints(schedulePanel, constraint0);
        wholePanel.add(schedulePanel);
        // All four schedule radios share this group, so selecting one clears the others; none
        // starts selected, and getScheduleAttributes picks one when the node has a schedule.
        Group1 = new java.awt.CheckboxGroup();
        onceSchedRadio = new java.awt.Checkbox("Schedule Once", Group1, false);
        onceSchedRadio.setBounds(8,0,90,19);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 0;
        constraint0.gridy = 0;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.WEST;
        constraint0.fill = GridBagConstraints.NONE;
        constraint0.insets = new Insets(0,8,0,0);
        ((GridBagLayout) schedulePanel.getLayout()).setConstraints(onceSchedRadio, constraint0);
        schedulePanel.add(onceSchedRadio);
        noSchedRadio = new java.awt.Checkbox("No Schedule", Group1, false);
        noSchedRadio.setBounds(8,19,79,19);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 0;
        constraint0.gridy = 1;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.WEST;
        constraint0.fill = GridBagConstraints.NONE;
        constraint0.insets = new Insets(0,8,0,0);
        ((GridBagLayout) schedulePanel.getLayout()).setConstraints(noSchedRadio, constraint0);
        schedulePanel.add(noSchedRadio);
        periodicSchedRadio = new java.awt.Checkbox("Periodic", Group1, false);
        periodicSchedRadio.setBounds(8,39,59,19);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 0;
        constraint0.gridy = 2;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.WEST;
        constraint0.fill = GridBagConstraints.NONE;
        constraint0.insets = new Insets(0,8,0,0);
        ((GridBagLayout) schedulePanel.getLayout()).setConstraints(periodicSchedRadio, constraint0);
        schedulePanel.add(periodicSchedRadio);
        fixedSchedRadio = new java.awt.Checkbox("Fixed", Group1, false);
        fixedSchedRadio.setBounds(8,60,46,19);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 0;
        constraint0.gridy = 3;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.NORTHWEST;
        constraint0.fill = GridBagConstraints.NONE;
        constraint0.insets = new Insets(0,8,0,0);
        ((GridBagLayout) schedulePanel.getLayout()).setConstraints(fixedSchedRadio, constraint0);
        schedulePanel.add(fixedSchedRadio);
        // Fixed-time controls on two rows, frequency plus day of week and then hour and minute;
        // scheduleChoice_ItemStateChanged enables only the fields the chosen frequency uses.
        fixedSchedStuff = new java.awt.Panel();
        fixedSchedStuff.setLayout(new GridLayout(2,1,0,0));
        fixedSchedStuff.setBounds(118,60,191,50);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 1;
        constraint0.gridy = 3;
        constraint0.gridheight = 2;
        constraint0.weightx = 4.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.WEST;
        constraint0.fill = GridBagConstraints.NONE;
        constraint0.insets = new Insets(0,0,0,0);
        ((GridBagLayout) schedulePanel.getLayout()).setConstraints(fixedSchedStuff, constraint0);
        schedulePanel.add(fixedSchedStuff);
        fixed1row1 = new java.awt.Panel();
        fixed1row1.setLayout(new FlowLayout(FlowLayout.LEFT,1,4));
        fixed1row1.setBounds(0,0,191,25);
        fixedSchedStuff.add(fixed1row1);
        scheduleChoice = new java.awt.Choice();
        scheduleChoice.addItem("Weekly");
        scheduleChoice.addItem("Daily");
        scheduleChoice.addItem("Hourly");
        scheduleChoice.setBounds(1,4,84,17);
        fixed1row1.add(scheduleChoice);
        dayOfWeek = new java.awt.Choice();
        dayOfWeek.addItem("Sunday");
        dayOfWeek.addItem("Monday");
        dayOfWeek.addItem("Tuesday");
        dayOfWeek.addItem("Wednesday");
        dayOfWeek.addItem("Thursday");
        dayOfWeek.addItem("Friday");
        dayOfWeek.addItem("Saturday");
        dayOfWeek.setBounds(86,4,104,17);
        fixed1row1.add(dayOfWeek);
        fixed1row2 = new java.awt.Panel();
        fixed1row2.setLayout(new FlowLayout(FlowLayout.LEFT,1,0));
        fixed1row2.setBounds(0,25,191,25);
        fixedSchedStuff.add(fixed1row2);
        hourLabel = new java.awt.Label("hr:", Label.RIGHT);
        hourLabel.setBounds(1,0,30,22);
        fixed1row2.add(hourLabel);
        // Hours are listed as the strings 0 through 23 so that a stored hourOfDay value can be
        // selected by its text and read back with getSelectedItem.
        hourOfDay = new java.awt.Choice();
        hourOfDay.addItem("0");
        hourOfDay.addItem("1");
        hourOfDay.addItem("2");
        hourOfDay.addItem("3");
        hourOfDay.addItem("4");
        hourOfDay.addItem("5");
        hourOfDay.addItem("6");
        hourOfDay.addItem("7");
        hourOfDay.addItem("8");
        hourOfDay.addItem("9");
        hourOfDay.addItem("10");
        hourOfDay.addItem("11");
        hourOfDay.addItem("12");
        hourOfDay.addItem("13");
        hourOfDay.addItem("14");
        hourOfDay.addItem("15");
        hourOfDay.addItem("16");
        hourOfDay.addItem("17");
        hourOfDay.addItem("18");
        hourOfDay.addItem("19");
        hourOfDay.addItem("20");
        hourOfDay.addItem("21");
        hourOfDay.addItem("22");
        hourOfDay.addItem("23");
        try
        {
            // select() may throw IllegalArgumentException here; it is ignored.
            hourOfDay.select(8);
        }
        catch(IllegalArgumentException x) {}
        hourOfDay.setBounds(32,2,59,17);
        fixed1row2.add(hourOfDay);
        minuteLabel = new java.awt.Label("min:", Label.RIGHT);
        minuteLabel.setBounds(92,0,39,22);
        fixed1row2.add(minuteLabel);
        // Minutes are typed as free text, and copyBackScheduleAttributes writes that text to the
        // node as it stands.
        minOfHour = new java.awt.TextField();
        minOfHour.setText("00");
        minOfHour.setBounds(132,0,24,22);
        fixed1row2.add(minOfHour);
        periodicSchedStuff = new java.awt.Panel();
        GridBagLayout gbcPeriodicSchedStuff = new GridBagLayout();
        periodicSchedStuff.setLayout(gbcPeriodicSchedStuff);
        periodicSchedStuff.setBounds(118,38,150,22);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 1;
        constraint0.gridy = 2;
        constraint0.weightx = 4.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.WEST;
        constraint0.fill = GridBagConstraints.NONE;
        constraint0.insets = new Insets(0,0,0,0);
        ((GridBagLayout) schedulePanel.getLayout()).setConstraints(periodicSchedStuff, constraint0);
        schedulePanel.add(periodicSchedStuff);
        // Holds the period as a count in the unit chosen beside it; setPeriod fills both from a
        // seconds value and getPeriod converts back, so the starting 3600 is replaced when a
        // period attribute is loaded.
        periodField = new java.awt.TextField();
        periodField.setText("3600");
        periodField.setBounds(0,0,60,22);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 0;
        constraint0.gridy = 0;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 1.0D;
        constraint0.anchor = GridBagConstraints.EAST;
        constraint0.fill = GridBagConstraints.NONE;
        constraint0.insets = new Insets(0,0,0,0);
        constraint0.ipadx = 12;
        ((GridBagLayout) periodicSchedStuff.getLayout()).setConstraints(periodField, constraint0);
        periodicSchedStuff.add(periodField);
        periodUnitsChoice = new java.awt.Choice();
        periodUnitsChoice.addItem("seconds");
        periodUnitsChoice.addItem("minutes");
        periodUnitsChoice.addItem("hours");
        periodUnitsChoice.setBounds(64,2,86,17);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 1;
        constraint0.gridy = 0;
        constraint0.fill = GridBagConstraints.NONE;
        constraint0.insets = new Insets(0,4,0,0);
        ((GridBagLayout) periodicSchedStuff.getLayout()).setConstraints(periodUnitsChoice, constraint0);
        periodicSchedStuff.add(periodUnitsChoice);
        // The attributes pane gets weighty 6 against 1 for the other rows, so it takes most of the
        // extra height when the window grows, and it scrolls when the rows do not fit.
        attributesScrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
        attributesScrollPane.setBounds(4,56,382,168);
        constraint0 = new GridBagConstraints();
        constraint0.gridx = 0;
        constraint0.gridy = 2;
        constraint0.gridheight = 4;
        constraint0.weightx = 1.0D;
        constraint0.weighty = 6.0D;
        constraint0.fill = GridBagConstraints.BOTH;
        constraint0.insets = new Insets(4,4,4,4);
        ((GridBagLayout) wholePanel.getLayout()).setConstraints(attributesScrollPane, constraint0);
        wholePanel.add(attributesScrollPane);
        attributesPanel = new java.awt.Panel();
        GridBagLayout gbcAttributesPanel = new GridBagLayout();
        attributesPanel.setLayout(gbcAttributesPanel);
        attributesPanel.setBounds(0,0,380,166);
        attributesPanel.setFont(new Font("SansSerif", Font.PLAIN, 10));
        attributesScrollPane.add(attributesPanel);

        // Listeners are attached after every widget exists: SymItem, SymAction and SymText route
        // events by comparing the source with these fields, so each field must already be assigned
        // when its event arrives.
        SymMouse aSymMouse = new SymMouse(this);
        SymItem lSymItem = new SymItem();
        fixedSchedRadio.addItemListener(lSymItem);
        periodicSchedRadio.addItemListener(lSymItem);
        exposureChoice.addItemListener(lSymItem);
        enabledBox.addItemListener(lSymItem);
        SymAction lSymAction = new SymAction();
        OKButton.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
        SymWindow aSymWindow = new SymWindow(this);
        addWindowListener(aSymWindow);
        scheduleChoice.addItemListener(lSymItem);
        dayOfWeek.addItemListener(lSymItem);
        hourOfDay.addItemListener(lSymItem);
        SymText lSymText = new SymText();
        minOfHour.addTextListener(lSymText);
        periodField.addTextListener(lSymText);
        periodUnitsChoice.addItemListener(lSymItem);
        schedulePanel.addMouseListener(aSymMouse);
        topPanel.addMouseListener(aSymMouse);
        attributesPanel.addMouseListener(aSymMouse);
        noSchedRadio.addItemListener(lSymItem);
        onceSchedRadio.addItemListener(lSymItem);
        // The two lookup tables are static, so the first editor built fills them and later editors
        // share them; each maps a name to itself and is read through containsKey or by enumerating
        // its keys.
        if (noDisplayAttributes == null)
        {
            noDisplayAttributes = new Hashtable(100);
            for (int i=0; i < ignoreAttributeList.length; i++)
            {
                noDisplayAttributes.put(ignoreAttributeList[i],
                        ignoreAttributeList[i]);
            }
            knownScheduleAttributes = new Hashtable(100);
            for (int i=0; i < ScheduleAttributes.attributeList.length; i++)
            {
                knownScheduleAttributes.put(ScheduleAttributes.attributeList[i],
                        ScheduleAttributes.attributeList[i]);
            }
        }

		// Build the PopupMenu which handles attribute removal and addition.
		haveModifyAccess = parentApp.isAdminSession() ||
			pnode.isOwnedBy( parentApp.getUserID() );
		// Without modify access the popup gets no items and is never attached, so no right-click
		// menu appears and no attribute can be added or removed.
		if ( haveModifyAccess )
		{
            /* Add the fixed and node-defined "add property" entries, then
            * the generic titles for adding and removing properties.
            */
            addRemovePopup.add( new MenuItem(ADD_PRODUCT_ID) );
            addRemovePopup.add( new MenuItem(ADD_PRODUCT_DESCRIPTION) );

			// Look for properties of this node's which indicate
			// how to add new properties to this node.
			for (java.util.Enumeration e = pnode.getProperties();
					e.hasMoreElements(); /*NOP*/)
			{
				// A property whose key starts with meta_add_prop_prefix_ adds a menu entry: its
				// value forms the label and the rest of the key becomes the suggested name. For
				// key meta_add_prop_prefix_url with value URL, the entry reads Add URL ... and
				// namePropertiesHash maps it to url, so the dialog proposes url followed by a
				// counter.
				String key = (String)e.nextElement();
				if ( key.startsWith("meta_add_prop_prefix_") )
				{
					String AddName =
						(String)pnode.getProperty( key );
					AddName = ADD_NAMED_PROP_PREFIX + AddName + ADD_NAMED_PROP_SUFFIX;
					namePropertiesHash.put( AddName,
						key.substring("meta_add_prop_prefix_".length() ) );
					addRemovePopup.add( new MenuItem(AddName) );
				}
			}

			addRemovePopup.add( new MenuItem(ADD_PROPERTY ) );
			addRemovePopup.add(
				removeMenuItem = new MenuItem(REMOVE_PROPERTY) );
			// One PopupResponder both receives the menu's actions and watches mouse presses on the
			// panel, so the press that opens the menu can record which attribute label was
			// clicked.
			addRemovePopup.addActionListener(aPopupResponder);
			attributesPanel.add( addRemovePopup );
			attributesPanel.addMouseListener(aPopupResponder);
		}


        // changeableItems maps a property name, or ~Name for the node name, to the widget holding
        // its editable value, or to the deletion marker string for an attribute the user removed.
        changeableItems = new Hashtable(50);
        displayAttributes = new SortedHash();
        scheduleAttributes = new Hashtable();
        setTitle(pnode.getName());
        kind.setText("(" + pnode.getType() + ")");
        name.setText(pnode.getName());
        name.setEnabled(true); // editability is decided below

        // The enabled flag and the exposure are always shown but can only be changed with modify
        // access, and only then are they registered for write-back under their property names.
        enabledBox.setState(pnode.isEnabled());
        enabledBox.setEnabled( haveModifyAccess );
        exposureChoice.select(pnode.isPublic() ? "public" : "private");
        exposureChoice.setEnabled( haveModifyAccess );


        if (haveModifyAccess)
        {
            changeableItems.put("enabled",enabledBox);
            changeableItems.put(IpamPDIFNode.EXPOSURE_VERB,exposureChoice);
        }

        /* The name can only be edited with modify access and when the
           parent application supports renaming.
        */
        if (haveModifyAccess && parentApp.isRenameSupported())
        {
            // Registered under ~Name rather than a property name, so the Accept handler can tell
            // the rename apart from ordinary properties and pass it to the parent application.
            name.setEditable(true);
            changeableItems.put("~Name",name);
        }
        else
        {
            name.setEditable(false);
        }

        // Order matters: copyAttributes fills displayAttributes, getScheduleAttributes then moves
        // the schedule keys out of it, and only afterwards does buildAttributePanel turn the
        // remaining keys into rows, so schedule values never appear twice.
        copyAttributes(pnode,displayAttributes);
        String type = pnode.getType();
        if (type != null)
        {
            // The type name is used to look up the node describing this node's type; doPopUp
            // consults it so that an attribute the type node also defines is not offered for
            // removal. It stays null when the node has no type.
            this.parentAttributes = parentApp.getPDIFNode(type);
        }
        // For a node without a schedule the pane is both hidden and disabled, and its widgets keep
        // their defaults.
        schedulePanel.setVisible( pnode.hasSchedule() );
        setContainerEnable( schedulePanel, pnode.hasSchedule() );


        if (pnode.hasSchedule())
        {
            getScheduleAttributes(displayAttributes,scheduleAttributes);
        }

        buildAttributePanel();
        attributesPanel.validate();

        // The window width follows the attribute panel's maximum width, capped at 500, plus a 10
        // pixel margin; for a maximum width of 620, iWide becomes 500 and the window is resized to
        // 510 wide at its current height.
        int iWide = attributesPanel.getMaximumSize().width;
        if (iWide > 500)
        {
            iWide = 500;
        }
        resize( iWide+10, this.getSize().height );

        // The window is shown only after every widget holds its final value, so the placeholder
        // texts are never visible.
        setVisible(true);
    }

    /**
     * Walks the container tree and enables or disables each leaf component; nested containers are
     * recursed into rather than set themselves, so a panel inside a panel keeps its own enabled
     * state while its contents change.
     */
    private void setContainerEnable(Container c, boolean fEnable)
    {
        Component comp;
        for ( int ii=0, nn = c.countComponents(); ii<nn; ii++)
        {
            comp = c.getComponent(ii);
            if ( comp instanceof Container )
            {
                setContainerEnable( (Container) comp, fEnable );
            }
            else
            {
                comp.setEnabled( fEnable );
            }
        }
    }




    /**
     * Rebuilds every attribute row from displayAttributes, so callers first save pending widget
     * edits with keepFieldEdits. Each row pairs a right-aligned label in column 0 with a value
     * widget in column 1, and vPos advances only when a row is actually added.
     */
    private void buildAttributePanel()
    {
        attributesPanel.removeAll();

        /* Detach the popup listener from any remaining labels.
         */
        for ( int indx = 0, nn = attributesPanel.countComponents(); indx < nn; indx++ )
        {
            Object obj = attributesPanel.getComponent(indx);
            if (obj instanceof Label)
            {
                Label lab = (Label)obj;
                lab.removeMouseListener(aPopupResponder);
            }
        }
		/* List all of the basic attributes.
         */
        int vPos=0;
        for (Enumeration e = displayAttributes.keys();e.hasMoreElements();)
        {
            String propName = (String) e.nextElement();
            String txtVal = (String) displayAttributes.get(propName);
            PropertyMetaData meta = getMetaDataFor(propName);
            // A missing or deleted value gets no row; instead the deletion marker is put into
            // changeableItems under that name, replacing any widget registered earlier, so Accept
            // writes the deletion back.
            if ((txtVal == null) || (txtVal == "*1*~DELETED~*2*-*@kJd*"))
            {
                changeableItems.put(propName,"*1*~DELETED~*2*-*@kJd*");
            } else {
                Label aLabel = new Label(propName, Label.RIGHT);
                attributesPanel.add(aLabel,newLeftConstraint(vPos));
                // Only labels get the popup listener, which lets doPopUp read the label text as
                // the name of the attribute to remove.
                if ( haveModifyAccess )
                    aLabel.addMouseListener(aPopupResponder);
                // Literal true or false becomes a checkbox unless the metadata marks a password,
                // which keeps such a value in a masked text field; keepFieldEdits and Accept turn
                // the state back into true or false.
                if (!meta.isPassword() &&
                        (txtVal.equals("true") || txtVal.equals("false")))
                {
                    Checkbox tmpCheckbox = new Checkbox("",txtVal.equals("true"));
                    attributesPanel.add(tmpCheckbox,newRightConstraint(vPos++));
                    tmpCheckbox.setEnabled( haveModifyAccess );
                    if (haveModifyAccess)
                        changeableItems.put(propName,tmpCheckbox);
                    String helpString = meta.getShortHelpString();
                    if (helpString.length()>0)
                    {
                        tmpCheckbox.addMouseListener(new ValueFieldHelper(this,helpString));
                    }

                }
                else if (haveModifyAccess && meta.hasEnumeratedRange())
                {
                    // A metadata range becomes a choice list only with modify access; otherwise
                    // the value falls through to a disabled text field. The entry whose text
                    // equals the current value is selected, or index 0 when none matches, so a
                    // value outside the range shows as the first entry.
                    Choice choice = new Choice();
                    Object[] range = meta.getEnumeratedRange();
                    int choiceIndex = 0;
                    for (int i=0;i<range.length;i++)
                    {
                        String entry = range[i].toString();
                        if (entry.equals(txtVal))
                            choiceIndex = i;
                        choice.add(entry);
                    }
                    choice.select(choiceIndex);
                    attributesPanel.add(choice,newRightConstraint(vPos++));
                    choice.setEnabled( haveModifyAccess );
                    if (haveModifyAccess)
                        changeableItems.put(propName,choice);
                    String helpString = meta.getShortHelpString();
                    if (helpString.length()>0)
                    {
                        choice.addMouseListener(new ValueFieldHelper(this,helpString));
                    }

                }
                else
                {
                    // Any other value is shown as text, with asterisks echoed when the metadata
                    // marks a password.
                    TextField tmpTxtFld = new TextField(txtVal);
                    if (meta.isPassword())
                    {
                        tmpTxtFld.setEchoChar('*');
                    }
                    attributesPanel.add(tmpTxtFld,newRightConstraint(vPos++));
                    // These three properties are always shown disabled and never registered, so
                    // Accept never writes them back, even with modify access.
                    if (propName.equals("creator") ||
                            propName.equals("lastUpdateTime") ||
                            propName.equals("nextUpdateTime"))
                    {
                        tmpTxtFld.setEnabled(false);
                    }
                    else
                    {
                        tmpTxtFld.setEnabled(haveModifyAccess);
                        if (haveModifyAccess)
                            changeableItems.put(propName,tmpTxtFld);
                    }
                    // The help text goes to the status line when the mouse enters the field; an
                    // empty help string adds no listener.
                    String helpString = meta.getShortHelpString();
                    if (helpString.length()>0)
                    {
                        tmpTxtFld.addMouseListener(new ValueFieldHelper(this,helpString));
                    }
                }
            }
        }

    }


    /**
     * Looks up per-property metadata in the node's metaData table and falls back to
     * MetaData.UNSPECIFIED_STRING_META_DATA when the table or the entry is absent, so
     * buildAttributePanel can call it for every property without getting null from the lookup.
     */
    private PropertyMetaData getMetaDataFor(String propertyName)
    {
        Hashtable hash = pnode.metaData;
        if (hash == null)
            return MetaData.UNSPECIFIED_STRING_META_DATA;
        PropertyMetaData metaData = (PropertyMetaData) hash.get(propertyName);
        if (metaData == null)
            return MetaData.UNSPECIFIED_STRING_META_DATA;
        return metaData;
    }

    /**
     * Copies each displayable property of the node into displayAttributes as a string. Names in
     * the ignore list, names with the bert_, meta_ or hash. prefixes, values that are neither
     * String nor ValueList, and values holding the deletion marker are skipped; a ValueList is
     * flattened by its toString.
     */
    private void copyAttributes(IpamPDIFNode pnode, SortedHash displayAttributes)
    {
		// Grovel through the object's properties and homogenize them into a
		// table of strings.
        for (java.util.Enumeration e = pnode.getProperties(); e.hasMoreElements(); /*NOP*/)
		{
			try
			{
				// A key that is not a String throws ClassCastException here, and the catch below
				// skips just that entry before the loop moves on to the next.
				String key = (String)e.nextElement();
                // The ignore check runs before the value is fetched, so hidden properties are
                // never converted.
                if (noDisplayAttributes.containsKey(key) ) continue;

				Object value = pnode.getProperty(key);
				String sValue = null;
				if ( value instanceof String )
				{
					sValue = (String)value;
				}
				else if (value instanceof ValueList)
				{
					sValue = ((ValueList)value).toString();
				}
				else
				{
					continue;
				}

				if (key.startsWith("bert_")) continue;
				if (key.startsWith("meta_")) continue;
				if (key.startsWith("hash.")) continue;
				if (sValue == "*1*~DELETED~*2*-*@kJd*") continue;
				displayAttributes.put( key, sValue );
			}
			catch ( ClassCastException x)
			{
				/* The attribute cannot be displayed.
				 */
			}
		}
    }



    /**
     * Moves every known schedule attribute out of displayAttributes into scheduleAttributes and
     * sets the schedule widgets from its value. Because Checkbox.setState does not fire an
     * ItemEvent, each branch calls the matching handler itself so that the sub-panels are enabled
     * or disabled to match.
     */
    private void getScheduleAttributes( SortedHash displayAttributes,
            Hashtable scheduleAttributes )
    {
        /* Ensure that only one is selected.
         */
        periodicSchedRadio.setState(true);

        for (Enumeration e = displayAttributes.keys(); e.hasMoreElements(); )
        {
            String key = (String)e.nextElement();

            if ( ! knownScheduleAttributes.containsKey(key) )
                continue;

            // Removing the key here is what keeps schedule values out of the attribute rows that
            // buildAttributePanel builds later.
            String value = (String)displayAttributes.remove( key );
            scheduleAttributes.put(key,value);
            // A schedule value of once, none or periodic selects that radio; hourly, daily or
            // weekly selects Fixed with the matching frequency, and
            // fixedSchedRadio_ItemStateChanged then enables that frequency's fields. Any other
            // value leaves the Periodic radio selected above in place.
            if ( key == "schedule" )
            {
                if ( "once".equalsIgnoreCase(value) )
                {
                    onceSchedRadio.setState( true );
                    onceSchedRadio_ItemStateChanged(null);
                    continue;
                }
                else if ( "none".equalsIgnoreCase(value) )
                {
                    noSchedRadio.setState( true );
                    noSchedRadio_ItemStateChanged(null);
                    continue;
                }
                else if ( "periodic".equalsIgnoreCase(value) )
                {
                    periodicSchedRadio.setState( true );
                    periodicSchedRadio_ItemStateChanged(null);
                    continue;
                }
                else if ( "hourly".equalsIgnoreCase(value) )
                {
                    fixedSchedRadio.setState( true );
                    scheduleChoice.select("Hourly");
                    fixedSchedRadio_ItemStateChanged(null);
                    continue;
                }
                else if ( "daily".equalsIgnoreCase(value) )
                {
                    fixedSchedRadio.setState( true );
                    scheduleChoice.select("Daily");
                    fixedSchedRadio_ItemStateChanged(null);
                    continue;
                }
                else if ( "weekly".equalsIgnoreCase(value) )
                {
                    fixedSchedRadio.setState( true );
                    scheduleChoice.select("Weekly");
                    fixedSchedRadio_ItemStateChanged(null);
                    continue;
                }
            }
            else if ( key == "minuteOfHour" )
            {
                minOfHour.setText(value);
                continue;
            }
            else if ( key == "hourOfDay" )
            {
                hourOfDay.select(value);
                continue;
            }
            else if ( key == "dayOfWeek" )
            {
                // Monday is the fallback; the stored value is then matched, ignoring case, against
                // ScheduleAttributes.dayNames, and the first match is selected using its listed
                // spelling.
                dayOfWeek.select("Monday");
                for ( int ii=0; ii< ScheduleAttributes.dayNames.length; ii++)
                {
                    if ( value.equalsIgnoreCase(ScheduleAttributes.dayNames[ii]) )
                    {
                        dayOfWeek.select( ScheduleAttributes.dayNames[ii] );
                        break;
                    }
                }
                continue;
            }
            else if ( key == "period" )
            {
                // The stored period is in seconds; setPeriod shows it in the largest unit that
                // divides it evenly.
                setPeriod(value);
                continue;
            }
        }
        // The handler calls above set the change flag, so it is cleared here; only edits the user
        // makes afterwards mark the schedule for write-back on Accept.
        schedulePaneChanged = false;
    }

    /**
     * Constraint for the label column of attribute row v: column 0, weight 1, 3-pixel side insets
     * and 1-pixel top and bottom insets.
     */
    private GridBagConstraints newLeftConstraint(int v)
    {
        GridBagConstraints g = new GridBagConstraints();
        g.fill = GridBagConstraints.HORIZONTAL;
        g.weightx = 1.0D;
        g.weighty = 1.0D;
        g.gridwidth = 1;
        g.gridheight = 1;
        g.anchor = GridBagConstraints.WEST;
        g.insets.left = 3;
        g.insets.right = 3;
        g.insets.top = 1;
        g.insets.bottom = 1;
        g.gridx = 0;
        g.gridy = v;
        return g;
    }

    /**
     * Constraint for the value column of row v; weightx 5 against the label's 1 gives the value
     * widget most of the extra width.
     */
    private GridBagConstraints newRightConstraint(int v)
    {
        GridBagConstraints g = new GridBagConstraints();
        g.fill = GridBagConstraints.HORIZONTAL;
        g.weightx = 5.0D;
        g.weighty = 1.0D;
        g.gridwidth = 1;
        g.gridheight = 1;
        g.anchor = GridBagConstraints.WEST;
        g.insets.left = 3;
        g.insets.right = 3;
        g.insets.top = 1;
        g.insets.bottom = 1;
        g.gridx = 1;
        g.gridy = v;
        return g;
    }



    /**
     * Mouse listener on a value widget that shows its metadata help text in the status line on
     * entry; leaving does nothing, so the text stays until another handler replaces it.
     */
    static class ValueFieldHelper extends MouseAdapter
    {
        private final NodeEditor editor;

        ValueFieldHelper(NodeEditor editor, String helpText)
        {
            this.editor = editor;
            this.helpText = helpText;
        }

        public void mouseExited(MouseEvent evt)
        {
        }

        public void mouseEntered(MouseEvent evt)
        {
            editor.setHelp(helpText);
        }
        String helpText;
    }



    /**
     * Routes mouse entry on the three main panels to the editor by comparing the event source;
     * only mouseEntered does any work.
     */
    static class SymMouse extends java.awt.event.MouseAdapter
    {
        private final NodeEditor editor;

        SymMouse(NodeEditor adaptee)
        {
            editor = adaptee;
        }

        public void mouseClicked(java.awt.event.MouseEvent event)
        {
        }

        public void mouseEntered(java.awt.event.MouseEvent event)
        {
            Object object = event.getSource();
            if (object == editor.schedulePanel)
                editor.schedulePanel_MouseEntered(event);
            else if (object == editor.topPanel)
                editor.topPanel_MouseEntered(event);
            else if (object == editor.attributesPanel)
                editor.attributesPanel_MouseEntered(event);
        }

        public void mouseExited(java.awt.event.MouseEvent event)
        {
        }

        public void mousePressed(java.awt.event.MouseEvent event)
        {
        }

        public void mouseReleased(java.awt.event.MouseEvent event)
        {
        }
    }

    /**
     * Entering the schedule or header area clears the status line left by help text or by the
     * popup hint.
     */
    void schedulePanel_MouseEntered(java.awt.event.MouseEvent event)
    {
        setStatus("");
    }

    void topPanel_MouseEntered(java.awt.event.MouseEvent event)
    {
        setStatus("");
    }

    /**
     * Single item listener shared by the choices, the radios and the enabled box; it compares the
     * event source with each field to pick the handler, so a widget not listed here is ignored.
     */
    class SymItem implements java.awt.event.ItemListener
    {
        public void itemStateChanged(java.awt.event.ItemEvent event)
        {
            Object object = event.getSource();
            if (object == fixedSchedRadio)
                fixedSchedRadio_ItemStateChanged(event);
            else if (object == periodicSchedRadio)
                periodicSchedRadio_ItemStateChanged(event);
            else if (object == exposureChoice)
                exposureChoice_ItemStateChanged(event);
            else if (object == enabledBox)
                enabledBox_ItemStateChanged(event);
            else if (object == scheduleChoice)
                scheduleChoice_ItemStateChanged(event);
            else if (object == dayOfWeek)
                dayOfWeek_ItemStateChanged(event);
            else if (object == hourOfDay)
                hourOfDay_ItemStateChanged(event);
            else if (object == periodUnitsChoice)
                periodUnitsChoice_ItemStateChanged(event);
            else if (object == noSchedRadio)
                noSchedRadio_ItemStateChanged(event);
            else if (object == onceSchedRadio)
                onceSchedRadio_ItemStateChanged(event);
        }
    }

    /**
     * Enables the period field and units when Periodic is selected and disables them otherwise;
     * selecting it also disables the fixed-time fields. Every call marks the schedule as changed.
     */
    void periodicSchedRadio_ItemStateChanged(java.awt.event.ItemEvent event)
    {
        schedulePaneChanged = true;
        boolean fState = periodicSchedRadio.getState();
        setContainerEnable( periodicSchedStuff, fState );
        if (fState)
            setContainerEnable( fixedSchedStuff, false );
    }


    /**
     * When Fixed is selected the period controls are disabled and the fixed-time fields are
     * enabled by the chosen frequency; when it is deselected the fixed-time fields are disabled.
     */
    void fixedSchedRadio_ItemStateChanged(java.awt.event.ItemEvent event)
    {
        schedulePaneChanged = true;

        boolean fState = fixedSchedRadio.getState();
        if (fState)
        {
            setContainerEnable( periodicSchedStuff, false );
            // Reusing the frequency handler enables only the fields the current frequency uses,
            // rather than the whole fixed-time panel.
            scheduleChoice_ItemStateChanged(null);
        }
        else
        {
            setContainerEnable( fixedSchedStuff, false );
        }
    }

    /**
     * Empty: the exposure value is read from exposureChoice through changeableItems only when
     * Accept is pressed.
     */
    void exposureChoice_ItemStateChanged(java.awt.event.ItemEvent event)
    {
    }

    /**
     * Empty: the enabled state is likewise read from enabledBox only when Accept is pressed.
     */
    void enabledBox_ItemStateChanged(java.awt.event.ItemEvent event)
    {
    }

    /**
     * The single writer of the status line; setHelp and the mouse handlers all go through it.
     */
    private void setStatus(String msg)
    {
        statusLine.setText(msg);
    }


	/**
	 * Handles the attribute popup: mouse presses on the panel or on a label open it and record a
	 * removable attribute, and menu actions add or remove attributes through the editor.
	 */
	static class PopupResponder extends MouseAdapter implements
		java.awt.event.ActionListener
	{
        private final NodeEditor editor;

        PopupResponder(NodeEditor adaptee)
        {
            editor = adaptee;
        }


		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			// The command is the menu item's label, checked against the label constants; an entry
			// built from a meta_add_prop_prefix_ property is found through namePropertiesHash,
			// which yields its suggested name prefix.
			String cmd = event.getActionCommand();
			if (cmd == ADD_PROPERTY)
			{
				editor.queryToAddAttribute();
			}
            // The two product entries add a fixed attribute name directly, with no dialog.
            if (cmd == ADD_PRODUCT_ID )
            {
                editor.addAttribute("product_id");
            }
            if (cmd == ADD_PRODUCT_DESCRIPTION )
            {
                editor.addAttribute("product_description");
            }
			else if (componentToRemove != null && cmd == REMOVE_PROPERTY)
			{
				// componentToRemove was set by doPopUp on the press that opened the menu.
				editor.removeAttribute(componentToRemove);
			}
			else if ( editor.namePropertiesHash.containsKey(cmd) )
			{
				editor.queryToAddAttribute( editor.namePropertiesHash.getProperty(cmd) );
			}
		}


		/**
		 * Each press first clears the remembered attribute, so Remove only ever applies to the
		 * label under the latest press; the popup opens on the platform's popup trigger or when
		 * the meta modifier, which AWT also sets for the right button, is down.
		 */
		public void mousePressed(MouseEvent evt)
		{
			componentToRemove= null;
			if ( evt.isPopupTrigger() || evt.isMetaDown() )
			{
				doPopUp(evt);
			}
		}

		/**
		 * Entering a label shows the same right-click hint that the attributes panel shows.
		 */
		public void mouseEntered (MouseEvent evt)
		{
			editor.setStatus("Right mouse click to add or remove attributes");
		}


		/**
		 * Marks the clicked label's attribute for removal only if it is registered in
		 * changeableItems and the type node is absent or returns the very ... default passed in,
		 * that is, does not define that name; Remove Property is enabled only then. The menu is
		 * shown at the press position relative to the pressed component.
		 */
		private void doPopUp(MouseEvent event)
		{
			Component c = event.getComponent();
			if ( c instanceof Label )
			{
			 	String name = ((Label)c).getText();
				if ( editor.changeableItems.containsKey(name) &&
						(editor.parentAttributes == null ||
						 (editor.parentAttributes.getStringProperty(name,"...") == "...") ) )
				{
					componentToRemove = name;
				}
			}
			boolean fShow = componentToRemove != null;
			editor.removeMenuItem.setEnabled(fShow); // only allow removal when a removable attribute was clicked
			editor.addRemovePopup.show((Component)event.getSource(),event.getX() , event.getY() );
		}

		/**
		 * Name of the attribute the Remove entry acts on, or null when the last press was not on a
		 * removable label.
		 */
		String componentToRemove;
	}

	/**
	 * Popup labels; they double as action commands, which is how PopupResponder tells the entries
	 * apart.
	 */
	private final static String ADD_PROPERTY = "Add Property ...";
	private final static String REMOVE_PROPERTY = "Remove Property";
    private final static String ADD_PRODUCT_ID = "Add product_id";
    private final static String ADD_PRODUCT_DESCRIPTION = "Add product_description";
	private MenuItem removeMenuItem;
	private HasProperties parentAttributes;
	private final static String ADD_NAMED_PROP_PREFIX  = "Add ";
	private final static String ADD_NAMED_PROP_SUFFIX  = " ...";
	/**
	 * Maps each node-defined popup label, such as Add URL ..., to the name prefix taken from its
	 * meta_add_prop_prefix_ key.
	 */
	private Properties namePropertiesHash = new Properties();



	private PopupMenu addRemovePopup = new PopupMenu("Attribute");
	private SortedHash attributeList = new SortedHash();
	/**
	 * True for an admin session or the node's owner; decides whether widgets are enabled, whether
	 * they are registered for write-back and whether the popup exists.
	 */
	private boolean haveModifyAccess;
    /**
     * Set by every schedule widget handler and cleared at the end of getScheduleAttributes; Accept
     * writes the schedule back only when it is true.
     */
    private boolean schedulePaneChanged;
	private PopupResponder aPopupResponder;
	private Hashtable changeableItems;
    /**
     * Working copy of the node's displayable properties as strings, keyed by name; rows are
     * rebuilt from it, and a removal is recorded in it with the deletion marker.
     */
    private SortedHash displayAttributes;
	/**
	 * Receives the schedule attributes moved out of displayAttributes while loading.
	 */
	private Hashtable scheduleAttributes;

    /**
     * Closing the window from its frame goes to NodeEditor_WindowClosing, which disposes it
     * without saving; events whose source is another window are ignored.
     */
    static class SymWindow extends java.awt.event.WindowAdapter
    {
        private final NodeEditor editor;

        SymWindow(NodeEditor adaptee)
        {
            editor = adaptee;
        }

        public void windowClosed(java.awt.event.WindowEvent event)
        {
            Object object = event.getSource();
            if (object == editor)
                editor.NodeEditor_WindowClosed(event);
        }

        public void windowClosing(java.awt.event.WindowEvent event)
        {
            Object object = event.getSource();
            if (object == editor)
                editor.NodeEditor_WindowClosing(event);
        }
    }

    /**
     * Routes Accept and Cancel presses by comparing the event source with each button.
     */
    class SymAction implements java.awt.event.ActionListener
    {
        public void actionPerformed(java.awt.event.ActionEvent event)
        {
            Object object = event.getSource();
            if (object == OKButton)
                OKButton_ActionPerformed(event);
            else if (object == cancelButton)
                cancelButton_ActionPerformed(event);
        }
    }

    /**
     * Typing in the minute or period field marks the schedule as changed.
     */
    class SymText implements java.awt.event.TextListener
    {
        public void textValueChanged(java.awt.event.TextEvent event)
        {
            Object object = event.getSource();
            if (object == minOfHour)
                minOfHour_TextValueChanged(event);
            else if (object == periodField)
                periodField_TextValueChanged(event);
        }
    }

	/* Attributes that are never shown in the editor. */
	private static String ignoreAttributeList[] = {
		"nextUpdateLong",
		"lastUpdateLong",
		"runState",
		"javaClass",
		"mementoUid",
		"mementoKind",
		"persistentProduct",
		IpamPDIFNode.EXPOSURE_VERB,
		"lastModifiedByBertTheGui",
		"enabled",
	};
	/**
	 * Filled once in the constructor from ignoreAttributeList and
	 * ScheduleAttributes.attributeList; copyAttributes skips names in the first,
	 * getScheduleAttributes moves names in the second out of the rows, and
	 * copyBackScheduleAttributes removes each of them from the node.
	 */
	private static Hashtable noDisplayAttributes, knownScheduleAttributes;

	/**
	 * The node being edited; edits reach it only in OKButton_ActionPerformed.
	 */
	private IpamPDIFNode pnode;
	private ParentServices parentApp;
    java.awt.Panel wholePanel;
    java.awt.Panel topPanel;
    java.awt.TextField name;
    java.awt.Label kind;
    java.awt.Checkbox enabledBox;
    java.awt.Choice exposureChoice;
    java.awt.Panel okPanel;
    java.awt.Button OKButton;
    java.awt.Button cancelButton;
    java.awt.Label statusLine;
    java.awt.Panel schedulePanel;
    java.awt.Checkbox onceSchedRadio;
    java.awt.CheckboxGroup Group1;
    java.awt.Checkbox noSchedRadio;
    java.awt.Checkbox periodicSchedRadio;
    java.awt.Checkbox fixedSchedRadio;
    java.awt.Panel fixedSchedStuff;
    java.awt.Panel fixed1row1;
    java.awt.Choice scheduleChoice;
    java.awt.Choice dayOfWeek;
    java.awt.Panel fixed1row2;
    java.awt.Label hourLabel;
    java.awt.Choice hourOfDay;
    java.awt.Label minuteLabel;
    java.awt.TextField minOfHour;
    java.awt.Panel periodicSchedStuff;
    java.awt.TextField periodField;
    java.awt.Choice periodUnitsChoice;
    java.awt.ScrollPane attributesScrollPane;
    java.awt.Panel attributesPanel;

    boolean fComponentsAdjusted = false;



    void queryToAddAttribute()
    {
        queryToAddAttribute(null);
    }


    /**
     * Static, so the counter in suggested names keeps rising across dialogs and across all
     * editors: newAttribute1, then newAttribute2, and so on.
     */
    static int attributeNumber = 1;
    /**
     * Prompts for a new attribute name until the node has no property by that name, then adds it.
     * A null or empty prefix falls back to newAttribute, and a null result from the dialog ends
     * without adding. After the first try the prompt repeats the rejected name, and each prompt
     * uses up one counter value.
     */
    void queryToAddAttribute( String suggestedNamePrefix )
    {
        String newName = "";
        int fFirstIteration = 0;
        if (suggestedNamePrefix == null || suggestedNamePrefix.length() == 0)
            suggestedNamePrefix = "newAttribute";
        do
        {
            newName = MultipleTextBoxDlg.showTextBoxDlg(this,
                ((fFirstIteration++) == 0 ?
                    "Enter name for new attribute":
                    "Atribute "+newName +
                    " exists, use different name for new attribute"),
                suggestedNamePrefix + (attributeNumber++));
            if (newName == null) return;
        }
        while (pnode.getProperty(newName) != null);
        addAttribute(newName);
    }

    /**
     * Add a new attribute.
     * @param name Name of the new attribute
     */
    void addAttribute(String name)
    {
        // Pending edits are copied into displayAttributes first, because the rebuild below
        // discards the current widgets.
        keepFieldEdits();
        Object current = displayAttributes.get(name);
        // An existing value is kept; a missing or deleted one becomes the empty string, which
        // buildAttributePanel shows as an empty text field, or as a choice list when the metadata
        // has a range.
        if (current == null || current == "*1*~DELETED~*2*-*@kJd*")
            displayAttributes.put(name,"");
        buildAttributePanel();
        // Invalidating the panel and then validating the scroll pane lays the new rows out inside
        // the scrolling area.
        attributesPanel.invalidate();
        attributesScrollPane.validate();
    }

    /**
     * Delete an attribute.
     * @param name Name of the attribute
     */
    void removeAttribute(String name)
    {
        keepFieldEdits();
        // The name stays in displayAttributes with the deletion marker; buildAttributePanel then
        // shows no row and puts the marker into changeableItems, so Accept writes the deletion.
        displayAttributes.put(name, "*1*~DELETED~*2*-*@kJd*");
        // Re-build the attributePanel without the deleted attribute
        buildAttributePanel();
        attributesPanel.invalidate();
        attributesScrollPane.validate();
    }


    /**
     * Copies each registered widget's current value back into displayAttributes, using true or
     * false for checkboxes and the selected item for choices. Names absent from displayAttributes,
     * such as ~Name, enabled and the exposure property, are skipped, as are entries holding the
     * deletion marker instead of a widget.
     */
    private void keepFieldEdits()
    {
        for (Enumeration e = changeableItems.keys(); e.hasMoreElements();)
        {
            String key = (String) e.nextElement();
            if (displayAttributes.get(key) == null) continue;
            Object field = changeableItems.get(key);
            String v = null;
            if (field instanceof TextField)
                v = ((TextField)field).getText();
            else if (field instanceof Checkbox)
                v = ((Checkbox)field).getState() ? "true" : "false";
            else if (field instanceof Choice)
                v = ((Choice)field).getSelectedItem();
            if (v != null)
                displayAttributes.put(key, v);
        }
    }

    /**
     * Shows a period given in seconds using the largest unit that divides it evenly. For 90, 90 %
     * 60 is 30, so it shows 90 seconds; for 5400, 5400 % 3600 is 1800, so it shows 90 minutes;
     * 7200 shows 2 hours. Text that does not parse as an integer is treated as 3600, which shows 1
     * hour.
     */
    private void setPeriod(String sPeriod)
    {
        int inSeconds;
        try
        {
            inSeconds = Integer.parseInt(sPeriod);
        }
        catch (NumberFormatException x)
        {
            inSeconds = 3600;
        }

        if (inSeconds % 60 != 0)
        {
            periodField.setText(Integer.toString(inSeconds));
            periodUnitsChoice.select("seconds");
        }
        else if (inSeconds % 3600 != 0)
        {
            periodField.setText(Integer.toString(inSeconds/60));
            periodUnitsChoice.select("minutes");
        }
        else
        {
            periodField.setText(Integer.toString(inSeconds/3600));
            periodUnitsChoice.select("hours");
        }
    }

    /**
     * Converts the field back to seconds: 2 with hours gives 7200, 5 with minutes gives 300, and
     * any other unit multiplies by 1. Non-numeric text throws NumberFormatException, which
     * copyBackScheduleAttributes catches.
     */
    private int getPeriod()
    {
        int multiplier = 1;
        if (periodUnitsChoice.getSelectedItem() == "hours")
        {
            multiplier=3600;
        }
        else if (periodUnitsChoice.getSelectedItem() == "minutes")
        {
            multiplier=60;
        }
        return Integer.parseInt(periodField.getText())*multiplier;
    }


    /**
     * Writes the edits to the node and closes the window. A rename to a name the parent already
     * knows is refused first, before any property is written, and leaves the window open. Each
     * registered value is then compared with the node's current value text and written only when
     * different.
     */
    void OKButton_ActionPerformed(java.awt.event.ActionEvent event)
    {
        /* For each parameter that is intended to be changeable, get
           the value, if it is different than the original value
           of the parameter specified in the pnode, then set the
           parameter in the pnode to the new value.
        */
        boolean fPropsChanged = false;
        Object nameField = changeableItems.get("~Name");
        if (nameField instanceof TextField)
        {
            String newName = ((TextField)nameField).getText();
            // The check is skipped when the name is unchanged, so keeping the current name never
            // clashes with the node itself.
            if (!pnode.getName().equals(newName) && parentApp.getPDIFNode(newName) != null)
            {
                MessageDlg.showMessageDlg(this,
                    "The name\"" + newName + "\" already exists, please rename.");
                return;
            }
        }
        for (Enumeration eFields = changeableItems.keys(); eFields.hasMoreElements();)
        {
            String name = (String) eFields.nextElement();
            Object field = changeableItems.get(name);
            String txt = null;
            if (field instanceof TextField)
            {
                TextField tf = (TextField)field;
                txt = tf.getText();
                if (name.equals("~Name"))
                {

                    /* Handle renaming
                     */
                    // A conflicting name was refused above, before any property was written.
                    if (!pnode.getName().equals(txt))
                    {
                        parentApp.renamePDIFNode(pnode.getName(), txt );
                    }
                    continue;
                }
            }
            else if (field instanceof Checkbox)
            {
                Checkbox cb = (Checkbox) field;
                txt = (cb.getState())?"true":"false";
            }
            else if (field instanceof Choice)
            {
                Choice choice = (Choice) field;
                txt = choice.getSelectedItem();
            }
            else if  (field == "*1*~DELETED~*2*-*@kJd*")
            {
                // A removed attribute carries the marker as its value text and goes through the
                // same compare-and-write step as edited values.
                txt = "*1*~DELETED~*2*-*@kJd*";
            }
            else
            {
                System.err.println("NodeEditor doesn't understand type of field "+name);
            }
            if (txt != null)
            {
                ValueList vl = pnode.getPropertyValues(name);
                // A property with no current values always counts as changed; otherwise the new
                // text is compared with the ValueList's string form.
                if (vl == null || vl.size() == 0 || !txt.equals(vl.toString()))
                {
                    fPropsChanged = true;
                    // The text is split by ValueList.parseValues: no values store an empty string,
                    // one value is stored as a plain string property, and several are stored as a
                    // ValueList.
                    Vector vStrings = ValueList.parseValues(txt);
                    if (vStrings.size() == 0)
                    {
                        pnode.setProperty(name, "");
                    }
                    else if (vStrings.size() == 1)
                    {
                        pnode.setProperty(name, (String)vStrings.elementAt(0) );
                    }
                    else
                    {
                        ValueList newvl = new ValueList(vStrings);
                        pnode.setPropertyValues(name,newvl);
                    }
                }
            }
        }

        // The schedule is written back only by a user with modify access, only for nodes that
        // have one, and only after the user changed the schedule pane.
        if (haveModifyAccess && pnode.hasSchedule())
        {
            if (schedPaneChanged())
            {
                copyBackScheduleAttributes(pnode);
                fPropsChanged = true;
            }
        }

        if ( fPropsChanged )
        {
            // touch is called once, after all writes, and only when something was written.
            pnode.touch();
        }

        // Passing null works because the closing handler does not read its event.
        NodeEditor_WindowClosing(null);
    }

    private boolean schedPaneChanged()
    {
        // Set by the schedule pane's change listeners.
        return this.schedulePaneChanged;
    }

    /**
     * Every known schedule attribute is removed from the node first, so values for a mode no
     * longer chosen do not linger; only the attributes of the selected mode are then written. For
     * Fixed, hourly writes the minute, daily adds the hour, and weekly adds the day as well.
     */
    private void copyBackScheduleAttributes(IpamPDIFNode pnode)
    {
        for (Enumeration e = knownScheduleAttributes.keys(); e.hasMoreElements(); )
        {
            String attributeName = (String) e.nextElement();
            pnode.removePropertyAndRemoteCopies(attributeName);
        }
        if (onceSchedRadio.getState())
        {
            pnode.setProperty("schedule","once");
        }
        else if (noSchedRadio.getState())
        {
            pnode.setProperty("schedule","none");
        }
        else if (periodicSchedRadio.getState())
        {
            pnode.setProperty("schedule","periodic");
            try
            {
                // If the period text is not an integer, 3600 is stored instead.
                pnode.setProperty("period",Integer.toString(getPeriod()));
            }
            catch (NumberFormatException x)
            {
                pnode.setProperty("period","3600");
            }
        }
        else
        {
            String schedType = scheduleChoice.getSelectedItem();
            if (schedType == "Hourly")
            {
                pnode.setProperty("schedule","hourly");
                pnode.setProperty("minuteOfHour",minOfHour.getText());
            }
            else if (schedType == "Daily")
            {
                pnode.setProperty("schedule","daily");
                pnode.setProperty("minuteOfHour",minOfHour.getText());
                pnode.setProperty("hourOfDay",hourOfDay.getSelectedItem());
            }
            else if (schedType == "Weekly")
            {
                pnode.setProperty("schedule","weekly");
                pnode.setProperty("minuteOfHour",minOfHour.getText());
                pnode.setProperty("hourOfDay",hourOfDay.getSelectedItem());
                pnode.setProperty("dayOfWeek",dayOfWeek.getSelectedItem());
            }
        }

    }


    /**
     * Cancel only closes the window; the edits live in the widgets and in displayAttributes and
     * never reach the node.
     */
    void cancelButton_ActionPerformed(java.awt.event.ActionEvent event)
    {
        NodeEditor_WindowClosing(null);
    }

    void NodeEditor_WindowClosed(java.awt.event.WindowEvent event)
    {
    }

    /**
     * Shared by the window's close box, Accept and Cancel; dispose releases the frame's native
     * resources once it is hidden.
     */
    void NodeEditor_WindowClosing(java.awt.event.WindowEvent event)
    {
        setVisible(false);
        dispose();
    }

    /**
     * Enables the fixed-time fields the chosen frequency uses: Hourly only the minute, Daily
     * minute and hour, Weekly minute, hour and day. The frequency choice itself is re-enabled
     * because setContainerEnable on the fixed panel may have disabled it.
     */
    void scheduleChoice_ItemStateChanged(java.awt.event.ItemEvent event)
    {
        schedulePaneChanged = true;

        String value = scheduleChoice.getSelectedItem();
        scheduleChoice.setEnabled(true);
        if (value == "Hourly")
        {
            minuteLabel.setEnabled(true);
            minOfHour.setEnabled(true);
            hourLabel.setEnabled(false);
            hourOfDay.setEnabled(false);
            dayOfWeek.setEnabled(false);
        }
        if (value == "Daily")
        {
            minuteLabel.setEnabled(true);
            minOfHour.setEnabled(true);
            hourLabel.setEnabled(true);
            hourOfDay.setEnabled(true);
            dayOfWeek.setEnabled(false);
        }
        if (value == "Weekly")
        {
            minuteLabel.setEnabled(true);
            minOfHour.setEnabled(true);
            hourLabel.setEnabled(true);
            hourOfDay.setEnabled(true);
            dayOfWeek.setEnabled(true);
        }
    }

    /**
     * This and the remaining field handlers only mark the schedule pane as changed for the Accept
     * handler.
     */
    void dayOfWeek_ItemStateChanged(java.awt.event.ItemEvent event)
    {
        schedulePaneChanged = true;
    }

    void hourOfDay_ItemStateChanged(java.awt.event.ItemEvent event)
    {
        schedulePaneChanged = true;
    }

    void minOfHour_TextValueChanged(java.awt.event.TextEvent event)
    {
        schedulePaneChanged = true;
    }

    void periodField_TextValueChanged(java.awt.event.TextEvent event)
    {
        schedulePaneChanged = true;
    }

    void periodUnitsChoice_ItemStateChanged(java.awt.event.ItemEvent event)
    {
        schedulePaneChanged = true;
    }



    /**
     * Entering the attributes panel shows the right-click hint.
     */
    void attributesPanel_MouseEntered(java.awt.event.MouseEvent event)
    {
        setStatus("Right mouse click to add or remove attributes");
    }

    /**
     * Selecting No Schedule disables both sub-panels, since neither the period nor the fixed-time
     * fields apply; deselecting leaves them as they are.
     */
    void noSchedRadio_ItemStateChanged(java.awt.event.ItemEvent event)
    {
        schedulePaneChanged = true;

        boolean fState = noSchedRadio.getState();
        if (fState)
        {
            setContainerEnable( fixedSchedStuff, false );
            setContainerEnable( periodicSchedStuff, false );
        }
    }




    /**
     * Same as the no-schedule handler: a one-time schedule uses neither the period nor the
     * fixed-time fields.
     */
    void onceSchedRadio_ItemStateChanged(java.awt.event.ItemEvent event)
    {
        schedulePaneChanged = true;

        boolean fState = onceSchedRadio.getState();
        if (fState)
        {
            setContainerEnable( fixedSchedStuff, false );
            setContainerEnable( periodicSchedStuff, false );
        }
    }

    /**
     * Help text shares the status line with the popup hint, so each replaces the other.
     */
    private void setHelp(String msg)
    {
        setStatus(msg);
    }
}
