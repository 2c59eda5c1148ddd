package org.mitre.pam.monitor;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

public class MultipleTextBoxDlg extends Dialog implements ActionListener, KeyListener
{

    /**
     * Stays null unless OK or Enter fills it, so a null from showDialog means the input was
     * cancelled.
     */
    private String[] returnVal   = null;
    private Vector   labels       = new Vector();
    private Vector   txtFields    = new Vector();
    private int      numFields    = 0;
    private Button   OKButton     = new Button( "OK" );
    private Button   CancelButton = new Button( "Cancel" );
    private Font     myFont       = new Font( "Dialog", Font.PLAIN, 12 );


    // This DLG is only created from the static showMultipleTextBoxDlg() method.
    private MultipleTextBoxDlg( Frame parent, String title )
    {
        // The dialog is modal: setVisible(true) in showDialog blocks until one of the handlers
        // hides the dialog.
        super( parent, title, true );

        // setup the font
        setFont( myFont );
        setBackground( Color.white );

        // setup the layout manager
        setLayout( new GridBagLayout() );
    }


    // This actionPerformed() call is a method from the ActionListener interface.
    // OK collects the text of all fields; any other button cancels.

    public void actionPerformed( ActionEvent e )
    {
        // set the appropriate member of the returnVal array
        if ( e.getSource() == OKButton )
        {
            // One entry per field, in the order the fields were added, so returnVal[i] answers
            // messages[i].
            returnVal = new String[ txtFields.size() ];
            for( int i = 0; i < txtFields.size(); i++ )
                returnVal[i] = ((TextField)txtFields.elementAt( i )).getText();
        }
        else
            returnVal = null;


        // Hiding the dialog releases the blocked setVisible(true) in showDialog, which then
        // returns returnVal.
        setVisible( false );
    }


    public void keyPressed( KeyEvent e )
    {
        // do nothing
    }  // end of keyPressed()


    public void keyReleased( KeyEvent e )
    {
        // This listener is attached only to the last field (see below), so Enter acts as OK only
        // there. It collects the same values as the OK button.
        if ( e.getKeyCode() == KeyEvent.VK_ENTER )
        {
            returnVal = new String[ txtFields.size() ];
            for( int i = 0; i < txtFields.size(); i++ )
                returnVal[i] = ((TextField)txtFields.elementAt( i )).getText();
            setVisible( false );
            return;
        }
    }  // end of keyReleased()


    public void keyTyped( KeyEvent e )
    {
        // do nothing
    }  // end of keyTyped()


    // This method will display our prompt, and process any interaction
    // with the user.  It will set the returned value to the appropriate member
    // of the returnVal array
    private String[] showDialog( String[] messages, String[] defTxt, int xpos, int ypos )
    {
        int       firstEmptyField = -1;
        TextField tmpTxtFld;
        for ( int i = 0; i < messages.length; i++ )
        {
            // A field counts as empty when defTxt is null, is shorter than messages, or holds null
            // or "" at index i. Extra entries of defTxt beyond messages.length are ignored.
            if ( defTxt == null || defTxt.length <= i || defTxt[i] == null || defTxt[i].equals("") )
            {
                // Both branches create 30-column fields, so filled and empty rows line up.
                tmpTxtFld = new TextField(30);
                if ( firstEmptyField == -1 )
                    firstEmptyField = i;
            }
            else
                tmpTxtFld = new TextField( defTxt[i], 30 );

            // msg
            Label tmpLabel = new Label( messages[i], Label.RIGHT );
            tmpLabel.setFont( myFont );
            // Row i holds the label in column 0 and its text field in column 1.
            add( tmpLabel,newLeftConstraint( i ) );
            labels.addElement( tmpLabel );

            // box to enter the value
            tmpTxtFld.setFont( myFont );
            add( tmpTxtFld,newRightConstraint( i ) );
            txtFields.addElement( tmpTxtFld );
        }

        // add a button to the dialog
        GridBagConstraints c1 = new GridBagConstraints();
        OKButton.setSize( 66,30 );
        OKButton.addActionListener( this );
        CancelButton.setSize( 66,30 );
        CancelButton.addActionListener( this );

        Panel bottomPanel = new Panel();
        bottomPanel.add( OKButton );
        bottomPanel.add( CancelButton );
        c1.fill = GridBagConstraints.NONE;
        // The button row goes below the last field, at row messages.length, spanning both columns.
        c1.gridx = 0; c1.gridy = messages.length;
        c1.gridwidth = 2; c1.gridheight = 1;
        c1.anchor = GridBagConstraints.CENTER;
        add( bottomPanel, c1 );

        // With no messages there is no field; the length check keeps elementAt(-1) from being
        // called.
        if ( messages.length > 0 )
            ((Component)txtFields.elementAt( messages.length-1 )).addKeyListener( this );

        // stretch to the size of the components and set the centering
        pack();

        // don't allow the user to resize
        setResizable(false);


        // focus the first empty field, or the OK button if all are filled
        if ( firstEmptyField != -1 )
            ((TextField)txtFields.elementAt( firstEmptyField )).requestFocus();
        else
            OKButton.requestFocus();

        // Centred on (xpos, ypos) using the packed size, so this must come after pack().
        setLocation(xpos - getSize().width/2, ypos - getSize().height/2);


        // display the dialog
        setVisible(true);

        // Reached only after the modal dialog is hidden. The value is null when the dialog was
        // cancelled.
        return returnVal;
    }


