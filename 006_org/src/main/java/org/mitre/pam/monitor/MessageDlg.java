package org.mitre.pam.monitor;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class MessageDlg extends Dialog implements ActionListener, KeyListener
{
    // a bunch of GUI components to be laid out and displayed by MessageDlg
    private Label messageLabel = new Label();
    private Button OKButton = new Button("OK");


    // This DLG is only created from the static showMessageDlg method.
    private MessageDlg( Frame parent )
    {
        // The dialog is modal, so setVisible(true) in showMessage blocks until the dialog is
        // hidden. That is what lets showMessageDlg dispose it right after the call returns.
        super( parent, "!", true );

        setLayout(new GridLayout(2,1));

        // label for displaying a message
        add(messageLabel);

        // add a button to the dialog
        OKButton.setSize(66, 30);
        OKButton.addActionListener(this);
        OKButton.addKeyListener(this);
        add(OKButton);
    }   


    // This actionPerformed() call is a method from the ActionListener interface.
    // When a button is clicked, this method will be called, passing the ActionEvent on as an arguement.

    public void actionPerformed( ActionEvent e )
    {
        setVisible(false);
    }


    // methods from the KeyListener interface
    public void keyPressed( KeyEvent e )
    {
    }


    public void keyReleased( KeyEvent e )
    {
        // Enter while the OK button has focus dismisses the dialog, the same as a click.
        if ( e.getKeyCode() == KeyEvent.VK_ENTER )
            setVisible(false);
    }


    public void keyTyped( KeyEvent e )
    {
    }


    // This method will display our message and wait until the user
    // dismisses the dialog.
    private void showMessage( String message, int xpos, int ypos )
    {
        // set the label
        messageLabel.setText(message);
        messageLabel.invalidate();

        // stretch to the size of the components and set the centering
        pack();

        // don't allow the user to resize
        setResizable(false);


        // give the OK button the focus
        OKButton.requestFocus();

        // This must follow pack() so that getSize() holds the packed size. For example, a 200x80
        // dialog centred on (500,400) is placed at (400,360).
        setLocation(xpos - getSize().width/2, ypos - getSize().height/2);


        // display the dialog
        setVisible(true);
    }


    // shows a message centered on the target frame, using a temporary dialog
    public static void showMessageDlg( Frame targetComp, String msg )
    {
        // create a dialog
        MessageDlg msgdlg = new MessageDlg( targetComp );
        // The frame's centre in the same coordinates as getLocation(); the dialog is centred on
        // this point.
        int xpos = targetComp.getLocation().x + targetComp.getSize().width/2;
        int ypos = targetComp.getLocation().y + targetComp.getSize().height/2;
        msgdlg.showMessage( msg, xpos, ypos );
        msgdlg.dispose();
    }


    public void dispose()
    {
        // Undoes the two registrations made in the constructor before the normal dispose.
        OKButton.removeActionListener( this );
        OKButton.removeKeyListener( this );
        super.dispose();
    }
}
