/*
 * Shows an AWT preferences dialog that edits two integer settings, an archive buffer and a pause
 * time, held by the Notifier given to the constructor. The constructor fills both text fields from
 * the Notifier's current values. Pressing OK, or a key event with code 10, calls setPrefs.
 * setPrefs parses and range-checks both fields and writes them back only when both pass. The
 * dialog hides only on that success.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;

public class PrefsDialog extends Dialog
  {
  private Label bufferLabel;
  private TextField bufferField;
  private Label pauseLabel;
  private TextField pauseField;
  private Button okButton;
  private Notifier notifier;

  public PrefsDialog(Frame parent, boolean modal, Notifier notifier)
    {
    super(parent, modal);

    this.notifier = notifier;

    setLayout(new GridLayout(0,1));

    Panel bufferPanel = new Panel();
    bufferPanel.setLayout(new FlowLayout());
    bufferLabel = new Label("Archive Buffer: ");
    bufferField = new TextField(String.valueOf(notifier.getBufferValue()));
    bufferPanel.add(bufferLabel);
    bufferPanel.add(bufferField);

    Panel pausePanel = new Panel();
    pausePanel.setLayout(new FlowLayout());
    pauseLabel = new Label("Pause Time: ");
    pauseField = new TextField(String.valueOf(notifier.getPauseValue()));
    pausePanel.add(pauseLabel);
    pausePanel.add(pauseField);

    Panel okPanel = new Panel();
    okButton = new Button("OK");
    okPanel.add(okButton);

    add(bufferPanel);
    add(pausePanel);
    add(okPanel);

    setTitle("Preferences");
    setSize(175,125);
    }


  public synchronized void show()
    {
    // The parent must be a Frame or this cast throws; the dialog is centred horizontally on it.
    Rectangle bounds = ((Frame)getParent()).bounds();
    Rectangle abounds = bounds();
  
    // The dialog goes 10 pixels above the parent when it fits. For example, parent y=300 and
    // height 125 gives 165, which is above; otherwise it goes 10 pixels below the parent's bottom
    // edge.
    if (bounds.y - (abounds.height + 10) > 0)
      {
      move(bounds.x + (bounds.width - abounds.width)/2, 
             bounds.y - (abounds.height + 10));
      }
    else
      {
      move(bounds.x + (bounds.width - abounds.width)/2,
             bounds.y + (bounds.height + 10));
      }

    super.show();
    }


  public boolean setPrefs()
    {
    int pauseValue;
    int bufferValue;

    try
      {
      // Non-numeric text throws here and is caught below like a range failure, so the field is
      // cleared and false is returned.
      pauseValue = (new Integer(pauseField.getText())).intValue();

      if (pauseValue < 10)
        {
        Exception e = new Exception("Bad Pause Value");
        throw e;
        }
      }
    catch(Exception e)
      {
      pauseField.setText("");

      System.err.println(e);

      return false;
      }

    // This runs only if the pause value passed; on a pause failure the buffer field is left
    // untouched.
    try
      {
      bufferValue = (new Integer(bufferField.getText())).intValue();
  
      if (bufferValue < 5)
        {
        Exception e = new Exception("Bad Buffer Value");
        throw e;
        }
      }
    catch(Exception e)
      {
      bufferField.setText("");

      System.err.println(e);

      return false;
      }

    // Nothing is written unless both checks pass.
    notifier.setBufferValue(bufferValue);
    notifier.setPauseValue(pauseValue);

    return true;
    }


  public boolean handleEvent(Event evt)
    {
    switch (evt.id)
      {
      case Event.ACTION_EVENT:
        if ((evt.arg.equals("OK")) && setPrefs())
          {
          hide();
          }

        break;
      }

    // Both switches run for every event, and super.handleEvent is always reached.
    switch (evt.key)
      {
      case 10:
        if (setPrefs())
          {
          hide();
          }

        break;
      }

    return super.handleEvent(evt);
    }
  }
