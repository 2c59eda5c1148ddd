import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Vector of Link objects that keeps at most maxSize entries and drops from the front.
 */
public class LinkVector extends Vector {

    // Maximum number of links kept; the oldest link is dropped when it is exceeded
    private int maxSize;

    LinkVector(int maxSize) {
      this.maxSize = maxSize;
    }

    /**
     * Only this Link overload caps the size; Vector's own addElement(Object) is not overridden.
     */
    public synchronized final void addElement(Link link) {

      // If the vector is less than maximum size, just add to end
      if(size() < maxSize) {
        super.addElement(link);
      }

      // Otherwise, add the new link to the end and remove the first element
      else {
        // Appending before removing keeps the newest link: with maxSize 50 and 50 links, the 51st
        // is added and index 0 is dropped.
        super.addElement(link);
        super.removeElementAt(0);

       } 
    }

    // Reset the color for all elements to Color c
    public final void setAllColors(Color c) {
      Link currentLink;
      Enumeration e = elements();

      while (e.hasMoreElements()) {
        currentLink = (Link)e.nextElement();
        currentLink.setColor(c);
      }
    }

    // If a link has the same Text and the same URL, return true.
    public final boolean contains(Link link) {
      Link currentLink = null;
      Enumeration e = elements();
      while(e.hasMoreElements()) {
        currentLink = (Link) e.nextElement();
        if(currentLink.getText().equals(link.getText()) && currentLink.getUrl().equals(link.getUrl())) {
          return true;
        }
      }
      return false;
    }

    // If a link has the same Text but a different URL, return true.
    public final boolean updatedLink(Link link) {
      Link currentLink = null;
      Enumeration e = elements();
      while(e.hasMoreElements()) {
        currentLink = (Link) e.nextElement();
        // A changed URL under the same text marks a replaced link; the caller then removes the old
        // entry.
        if(currentLink.getText().equals(link.getText()) && !currentLink.getUrl().equals(link.getUrl())) {
          return true;
        }
      }
      return false;
    }

    // Remove an element that has the same Text as the link passed
    public final void removeElement(Link link) {
      Link currentLink = null;
      Enumeration e = elements();
      // i tracks the enumeration position so removeElementAt hits the matched link; only the first
      // match is removed.
      int i = 0;
      while(e.hasMoreElements()) {
        currentLink = (Link) e.nextElement();
        if (currentLink.getText().equals(link.getText())) {
          removeElementAt(i);
          return;
        }
        i++;
      }
    }

    // Reset the maximum number of allowed elements.
    public void assignSize(int size) {
      System.err.println("Assigning Size...");
      if(size < size()) {
        // Trimming works from the end: 50 links and a new size of 20 remove indices 49 down to 20.
        for(int i = size(); i > size; i--) {
          removeElementAt(i-1);
        }
      }
      maxSize = size;
    }

}
