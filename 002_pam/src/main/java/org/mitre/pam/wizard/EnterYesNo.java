/*
 * Asks a yes/no question as a wizard step and picks the following step from the answer, using two
 * grouped checkboxes beneath a read-only description.
 */
package org.mitre.pam.wizard;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Panel;
import java.awt.TextArea;

public class EnterYesNo extends Panel implements	WizardSequencer, WizardFrame {
	
	/**
	 * Step numbers that getNext returns for each answer.
	 */
	int stepTrue,stepFalse;		// next step for a yes or a no answer
	Panel bottomPanel;
	Checkbox yesButton;
	CheckboxGroup Group1;
	Checkbox noButton;
	TextArea description;
	
	
	public EnterYesNo(String descString, boolean defValue, int stepTrue, int stepFalse) {
		//{{INIT_CONTROLS
		setLayout(new BorderLayout(0,0));
		setSize(271,132);
		bottomPanel = new java.awt.Panel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		bottomPanel.setBounds(0,97,271,35);
		add("South",bottomPanel);
		Group1 = new CheckboxGroup();
		yesButton = new Checkbox("Yes", Group1, false);
		yesButton.setBounds(83,5,53,25);
		bottomPanel.add(yesButton);
		noButton = new Checkbox("No", Group1, false);
		noButton.setBounds(141,5,47,25);
		bottomPanel.add(noButton);
		description = new TextArea("",3,1,TextArea.SCROLLBARS_NONE);
		description.setEditable(false);
		description.setText("none");
		description.setBounds(0,0,271,97);
		description.setFont(new Font("Dialog", Font.BOLD, 12));
		add("Center",description);
		description.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		//}}
		
		description.setText(descString);
		// Both boxes are set so that exactly one is checked at the start, matching the default
		// answer.
		yesButton.setState(defValue);
		noButton.setState(!defValue);
		this.stepTrue = stepTrue;
		this.stepFalse = stepFalse;
	}
	
	

	/**
	 * A checked Yes leads to stepTrue; otherwise the result is stepFalse.
	 */
	public int getNext() {
		if(yesButton.getState())
			return stepTrue;
		else
			return stepFalse;
	}
	
	
	public Object getValue() {
		// Boxed so the caller can cast the answer to Boolean, as StartWizard does.
		return new Boolean(yesButton.getState());
	}



	public Panel	getPanel() {
		return this;
	}

}
