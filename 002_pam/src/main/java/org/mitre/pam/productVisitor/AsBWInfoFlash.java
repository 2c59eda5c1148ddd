/*
 * Writes a text script that shows each product in a tree as an animated caption linked to a web
 * address. The caller stores a product with visit, then calls writeResults, which walks the tree
 * recursively. The top call writes a shared header once, then each leaf gets one caption block. A
 * static counter makes successive captions alternate between sequence slots 1 and 2.
 */
package org.mitre.pam.productVisitor;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.store.FileRef;

public class AsBWInfoFlash {

  /**
   * Link target for the "Full Page" region, and for any caption that has no URL of its own.
   */
  protected String	summaryFileName;
  protected Reporter     reporter;
  protected Product	inputProduct;

  /**
   * Static, so every instance shares it and the alternation carries over from one run to the next.
   */
  private static int count = 1;

  /**
   * Constructor.<BR>
   * @param s - name of the HTML summary file (to be loaded into the Flash family)
   * @param r - standard Reporter
   */
  public AsBWInfoFlash(String s, Reporter r) {
    // A null or empty name, or a null reporter, is rejected here, so later uses need no null
    // checks.
    if( s == null || s.length() == 0 || r == null) {
      throw new IllegalArgumentException("argument must not be empty");
    }
    summaryFileName = s;
    reporter = r;
  }

  /**
   * Enters the product into the visitor.
   * @param product Product to process.
   */
  public void visit(Product product) {
    inputProduct = product;
  }

  /**
   * Write results of visitor to output stream.
   * @param out PrintWriter to send text to.
   */
  public void writeResults(PrintWriter out) {
    process(out, inputProduct, 0);
  }

  protected void process(PrintWriter out, Object product) {
    process(out, product, 0);
  }

  /**
   * Anything that is not a Product, such as an odd enumeration element, is skipped silently.
   */
  protected void process(PrintWriter out, Object product, int level) {
    if (product == null)
      return;

    if (product instanceof Product) {
      process(out, (Product) product, level);
    }
  }

  protected void process(PrintWriter out, Product product, int level) {
    if (product == null)
      return;
    // Pulls the shared counter back to 1 if it was ever left outside the range 1..2.
    if (count < 1 || count > 2) count = 1;
    String pid = ((Identifiable) product).getId();
    // Only the top call has level 0, so the header is written exactly once for each writeResults.
    if (level == 0) {
      doPreamble(out, pid + " - " + product.getModificationDate().toString());
    }
    Object content = product.getContent();
    // A container that has a root shows only that root, and its children are skipped.
    if (content instanceof Enumeration) {
      Product root = ((ContainerProduct) product).getRoot();
      if (root == null) {
        for (Enumeration e = (Enumeration) content; e.hasMoreElements();) {
           process(out, e.nextElement(),level + 1);
        }
      } else {
        process(out, root, level + 1);
      }
    } else if (content instanceof String) {
       // Text content is itself the caption, and with a null URL it links to the summary file.
       printOneProduct(out, (String) content, (String) null);
    } else if (content instanceof FileRef) {
       String fileName = ((FileRef) content).getFile().getName();
       // File content is captioned by the product id and links to the summary file.
       printOneProduct(out, pid, (String) null);
    } else if (content instanceof URL) {
       printOneProduct(out, pid, ((URL) content).toString());
    } else {
       reporter.warning("unrecognized content type");
    }
  }

  private void printOneProduct(PrintWriter out, String description, String urlName) {
    out.print("    prepareText text=\"" + sanitize(description));
    // Pads the quoted text to 220 characters, so a 20-character description gets 200 spaces. Text
    // of 220 characters or more gets no padding.
    for (int i=0; i < 220-description.length(); i++) {
      out.print(" ");
    }
    out.println("\"");
    out.println("        rect(114,48,391,97) sequence=" + count);
    out.println("        font=\"Helvetica\" size=10");
    out.println("        fgColor=darkred");
    out.println("        bgColor=white");
    out.println("    onClick {");
    if (urlName != null && !urlName.equals(""))
      out.println("        rect(113,48,392,98) does { accessWeb URL=\"" + urlName + "\" }");
    else  // no URL given, link to the summary file instead
      out.println("        rect(113,48,392,98) does { accessWeb URL=\"" + summaryFileName + "\" }");
    out.println("        rect (386,5,399,18) does { end all }");
    out.println("        rect (106,7,170,44) does { accessWeb URL=\"" + summaryFileName + "\" }");
    out.println("    }\n");
    out.println("    show sequence=" + count);
    // Toggles only after "show", so the next caption uses the other slot.
    nextcount();
    out.println("    pause for 3 seconds \n");
  }

  /**
   * Writes the same header block for sequence 1 and again for sequence 2. The header then appears
   * whichever slot a caption uses.
   */
  private void doPreamble(PrintWriter out, String pid) {
    out.println();
    out.println("    prepareText text=\"Full Page\"");
    out.println("        rect (106,7,170,44) sequence=1");
    out.println("        font=\"TimesRoman\" size=10 underline");
    out.println("        fgColor=darkblue transparent");
    out.println();
    out.print("    prepareText text=\"");
    out.print(pid);
    out.println("\"");
    out.println("        rect (175,7,384,44) sequence=1");
    out.println("        font=\"TimesRoman\" size=8");
    out.println("        fgColor=black transparent");
    out.println();
    out.println("    prepareText text=\"Full Page\"");
    out.println("        rect (106,7,170,44) sequence=2");
    out.println("        font=\"TimesRoman\" size=10 underline");
    out.println("        fgColor=darkblue transparent");
    out.println();
    out.print("    prepareText text=\"");
    out.print(pid);
    out.println("\"");
    out.println("        rect (175,7,384,44) sequence=2");
    out.println("        font=\"TimesRoman\" size=8");
    out.println("        fgColor=black transparent");
    out.println("\n");
  }

  /**
   * Keeps the length unchanged by turning quotes and control characters below 32 into spaces, so
   * a"b becomes a b. A quote could otherwise end the text value early.
   */
  private String sanitize (String s) {
    StringBuffer sb = new StringBuffer(s);
    char c;
    for (int i=0; i < s.length(); i++) {
      c = sb.charAt(i);
      if (c == '"')
        sb.setCharAt(i, ' ');
      else if (c < 32)
        sb.setCharAt(i, ' ');
    }
    return sb.toString();
  }

  private void nextcount() {
    if (count == 1)
      count = 2;
    else
      count = 1;
  }
}
