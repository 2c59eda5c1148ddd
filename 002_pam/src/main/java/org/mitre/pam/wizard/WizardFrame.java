package org.mitre.pam.wizard;

import java.awt.Panel;

/** One step of a wizard.

  * Here is an example of a class implementing WizardFrame:
  *
  * <CODE><PRE>
  * public class TeamPanel extends Panel implements WizardFrame {
  *   TextField team;
  *   Label l;
  *
  *   public TeamPanel()
  *   {
  *      super();
  *      setLayout(new GridLayout(2,2, 10, 10));
  *      setBounds(20,20,400,60);
  *      l = new Label();
  *      l.setText("For which organization is this execution?");
  *      add(l);
  *      team = new TextField();
  *      add(team);
  *   }
  *   
  *   public Object getValue() {
  *      return team.getText();
  *   }
  *   
  *   public Panel getPanel() {
  *      return this;
  *   }
  * }
  * </PRE></CODE>
  */
interface WizardFrame {
    /** Get whatever argument data corresponds to this frame.
      * E.g., here an AWT Font, or definition of what customer
      * data should be loaded from a database
      */
    Object getValue();

    /** Return the panel corresponding to this frame.
      */
    Panel getPanel();
}
