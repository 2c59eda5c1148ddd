/*
 * Writes a product tree as XML, after the header written by writeResults. A container becomes a
 * Container element holding a knownContentProperties list, its own properties and then its
 * children. A leaf becomes a Content element with its properties and one typed value element.
 * visit stores the root and an optional exclusion list, and each nesting level adds one tab to the
 * prefix.
 */
package org.mitre.pam.productVisitor;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductWriter;
import org.mitre.pam.store.FileRef;

public class AsXML implements ProductWriter {

  protected static final String XML_VERSION = "1.0";

  protected static final String CONTAINER_PRODUCT_OPEN_TAG = "<Container>";
  protected static final String CONTAINER_PRODUCT_CLOSE_TAG = "</Container>";

  protected static final String PRODUCT_OPEN_TAG = "<Content>";
  protected static final String PRODUCT_CLOSE_TAG = "</Content>";
  protected static final String COLUMN_NAMES = "knownContentProperties";

  protected Product product = null;
  /**
   * Property names to omit; applied to the knownContentProperties list and to leaf properties, but
   * not to a container's own properties.
   */
  protected Vector exclusionList = null;



  protected void process(PrintWriter out, Product product, String prefix, Vector columnList) {

    // A null product still writes an empty Content pair, so the enclosing element stays balanced.
    if (product == null) {
      out.println(prefix + PRODUCT_OPEN_TAG);
      out.println(prefix + PRODUCT_CLOSE_TAG);
      out.flush();
      return;
    }

    Vector localList = new Vector();
    Object content = product.getContent();
    Product p;
    String prop;

    Enumeration enumeration;
    Object obj;
    if (content instanceof Enumeration) {

      out.println(prefix + CONTAINER_PRODUCT_OPEN_TAG);

      enumeration = (Enumeration)content;

      // Only direct non-container children add names, in first-seen order without duplicates;
      // example: children with {a,b} and {b,c} give a, b, c.
      for (; enumeration.hasMoreElements(); ) {
        p = (Product)enumeration.nextElement();
        obj = p.getContent();
        if (obj instanceof Enumeration)
          continue;

        Enumeration e = ((HasProperties)p).getProperties();
        while (e.hasMoreElements()) {
          String s = (String)e.nextElement();
          if (!localList.contains(s))
            localList.addElement(s);
        }
      }

      out.println(prefix + "\t" + "<Property" + " name=\"" + COLUMN_NAMES + "\">");
      String columnName;
      for (int i = 0; i < localList.size(); i++) {
        columnName = (String)localList.elementAt(i);
        if (exclusionList == null || !exclusionList.contains(columnName)) {
          out.println(prefix + "\t\t" + "<Value>" + escapeXml(columnName) + "</Value>");
        }
      }
      out.println(prefix + "\t" + "</Property>");

      Enumeration props = ((HasProperties)product).getProperties();
      while (props.hasMoreElements()) {
        prop = (String)props.nextElement();
        out.println(prefix + "\t" + "<Property" + " name=\"" + escapeXml(prop) + "\">");
        out.println(prefix + "\t\t" + "<Value>" +
                    escapeXml(((HasProperties)product).getProperty(prop))
                    + "</Value>");
        out.println(prefix + "\t" + "</Property>");
      }

      // This second pass needs getContent to return a new Enumeration, because the first loop
      // already read one to the end.
      enumeration = (Enumeration)product.getContent();
      for (; enumeration.hasMoreElements(); ) {
        process(out, (Product)enumeration.nextElement(), prefix+"\t", localList);
      }
      out.println(prefix + CONTAINER_PRODUCT_CLOSE_TAG);
      return;
    }

    Enumeration props = ((HasProperties)product).getProperties();

    out.println(prefix + PRODUCT_OPEN_TAG);

    props = ((HasProperties)product).getProperties();
    while (props.hasMoreElements()) {
      prop = (String)props.nextElement();
      if (exclusionList != null && exclusionList.contains(prop))
        continue;
      out.println(prefix + "\t" + "<Property" + " name=\"" + escapeXml(prop) + "\">");
      out.println(prefix + "\t\t" + "<Value>" +
                  escapeXml(((HasProperties)product).getProperty(prop))
                  + "</Value>");
      out.println(prefix + "\t" + "</Property>");
    }

    // Only '<' is escaped here, so "a<b" becomes "a&lt;b" while '&' and '>' pass through
    // unchanged.
    if (content instanceof String) {

      // escape '<' so string content cannot open tags
      StringBuffer parsedContent = new StringBuffer();
      StringTokenizer st = new StringTokenizer((String)content, "<", true);
      while (st.hasMoreTokens()) {
        String s = st.nextToken();
        if (s.equals("<"))
          parsedContent.append("&lt;");
        else
          parsedContent.append(s);
      }

      out.println("" + prefix + "\t" + "<StringValue>" + parsedContent +
                  "</StringValue>");
    }
    else if (content instanceof FileRef) {
      out.println(prefix + "\t" + "<Filename>" +
                  escapeXml(((FileRef)content).getSourceName())  + "</Filename>");
    }
    else if (content instanceof URL) {
      // The same escaped URL serves as both the HREF attribute and the link text.
      String url = escapeXml(content.toString());
      out.println("" + prefix + "\t" + "<A" + " HREF=\""+ url + "\"" + ">" + url + "</A>");
    }
    else if (content instanceof byte[]) {
      // Up to 30 bytes appear as hex, with the truncation note kept inside the element.
      out.print("" + prefix + "\t<ByteValue>");
      AsPlainText.processByteArray(out, (byte[])content);
      out.println("</ByteValue>");
    }

    // Content of any other type writes only the properties, with no value element; unlike the text
    // writers, it does not throw.
    out.println(prefix + PRODUCT_CLOSE_TAG);
  }

  public void visit(Product product) {
    visit(product, null);
  }


  /**
   * A null exclusionList means no property is excluded.
   */
  public void visit(Product product, Vector exclusionList) {
    this.product = product;
    this.exclusionList = exclusionList;
  }

  /**
   * Escapes the five XML special characters. A null value becomes "null" through String.valueOf,
   * and "a<b" becomes "a&lt;b".
   */
  private static String escapeXml(Object value) {
    String s = String.valueOf(value);
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  protected void writeHeader(PrintWriter out) {
    out.println("<?xml version=\"" + XML_VERSION + "\"?>");
  }

  public void writeResults(PrintWriter out) {

    writeHeader(out);
    // The top call starts with an empty prefix and an empty column list.
    process(out, product, "", new Vector());
    out.flush();
  }

}
