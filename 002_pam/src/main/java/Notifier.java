import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import marimba.channel.AppletContext;
import marimba.channel.Application;
import marimba.channel.ApplicationContext;
import marimba.channel.ApplicationFrame;
import marimba.io.FastInputStream;

/**
 * Applet run as a channel application that shows one link at a time, advancing every pauseValue
 * milliseconds.
 */
public class Notifier extends Applet implements Runnable, Application {
  private Thread scrollThread;
  private LinkVector allLinksVector, recentLinksVector;
  private Vector ignoredFilesVector;
  private Enumeration allLinks, recentLinks; 
  private Link currentLink;
  private int linkNumber, totalLinks;
  private boolean onLink = false;
  private String mode = "All";
  private int pauseValue = 2500;
  private int recentMax = 50;
  private int allMax = 50;
  private String embeddedLinksFileName = "castnotifier.links";
  private String helpFileName = "help.txt";

  // These are the appropriate Application Objects
  private ApplicationContext context; 
  private ApplicationFrame notifier;

  // These will contain notifiers current and past sizes
  private Dimension notifierDimension, lastNotifierDimension;

  // These will contain the width and height of the current link string.
  private int stringWidth, stringHeight;

  // These will contain the x,y location of the current link string.
  private int x, y;

  // The Button Panel and all containing buttons.
  private Panel buttonPanel;
  private Button allButton, recentButton, hideButton, helpButton;

  // These colors function as the default colors for link types and cursor over states.
  private Color allColor = new Color(0,0,0);
  private Color recentColor = new Color(0,125,0);
  private Color cursorOnColor = new Color(0,0,250);
  private Color followedColor = new Color(100,0,200);
  private Color messageColor = new Color(250,0,0);

  // Two fonts for the two most used text strings
  private Font countFont = new Font("Serif", Font.PLAIN, 10);
  private Font linkFont = new Font("Serif", Font.BOLD, 15);

  // PreferenceDialog and HelpDialog Objects
  private PrefsDialog prefsDialog;
  private HelpDialog helpDialog;

  public void init() {
    setLayout(new BorderLayout());

    // Initialize the button panel
    buttonPanel = new Panel();
    buttonPanel.setLayout(new FlowLayout());

    allButton = new Button("Archives");
    allButton.setForeground(allColor);
    buttonPanel.add(allButton);

    recentButton = new Button("Recent");
    recentButton.setForeground(recentColor);

    buttonPanel.add(recentButton);

    hideButton = new Button("Hide");
    buttonPanel.add(hideButton);

    helpButton = new Button("Help");
    buttonPanel.add(helpButton);
    
    add("South", buttonPanel);
 
    // Initialize the Preferences Dialog
    prefsDialog = new PrefsDialog((ApplicationFrame) getParent(), true, this);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    notifier = (ApplicationFrame)getParent();
    notifierDimension = notifier.getSize();
    lastNotifierDimension = notifierDimension;

    // Placement of notifier at bottom of screen
    notifier.move(screenSize.width/2 - notifierDimension.width/2, screenSize.height - notifierDimension.height - 60);

    // Reference the appropriate Application Context.
    context = ((AppletContext) getAppletContext()).getApplicationContext();
    
    // Create the Help Dialog
    helpDialog = new HelpDialog((ApplicationFrame) getParent(), true, context);

    // Create and fill the Recent LinkVector and the All LinkVector
    recentLinksVector = new LinkVector(recentMax);
    // getEmbeddedLinks resolves the file against context, so this must stay after the context
    // lookup.
    allLinksVector = new LinkVector(allMax);

    // Create an enumeration of the embeddedLinks, using the embeddedLinksFileName
    Enumeration i = getEmbeddedLinks(embeddedLinksFileName);

    // The same Link objects go into both vectors, so a color set through one shows in the other.
    while(i.hasMoreElements()) {
      Link link = (Link) i.nextElement();
      allLinksVector.addElement(link);
      recentLinksVector.addElement(link);
    }

    startScrollThread();
  }

