package org.mitre.pam.wizard;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;

public class EnterTextLine extends Panel implements WizardFrame {
	
	// this is the place where the description goes
	TextArea description;
	
	// this is the text field where the user types in the answer
	TextField value;
	
	
	public EnterTextLine(String descriptionString, String defaultValue) {
		GridBagConstraints gbc;
		
		// create the bag that contrains all the components
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		setLayout(gridBagLayout1);
		
		setSize(235,97);
		
		// create the text area (top part) that displays the text
		description = new TextArea("",5,0,TextArea.SCROLLBARS_NONE);
		description.setEditable(false);
		description.setText("none");
		description.setBounds(0,0,235,74);
		description.setFont(new Font("Dialog", Font.BOLD, 12));
		
		// constraints for the description
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		// A weight of 20 against the field's 1 gives nearly all extra height to the description.
		gbc.weighty = 20;
		gbc.anchor = gbc.SOUTH;
		gbc.fill = gbc.BOTH;
		gbc.insets = new Insets(0,0,5,0);
		gbc.ipadx = 5;
		gbc.ipady = 5;
		((GridBagLayout)getLayout()).setConstraints(description,gbc);
		add(description);
		description.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		
		// create the text field (bottom part) where the answer is typed
		value = new TextField();
		// This placeholder is replaced by defaultValue at the end of the constructor.
		value.setText("a");
		value.setBounds(30,79,205,17);
		
		// constraints for the text field
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 2;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = gbc.NORTH;
		gbc.fill = gbc.HORIZONTAL;
		// The left inset of 30 indents the field, matching its x of 30 in setBounds.
		gbc.insets = new Insets(0,30,2,0);
		gbc.ipady = 5;
		((GridBagLayout)getLayout()).setConstraints(value,gbc);
		add(value);
		
		// add the info to see it
		description.setText(descriptionString);
		// and set the default answer
		value.setText(defaultValue);
	}
	
	
	
	/**
	 * Returns the typed text as a String. StartWizard casts the result to String.
	 */
	public Object getValue() {
		return value.getText();
	}



	public Panel	getPanel() {
		return this;
	}

}
