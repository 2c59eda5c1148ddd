/*
 * Loads a text file resolved against the channel's base URL into a read-only text area, with an OK
 * button below it. The text is read once at construction and again on each show, so changes to the
 * file appear the next time the dialog opens. On show, the dialog is placed centred over its
 * parent frame, above it if there is room and otherwise below. Pressing OK or the Enter key hides
 * it.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import marimba.channel.ApplicationContext;

// Dialog showing the help text loaded from the channel's help file
public class HelpDialog extends Dialog {

  private TextArea helpArea;
  private Button okButton;
  private ApplicationContext context;
  /**
   * Resolved relative to context.getBase() in getHelpText, both at construction and on each show.
   */
  private String helpFileName="help.txt";

  public HelpDialog(Frame parent, boolean modal, ApplicationContext context) {
    super(parent, modal);

    this.context = context;
    setLayout(new BorderLayout());

    helpArea = new TextArea(getHelpText(helpFileName));
    helpArea.setEditable(false);

    Panel okPanel = new Panel();
    okButton = new Button("OK");
    okPanel.add(okButton);

    add("Center", helpArea);
    add("South", okPanel);

    setTitle("Help");
    setSize(300, 200);
  }
  public synchronized void show() {

    // Update the help text
    helpArea.setText(getHelpText(helpFileName));
    // Get notifier location and size for positioning
    Rectangle bounds = ((Frame) getParent()).bounds();
    // The dialog's own bounds, which the constructor sets to 300x200.
    Rectangle abounds = bounds();

    // If we have the space, show it above the Notifier
    if(bounds.y - (abounds.height + 10) > 0) {
       // For example, with the parent at y=400 and the dialog 200 high, 400-210=190 is greater
       // than 0, so the dialog's top sits at 190, leaving a 10-pixel gap above the parent.
       move(bounds.x+(bounds.width-abounds.width)/2, bounds.y-(abounds.height + 10));
    }
    // Otherwise show it below the Notifier
    else {
       move(bounds.x+(bounds.width-abounds.width)/2, bounds.y+(bounds.height + 10));
    }
    super.show();  
  }

  /**
   * Appends each line plus a newline; if an IOException occurs, the text gathered so far is
   * returned.
   */
  public String getHelpText(String fileName) {
    String helpString = "";
    BufferedReader br = null;
    try
    {
      URL base = new URL(context.getBase(), fileName);
      br = new BufferedReader(new InputStreamReader(base.openStream()));
      String line = br.readLine();

      while (line != null) {
        helpString = helpString + line + "\n";

        //For Debugging
        System.err.println("HelpText: " + helpString);
        line = br.readLine(); 
      }

      return helpString;
    }
    catch(IOException e)
    {
      System.err.println(e.toString());
    }
    finally
    {
      if (br != null) {
        try { br.close(); } catch (IOException e) { }
      }
    }
    return helpString;
  }

  public boolean handleEvent(Event evt) {

    switch (evt.id) {
      case Event.ACTION_EVENT:
        // For a button action, evt.arg is its label, so this depends on okButton's label staying
        // "OK".
        if(evt.arg.equals("OK")){
          hide();
        }
        break;
    }    

    switch (evt.key) {
      // When enter is pressed, hide the dialog.
      case 10: 
        hide();
       break;
     }
    return super.handleEvent(evt);
  }
}