  public void setPauseValue(int pauseValue) {
    // Values of 5 or less are ignored and the previous pause is kept.
    if(pauseValue > 5) {
      this.pauseValue = pauseValue;
    }
  }

  public void setBufferValue(int bufferValue) {
    // Values of 3 or less are ignored; a larger value also trims the archive list at once, while
    // recentMax is unchanged.
    if(bufferValue > 3) {
      this.allMax = bufferValue;
      allLinksVector.assignSize(allMax);
    }
  }

  public int getPauseValue() {
    return pauseValue;
  }
 
  public int getBufferValue() {
    return allMax;
  }
  public void setContext(ApplicationContext context) {
  }

  // Create a new Thread and start it running if it is not already
  private void startScrollThread() {
    // A thread is created only when none exists, so repeated start events never run two loops;
    // both cycles restart from the first link.
    if(scrollThread == null) {
      allLinks = allLinksVector.elements();
      recentLinks = recentLinksVector.elements();
      scrollThread = new Thread(this);

      System.err.println("Running scrollThread...");
      //For transitions
      showNotifier();
    }
  }

  // Interrupt the Thread.
  private void stopScrollThread() {
    // Wake it and clear the reference so the run loop ends
    scrollThread.interrupt();
    // Clearing the field ends the run loop; interrupt only cuts the current sleep short.
    scrollThread = null;
  }

  // Pause the scroll thread while the link vectors are being updated.
  private void suspendScrollThread() {
    if(scrollThread != null) {
      scrollThread.suspend();
    }
  }

  private void resumeScrollThread() {
    if(scrollThread != null) {
      scrollThread.resume();
    }
  }

  // Display the next link in the vector
  public void run() {
      // The loop tests the field, so it ends at the latest one pause after stopScrollThread.
      while (scrollThread != null) {
        getNextLink();
        repaint();
        try {
          // An interrupt ends the pause early, so a mode change shows a link from the new list at
          // once.
          Thread.sleep(pauseValue);
        }
        catch (InterruptedException e) {
        }
     }

    // The loop ends once scrollThread has been cleared
    System.err.println("Killing Thread...");
    scrollThread = null;
  } 

  private void showNotifier() {

    // Reset the notifier to the smallest size, then start the scroll thread
    // and grow the window back to its last size.

    notifier.resize(lastNotifierDimension.width, 30);
    notifier.setVisible(true);

    // The thread is started here, after the window has shrunk, since startScrollThread only
    // creates it.
    scrollThread.start();

    try {
      // For animated sliding from small to original size
      for(int i = 30; i < lastNotifierDimension.height; i+=2)   {
        notifier.resize(lastNotifierDimension.width, i);
        Thread.sleep(40);
      }
    }
    catch (InterruptedException e) {
    }
    notifier.setVisible(true);
  }

  private void hideNotifier() {
    stopScrollThread();
    // The size is saved before collapsing so showNotifier can grow back to it.
    notifierDimension = notifier.getSize();
    lastNotifierDimension = notifierDimension;

    try {
      // For decreasing collapsing to smallest size
      for(int i = notifierDimension.height; i > 30; i-=2 ) {
        notifier.resize(notifierDimension.width, i);
        Thread.sleep(50);
      }
    }
    catch (InterruptedException e) {
    }
    notifier.setVisible(false);
  }

