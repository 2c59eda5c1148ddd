package org.mitre.pam.monitor;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A dialog box with three buttons and no text feild
 */
public class ThreeButtonDlg extends Dialog implements ActionListener
{
    // a bunch of GUI components to be laid out and displayed by ThreeButtonDlg
    private Label messageLabel = new Label();
    /**
     * The "Yes" and "No" labels are only initial values; showDialog replaces all three labels on
     * every call.
     */
    private Button buttonOne = new Button( "Yes" );
    private Button buttonTwo = new Button( "No" );
    private Button cancelButton = new Button( "Cancel" );
    private Panel buttonContainer = new Panel(new GridBagLayout());

    // return value of the method
    // 0 for buttonOne, 1 for buttonTwo, null for cancel
    private Integer returnVal = null;


    // This DLG is only created from the static showThreeButtonDlg() method.
    private ThreeButtonDlg( Frame parent )
    {
        // The dialog is modal, so setVisible(true) in showDialog blocks until actionPerformed
        // hides it.
        super( parent, "?", true );

        setLayout(new GridBagLayout());

        // setup the first label
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 0; constraints.gridy = 0;
        constraints.gridwidth = 1; constraints.gridheight = 1;
        constraints.ipadx = 0; constraints.ipady = 0;
        constraints.anchor = GridBagConstraints.CENTER;
        add( messageLabel, constraints );

        // now place the three buttons
        constraints.insets.right = 5;
        buttonContainer.add( buttonOne, constraints );
        // The buttons share row 0 inside buttonContainer and move right one column each.
        constraints.gridx = 1;
        buttonContainer.add( buttonTwo, constraints );
        constraints.gridx = 2;
        buttonContainer.add( cancelButton, constraints );
        constraints.insets.right = 0;

        // place the button container
        constraints.gridx = 0; constraints.gridy = 1;
        // Row 1 of the dialog places the button row under the message label.
        add( buttonContainer, constraints );

        // add the action listeners
        buttonOne.addActionListener(this);
        buttonTwo.addActionListener(this);
        cancelButton.addActionListener(this);

    }  // end of ThreeButtonDlg constructor


    // need to remove listeners when the dialog is disposed
    public void dispose()
    {
        // remove the ActionListeners that were added in the constructor
        buttonOne.removeActionListener(this);
        buttonTwo.removeActionListener(this);
        cancelButton.removeActionListener(this);

        // do the rest
        super.dispose();

    }  // end of dispose()


    // This actionPerformed() call is a method from the ActionListener interface.
    public void actionPerformed( ActionEvent e )
    {
        // set the appropriate return value
        Object tmp = e.getSource();
        // 0 means the first button and 1 the second. Null means cancel, including any other
        // source.
        if ( tmp == buttonOne )
            returnVal = new Integer( 0 );
        else if ( tmp == buttonTwo )
            returnVal = new Integer( 1 );
        else
            returnVal = null;

        setVisible(false);

    }  // end of actionPerformed()


    // This method will display our prompt, and process any interaction
    // with the user.  It will set the returned value.
    private Integer showDialog( String message, String label1, String label2, String cancelLabel, int xpos, int ypos )
    {
        // set the first label
        messageLabel.setText( message );

        // set the text of the buttons
        buttonOne.setLabel( label1 );
        if (buttonOne.getPreferredSize().width < 66)
           buttonOne.setPreferredSize(new Dimension(66, buttonOne.getPreferredSize().height));
        buttonTwo.setLabel( label2 );
        if (buttonTwo.getPreferredSize().width < 66)
           buttonTwo.setPreferredSize(new Dimension(66, buttonTwo.getPreferredSize().height));
        cancelButton.setLabel( cancelLabel );
        if (cancelButton.getPreferredSize().width < 66)
           cancelButton.setPreferredSize(new Dimension(66, cancelButton.getPreferredSize().height));

        // stretch to the size of the components and set the centering
        pack();

        // don't allow the user to resize
        setResizable(false);

        // give the first button the focus
        buttonOne.requestFocus();

        // Centred on (xpos, ypos) using the size computed by pack().
        setLocation(xpos - getSize().width/2, ypos - getSize().height/2);

        // display the dialog
        setVisible(true);

        // Reached only after the modal dialog is hidden by a button.
        return returnVal;

    }  // end of showDialog()


    // uses defaults "Yes", "No" and "Cancel"
    public static Integer showThreeButtonDlg( Frame targetComp, String msg )
    {
        // A null result means cancel; callers must test for null before calling intValue().
        return showThreeButtonDlg( targetComp, msg, "Yes", "No", "Cancel" );
    }  // end of showThreeButtonDlg() 1


    // uses default "Cancel"
    public static Integer showThreeButtonDlg( Frame targetComp, String msg, String label1, String label2 )
    {
        return showThreeButtonDlg( targetComp, msg, label1, label2, "Cancel" );
    }  // end of showThreeButtonDlg() 2


    // creates a temporary dialog and shows it
    public static Integer showThreeButtonDlg( Frame targetComp, String msg,
                                              String label1, String label2, String cancelLabel )
    {
        // create the dialog
        ThreeButtonDlg tbdlg = null;
        tbdlg = new ThreeButtonDlg( targetComp );

        // use the dialog to set the message, etc.
        int xpos = targetComp.getLocation().x + targetComp.getSize().width/2;
        int ypos = targetComp.getLocation().y + targetComp.getSize().height/2;
        // The answer is read before dispose(), which also removes the three action listeners.
        Integer answer = tbdlg.showDialog(msg, label1, label2, cancelLabel, xpos, ypos);

        // get rid of the dialog owned by this method
        tbdlg.dispose();

        return answer;

    }   // end of showThreeButtonDlg() 3


}