    private GridBagConstraints newLeftConstraint( int pos )
    {
        GridBagConstraints leftConstraints = new GridBagConstraints();
        leftConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Labels weigh 1 against 5 for the fields (see newRightConstraint). Of 60 extra pixels of
        // width, 10 go to labels and 50 to fields.
        leftConstraints.weightx = 1.0; leftConstraints.weighty = 1.0;
        leftConstraints.gridy = 0;
        leftConstraints.gridwidth = 1; leftConstraints.gridheight = 1;
        leftConstraints.anchor = GridBagConstraints.EAST;
        leftConstraints.insets.left = 3; leftConstraints.insets.right = 3;
        leftConstraints.insets.top = 1;  leftConstraints.insets.bottom = 1;
        leftConstraints.gridx = 0; leftConstraints.gridy = pos;
        return leftConstraints;
    }  // end of newLeftConstraint()


    private GridBagConstraints newRightConstraint( int pos )
    {
        GridBagConstraints rightConstraints = new GridBagConstraints();
        rightConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The weight of 5 against the labels' 1 makes the text fields take most of any extra
        // width.
        rightConstraints.weightx = 5.0; rightConstraints.weighty = 1.0;
        rightConstraints.gridy = 0;
        rightConstraints.gridwidth = 1; rightConstraints.gridheight = 1;
        rightConstraints.anchor = GridBagConstraints.WEST;
        rightConstraints.insets.left = 3; rightConstraints.insets.right = 3;
        rightConstraints.insets.top = 1; rightConstraints.insets.bottom = 1;
        rightConstraints.gridx = 1; rightConstraints.gridy = pos;
        return rightConstraints;
    }  // end of newRightConstraint()


    public void dispose()
    {
        OKButton.removeActionListener( this );
        CancelButton.removeActionListener( this );
        super.dispose();
    }  // end of dispose()


    // shows the dialog centered on the target frame, using a temporary instance
    public static String[] showMultipleTextBoxDlg( Frame targetComp, String[] msgs, String[] defTxt, String title )
    {
        // create a dialog
        MultipleTextBoxDlg mtxtdlg = new MultipleTextBoxDlg( targetComp, title );
        int xpos = targetComp.getLocation().x + targetComp.getSize().width/2;
        int ypos = targetComp.getLocation().y + targetComp.getSize().height/2;
        // The answer is read before dispose(), because the dialog object is not used again after
        // that.
        String answer[] = mtxtdlg.showDialog( msgs, defTxt, xpos, ypos );
        mtxtdlg.dispose();
        return answer;
    }  // end of showMultipleTextBoxDlg()


    // same as above, without default texts
    public static String[] showMultipleTextBoxDlg( Frame targetComp, String[] msgs, String title )
    {
        // With no default texts every field starts empty, so focus goes to the first field.
        return showMultipleTextBoxDlg( targetComp, msgs, null, title );
    }  // end of showMultipleTextBoxDlg()


    // a simple text box dlg to ask the user a single question
    public static String showTextBoxDlg( Frame targetComp, String msg, String defTxt )
    {
        // create the arrays   and   Place the question in the msgs array
        String[] msgs = new String[1];
        // One-element arrays reuse the multi-field dialog. The single answer is returned, or null
        // on cancel.
        String[] defTxts = new String[1];
        msgs[0] = msg;
        defTxts[0] = defTxt;
        // call the multi-box dlg
        String[] answers = showMultipleTextBoxDlg( targetComp, msgs, defTxts, "?" );
        // return the answer
        return ( answers != null ) ? answers[0] : null;
    }
}