  // Draws the current link centred in the window, with its position
  // in the list in small text at the top left
  public void paint(Graphics g) {
    notifierDimension = notifier.getSize();
    int windowWidth = notifierDimension.width;
    int windowHeight = notifierDimension.height;

     g.setFont(linkFont);

     // The font metrics are needed to centre the text
     FontMetrics f = g.getFontMetrics();
     stringHeight = f.getAscent() + f.getDescent();


     // Text is centred in the height left after 50 pixels for the buttons, then moved down to the
     // baseline: height 150, string height 20, ascent 15 gives y 55.
     y = (windowHeight - stringHeight - 50) / 2 + f.getAscent();

     // Without a current link there is nothing to display.

       if (currentLink != null) {

        // make sure the text is centered horizontally.
        stringWidth = f.stringWidth(currentLink.getText());
        // Width 400 and string width 120 give x 140; x, y and the string sizes are kept for the
        // onLink hit test.
        x = (windowWidth - stringWidth ) / 2;

        // Condition of cursor pointing will be change in color.
        if(onLink && !currentLink.getColor().equals(followedColor) && !currentLink.getType().equals("Message")) {
          g.setColor(cursorOnColor);
        }
        else {
          g.setColor(currentLink.getColor());
        }

        // Draw text on screen, starting at x,y location, which will vary with the window size.
        g.drawString(currentLink.getText(), x, y);

        // Number top left of the window
        g.setColor(allColor);
        g.setFont(countFont);
        // Drawn at baseline y 10 in the small font.
        g.drawString((linkNumber + " of " + totalLinks), (int) 0, (int) 10);
      }
      else {
        stringWidth =  f.stringWidth("No Files to Display.");
        x = (windowWidth - stringWidth) / 2;

        if (mode.equals("Recent")) {
          g.setColor(recentColor);
        }
        else {
          g.setColor(allColor);
        }
        g.drawString("No Files to Display.", x, y);
    }
  }

  private void getNextLink() {

    // Both mode tests run in turn; mode is only ever set to All or Recent, so at most one matches.
    if (mode.equals("All")) {

      // This condition is handle the end of the LinkVector
      if(allLinks.hasMoreElements()) {
        currentLink = (Link) allLinks.nextElement();
      }

      // If we have reached the end of the vector, reset the Enumeration
      else {
        // Once the enumeration is used up it restarts from the first link; an empty vector leaves
        // no current link.
        allLinks = allLinksVector.elements();

        // The vector may be empty, in which case there is no current link.
        if(allLinks.hasMoreElements()) {
          currentLink = (Link) allLinks.nextElement();
        }
        else {
          currentLink = null;
        }

      }
      totalLinks = allLinksVector.size();
      // indexOf returns -1 for a null link, so linkNumber is 0 when there is nothing to show.
      linkNumber = allLinksVector.indexOf(currentLink) + 1;
    }

   if (mode.equals("Recent")) {
     if(recentLinks.hasMoreElements()) {
       currentLink = (Link) recentLinks.nextElement();
     }
     else {
       recentLinks = recentLinksVector.elements();
        if(recentLinks.hasMoreElements()){
          currentLink = (Link) recentLinks.nextElement();
        }
        else {
          currentLink = null;
        }
      }
      totalLinks = recentLinksVector.size();
      linkNumber = recentLinksVector.indexOf(currentLink) + 1;
  }
}
  public void notifyAvailable() {
    context.installData("");
  }

  public void notifyInstall() {
    System.err.println("Installing Updates...");
    boolean cleared = false;

    // We need to temporarily suspend the scroll Thread until we are done with recentLinks.
    suspendScrollThread();

    // Get the latest version of the links file.
    Enumeration i = getEmbeddedLinks(embeddedLinksFileName);
    Link link;

    // If we find a link with a similar Name but a different URL (update) then remove
    // The older file.
    while(i.hasMoreElements()) {
      link = (Link) i.nextElement();

      // A link with the same text but a new URL replaces the stored one: removing it makes
      // contains fail below, so the new one is added.
      if(allLinksVector.updatedLink(link)) { 
        System.err.println("Removing " + link.getText());
        allLinksVector.removeElement(link); 
      }
      
      if(!allLinksVector.contains(link)) {

        // This is a visual cue to start a new set of recent files.
        if(!cleared) {
          recentLinksVector.setAllColors(allColor);
          recentLinksVector.removeAllElements();
          cleared = true;
        }

        // Message links keep messageColor.
        if(!link.getType().equals("Message")) {
          link.setColor(recentColor);
        }
        recentLinksVector.addElement(link);
        allLinksVector.addElement(link);
      }
    }
     allLinks = allLinksVector.elements();
     resumeScrollThread();
     // This does nothing while a thread exists; after Hide it creates the thread and shows the
     // window again.
     startScrollThread();
  }

