/*
 * Writes a product tree as human-readable text. visit stores the root and records the tree depth
 * from AsTree, and writeResults then walks the tree recursively from level 0. In a tree deeper
 * than one level, the root id is boxed in stars and level-1 ids in dashes. Options can suppress
 * the root id or description, drop the rule lines, or add metadata. Leaf content is printed by
 * type: string lines, hex bytes, a file name or a URL.
 */
package org.mitre.pam.productVisitor;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductWriter;
import org.mitre.pam.interfaces.Summary;
import org.mitre.pam.store.FileRef;
import org.mitre.pdif.eventParser.ValueList;

public class AsPlainText implements ProductWriter {

  /**
   * Set in visit; a value of 1 or less marks a flat product, whose root id and description print
   * without a frame and ignore rootDescSuppress.
   */
  protected int depthOfProduct;

  protected Product inputProduct = null;

  /**
   * Repeated once per level by generatePrefix.
   */
  protected char separatorChar = ' ';

  protected boolean rootIdSuppress;

  protected boolean rootDescSuppress;

  protected boolean compact;

  protected boolean showMetaData;
  public final static String NO_ROOT_ID = "norootid";

  public final static String NO_ROOT_DESC = "norootdesc";

  public final static String COMPACT = "compact";

  public final static String SHOW_METADATA = "showmetadata";

  public AsPlainText() {
  }

  /**
   * Each option is lower-cased and matched against the four constants, so "COMPACT" works too; any
   * other string throws IllegalArgumentException, and a non-String element throws
   * ClassCastException.
   */
  public AsPlainText(Vector options) {
    String opt;
    for (int i = 0; i < options.size(); i++) {
      opt = ((String)options.elementAt(i)).toLowerCase();
      if (opt.equals(NO_ROOT_ID)) {
        rootIdSuppress = true;
      }
      else if (opt.equals(NO_ROOT_DESC)) {
        rootDescSuppress = true;
      }
      else if (opt.equals(COMPACT)) {
        compact = true;
      }
      else if (opt.equals(SHOW_METADATA))
        showMetaData = true;
      else {
        throw new IllegalArgumentException("AsPlainText: unknown option " + opt);
      }
    }
  }

  public void writeResults(PrintWriter out) {
    // visit must run first; if no product was stored, process returns at once and only the flush
    // happens.
    process(out, inputProduct, 0);
    out.flush();
  }

  public void setRootIdSuppress(boolean suppress) {
    rootIdSuppress = suppress;
  }

  public void setSeparatorChar(char separator) {
    separatorChar = separator;
  }

  public void visit(Product inputProduct) {
    this.inputProduct = inputProduct;
    AsTree asTree = new AsTree();
    asTree.visit(inputProduct);
    this.depthOfProduct = asTree.getDepth();
  }

  protected void process(PrintWriter out, Product product) {
    process(out, product, 0);
  }


