/*
 * Shows a fixed, read-only block of text as one wizard step, filling the centre of the panel.
 */
package org.mitre.pam.wizard;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Panel;
import java.awt.TextArea;

public class DisplayText extends Panel implements WizardFrame {
	
	TextArea description;
	public DisplayText(String descriptionString) {
		
		//{{INIT_CONTROLS
		setLayout(new BorderLayout(0,0));
		setSize(309,120);
		description = new TextArea("",4,0,TextArea.SCROLLBARS_NONE);
		description.setEditable(false);
		description.setText("none");
		description.setBounds(0,0,309,120);
		description.setFont(new Font("Dialog", Font.BOLD, 12));
		add("Center",description);
		description.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		//}}


		description.setText(descriptionString);
	}


	/** return nothing -- panel is merely for display
	 */
	public Object getValue() {
		// An empty string, since this step collects no answer.
		return "";
	}

	public Panel	getPanel() {
		return this;
	}

}