  // getEmbeddedLinks() is used so that local Links can use relative paths.
  private Enumeration getEmbeddedLinks(String fileName) {
    Properties propertiesFile = new PropertyWithSpace();
    Vector links = new Vector();
    FastInputStream fis = null;
    // Open the links file relative to the channel base and fill the link collection.
    try {
      URL base = new URL(context.getBase(), fileName);
      fis =  new FastInputStream(base.openStream());
      // Properties keeps no order, so links follow propertyNames, not the file; messages are put
      // first.
      propertiesFile.load(fis);
      Enumeration e = propertiesFile.propertyNames();
      String title, url;
      Link link;

      while(e.hasMoreElements()) {
        title = (String) e.nextElement();
        url = propertiesFile.getProperty(title);

        //Recognize a message as no place to go.
        if(url.length() == 0) {
          link = new Link(title, url, "Message", messageColor);
          links.insertElementAt(link, 0);
        }
        // Local links will never have the protocol in the URL, therefor -1 is returned.
        else if(url.indexOf("http://") == -1) {
          link = new Link(title, url, "Local Link", recentColor);
          links.addElement(link);
        }
        // All others default as "Web Link"
        else {
          link = new Link(title, url, "Web Link", recentColor);
          links.addElement(link);
        }
      }
    }
    catch(IOException e)
    {
      // If the file cannot be opened or loaded, an empty enumeration is returned.
      System.err.println(e.toString());
    }
    finally {
      if(fis != null) {
        try {
          fis.close();
        }
        catch(IOException ex) {
        }
      }
    }

    return links.elements();
  }
  // Determines if the cursor is over the current link
  private boolean onLink(Event evt) {
    if(currentLink != null) {
      // Get the cursor location during the event.
      Integer mouseX = new Integer(evt.x);
      Integer mouseY = new Integer(evt.y);

      // Compare to x-y location of text (at time of event).
      if (mouseX.intValue() > x && mouseX.intValue() < x + stringWidth 
           && mouseY.intValue() < y && mouseY.intValue() > y - stringHeight) {
        return true;
      }
    }
    return false;
  }

  // Overides the handle event to react to mouse events.
  public boolean handleEvent(Event evt) {
 
    switch(evt.id) {
      case Event.MOUSE_DOWN:

      // A double click opens the preferences (for tweaking periods only)
      if(evt.clickCount == 2) {
        prefsDialog.show();
      }
      break;

      case Event.MOUSE_UP:
        if(onLink(evt)) {

          // Mark non-message links as followed, then open the link
          if(!currentLink.getType().equals("Message")) {
            currentLink.setColor(followedColor);
          }

          currentLink.show(context);
          repaint();
          // Cleared so the hover color is not kept until the next mouse move.
          onLink = false;
        }
        break;
        
      case Event.MOUSE_MOVE:

      // onLink only true when MOUSE_MOVE event over Text
      if(onLink(evt)) {
        onLink = true;
        repaint();
      }
      else {
        onLink = false;
        repaint();
      }
      break;

      // Simply change mode and reset timer.
      case Event.ACTION_EVENT:
        if(evt.arg.equals("Archives")) {
          mode = "All";
          // The interrupt ends the current pause so the new mode takes effect at once.
          scrollThread.interrupt();
          repaint();
        }
        else if(evt.arg.equals("Recent")) {
          mode = "Recent";
          scrollThread.interrupt();
          repaint();
        }
        else if(evt.arg.equals("Hide")) {
          hideNotifier();
        }
        else if(evt.arg.equals("Help")) {
          helpDialog.show();
        }
        break;

      // Channel events: starting, update available, update installed
      case 3285287:
        startScrollThread();
        break;
      case 3285288:
        notifyAvailable();
        break;
      case 3285289:
        notifyInstall();
        break;
    }
  // Every event also reaches the superclass.
  return super.handleEvent(evt);
  }
}