  protected void process(PrintWriter out, Product product, int level) {
    if (product == null)
      return;

    // The product must implement Identifiable and Summary; an empty id prints no id line at all.
    if (((Identifiable)product).getId().length() > 0) {
      if (level == 0 && depthOfProduct > 1) {
        if (!rootIdSuppress) {
          // Example: id "News" (4 chars) gives nChars 8, so a row of 8 stars, then "* News *",
          // which is also 8 chars wide, then 8 more stars.
          int nChars = ((Identifiable)product).getId().length() + 4;
          if (!compact) {
            for(int i = 0; i < nChars; i++)
              out.print("*");
            out.println();
          }
          out.print("* ");
          out.print(((Identifiable)product).getId());
          out.println(" *");
          if (!compact) {
            for(int i = 0; i < nChars; i++)
              out.print("*");
            out.println();
          }
        }
      }
      else if (level == 1 && depthOfProduct > 1) {
        int nChars = ((Identifiable)product).getId().length() + 4;
        out.println();
        if (!compact) {
          for(int i = 0; i < nChars; i++)
            out.print("-");
          out.println();
        }
        out.print("+ ");
        out.print(((Identifiable)product).getId());
        out.println(" +");
        if (!compact) {
          for(int i = 0; i < nChars; i++)
            out.print("-");
          out.println();
        }
      }
      else if (level > 0) {
        out.println();
        out.println(((Identifiable)product).getId());
      }
      else {
        if (!rootIdSuppress) {
          out.println(((Identifiable)product).getId());
        }
      }
    }

    if (((Summary)product).getDescription().length() > 0) {
      // The description is hidden only for the root of a tree deeper than one level.
      // StringTokenizer skips empty tokens, so blank lines inside the text are not printed.
      if (!rootDescSuppress || level != 0 || depthOfProduct  <= 1) {
        StringTokenizer st = new StringTokenizer(((Summary)product).getDescription(), "\n");
        for (; st.hasMoreElements();) {
          String sub = (String)st.nextElement();
          out.println(sub);
        }
      }
    }

    if (showMetaData)
      outputMetaData(product,out);
    Object cv;

    cv = product.getContent();
    if (cv instanceof Enumeration) {
      // Enumeration content requires a ContainerProduct. If it names a root, only that root is
      // printed, at the same level, and the other elements are never read; otherwise each element
      // is printed one level down.
      Product root = ((ContainerProduct)product).getRoot();
      if (root == null) {
        Enumeration enumeration = (Enumeration)cv;
        for (; enumeration.hasMoreElements(); )
          process(out, (Product)enumeration.nextElement(), level+1);
        return;
      }
      process(out, root, level);
    }
    else if (cv instanceof String) {
      String s = (String)cv;
      StringTokenizer std = new StringTokenizer(s, "\n");
      for (; std.hasMoreElements(); ) {
        String sub = (String)std.nextElement();
        out.println(sub);
      }
    }
    else if (cv instanceof byte[]) {
      processByteArray(out, (byte[])cv);
      out.println();
    }
    else if (cv instanceof FileRef) {
      out.print("File name: ");
      String name = ((FileRef)cv).getFile().getName();
      out.println(name);
    }
    else if (cv instanceof URL) {
      String s = ((URL)cv).toString();
      out.print("URL - ");
      out.println(s);
    }
    else {
      // Any other content, null included, throws IllegalArgumentException, and whatever was
      // printed before the throw stays in the output.
      throw new IllegalArgumentException(" AsPlainText, unrecognized content " + cv);
    }
  }

  /**
   * Prints at most the first 30 bytes as two-digit lowercase hex separated by spaces; 40 bytes end
   * with " ... [30 of 40]". The & 0xFF maps negative bytes to 0..255, so -1 prints "ff". Short
   * arrays get no newline here, so callers add one.
   */
  static void processByteArray(PrintWriter out, byte[] bytes) {
    int limit = bytes.length;
    if (limit > 30)
      limit = 30;
    for(int i = 0; i < limit; i++) {
      int b = bytes[i];
      if (i != 0)
        out.print(' ');
      String hexString = Integer.toHexString(b & 0xFF);
      if (hexString.length() < 2)
        out.print('0');
      out.print(hexString);
    }
    if (limit != bytes.length) {
      out.println(" ... [" + limit + " of " + bytes.length + "]");
    }
    out.flush();
  }

  private void generatePrefix(PrintWriter out, int level) {
    for (int i = 0; i < level; i++)
      out.print(separatorChar);
  }

  /**
   * Printed after the description and before the content: the size, each property with its
   * ValueList, then the FileRef fields when the content is a file.
   */
  private void outputMetaData(Product p, PrintWriter out) {
    out.println(" Metadata");
    out.println("  Size = " + p.getSizeInBytesAsDouble() + " bytes");

    Enumeration props = ((HasProperties) p).getProperties();
    while (props.hasMoreElements()) {
      String name = (String)props.nextElement();
      ValueList vl = ((HasProperties) p).getPropertyValues(name);
      out.print("  ");
      out.print(name);
      out.print(" = ");
      out.println(vl.toString());
    }

    Object content = p.getContent();
    if (content instanceof FileRef) {
      FileRef fr = (FileRef)content;
      out.println(" File metadata");
      out.print("  keep: ");
      out.println(fr.getKeepFile() ? "true" : "false");
      out.print("  mime type: ");
      out.println(fr.getMIMEType());
      out.print("  mod date: ");
      out.println(fr.getModificationDate().toString());
      out.print("  source name: ");
      out.println(fr.getSourceName());
    }
  }
}
