package org.mitre.pam.productVisitor;

import java.awt.Color;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductVisitor;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Summary;
import org.mitre.pam.store.FileNotLocalException;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.Codecs;

/**
 * Visitor produces a HTML table of contents of the product tree from the
 * top down.
 * In flat-file mode (for BackWeb) the directory names are left out of the
 * links, such that the files are all in the same dir.
 */
public class AsHTMLIndex implements ProductVisitor {

    /**
     * Filled while writing, so it is only complete after writeResults.
     */
    protected Properties hashOfContents = new Properties();
    protected Product inputProduct;
    protected File workingDir;
    protected String bgImageName;
    protected Color bgColor = Color.white;
    protected String imagePath;
    protected int listDepth = 0;
    protected boolean serveRemotely;
    protected boolean serveFlatFiles = false;   // for backweb (only)
    protected Reporter reporter;

    public AsHTMLIndex(String imageP, Reporter r) {
        this(true, null, imageP, r);
    }

    /**
     * Constructor.
     *
     * @param remote If true, file links are full URLs of the stored files;
     *               otherwise they are paths relative to the index file.
     */
    public AsHTMLIndex(boolean remote, File wdir, String imageP, Reporter r) {
        serveRemotely = remote;
        workingDir = wdir; // unused at present
        reporter = r;
        imagePath = imageP;
        // Makes imagePath empty or slash-terminated so image names can be appended directly. For
        // example, "images" becomes "images/", giving "images/spacer.gif".
        if (imagePath == null) {
            imagePath = "";
        } else {
            if ((imagePath.length() != 0) && !imagePath.endsWith("/")) {
                imagePath = imagePath + "/";
            }
        }
    }

    /**
     * Returns table of contents.  The keys are the product ids, the values
     * are the links written for them.
     */
    public Properties getTableOfContents() {
        return hashOfContents;
    }

    /**
     * Set server remote mode, whether the HTML files are local or remote relative
     * to the CDA application (on client or server).
     */
    public void setServeRemote(boolean remote) {
      serveRemotely = remote;
    }

    public void setFlatFile(boolean isFlatFile) {
      serveFlatFiles = isFlatFile;
    }


    /** Set background image.  Not used with setBackground(SolidColor).
     * <p>If the imagePath is null, the filename does not change.  The caller must then
     * have the absolute path in the filename.
     */
    public void setBackground(String imageName) {
        // With an empty imagePath the name is used as given.
        bgImageName = imagePath + imageName;
    }

    /** Set background color.  Not used with setBackground(background picture).
     *
     */
    public void setBackground(Color c) {
        bgColor = c;
    }

    /**
     * Enters the product into the visitor.
     *
     * @param p  Product to process.
     */
    public void visit(Product p) {
        inputProduct = p;
    }

    /**
     * Writes the results of the visitor to the output stream.
     *
     * @param out The PrintStream to send text to.
     */
    public void writeResults(java.io.PrintStream out) {
        process(out);
    }

    /**   ****************************************************************
     * Begin writing the HTML file itself by producing the preamble, the header,
     * the contents, and the trailer.
     *******************************************************************/
    protected void process(java.io.PrintStream out) {
        // Without a visited product nothing is written, not even an empty page.
        if (inputProduct == null) {   // if we have no input product, do nothing
            return;
        }

        startHtml(out);
        generateHeader(out);
        startBody(out);
        generateBody(out);
        endHtml(out);
    }

    protected void startHtml(java.io.PrintStream out) {
        out.println("<HTML>");
    }

    protected void generateHeader(java.io.PrintStream out) {
        out.println("<HEAD>");
        // The description goes straight into markup, so it is escaped.
        out.println("<TITLE>" + escapeHtml(((Summary) inputProduct).getDescription()) +
                    "</TITLE>");
        out.println("</HEAD>");
    }

    protected void startBody(java.io.PrintStream out) {
        out.print("<BODY");
        // A background image, once set, takes precedence over the color.
        if (bgImageName != null) {
            out.print(" background=\"" + bgImageName + "\"");
        } else {
            // Each channel is written as two lowercase hex digits; the default white gives
            // BGCOLOR=#ffffff.
            out.print(" BGCOLOR=#" + String.format("%02x%02x%02x", bgColor.getRed(),
                      bgColor.getGreen(),
                      bgColor.getBlue()));
        }
        out.println('>');
    }

    protected void generateBody(java.io.PrintStream out) {
        out.println("<P><TABLE BORDER=0 CELLPADDING=1 WIDTH=\"100%\">");
        out.println("<TR>");
        out.println("<TD VALIGN=top width=\"5%\">");
        out.println("<P><IMG SRC=\"" + imagePath +
                    "spacer.gif\" WIDTH=60 HEIGHT=3 ALIGN=bottom>");
        out.println("</TD><TD VALIGN=top width=\"70%\">");
        out.print("<H2><IMG SRC=\"" + imagePath +
                  "world.gif\" WIDTH=34 HEIGHT=34 ALIGN=middle>");

        out.print(escapeHtml(((Identifiable) inputProduct).getId()));
        out.println("</H2>");
        out.println("<P>&nbsp;");

       out.println("</TD><TD width=25%>");
       out.println("<P>");
       out.println("</TD></TR>");
       out.println("<TR>");
       out.println("<TD width=5%><p></TD>");
       out.println("<TD VALIGN=top WIDTH=95%>");
       out.println("<P><TABLE BORDER=0 CELLSPACING=1 CELLPADDING=1 WIDTH=\"98%\">");

       out.println("<TR><TH width=20%><P ALIGN=right>Channel:</TH>");
       String topic = inputProduct.getTopic();
       // An empty topic still gets a cell, so the row keeps two columns.
       if( topic != null && topic.length() > 0  ) {
           out.println("<TD><P ALIGN=left>" + escapeHtml(inputProduct.getTopic()) + "</TD></TR>");
       } else {
           out.println("<TD><P>&nbsp;</TD></TR>");
       }

       out.println("</TABLE>");
       out.println("</TD><TD>");
       out.print("<P><IMG SRC=\"" + imagePath +
                 "clock.gif\" WIDTH=13 HEIGHT=17 ALIGN=middle>");

       out.println( inputProduct.getModificationDate().toGMTString() +
                "</TD></TR>");
       out.println("<TR><TD><P></TD><TD COLSPAN=2><P><FONT COLOR=\"#AF0000\">");
       out.println("<IMG SRC=\"" + imagePath +
                   "blrule.gif\" WIDTH=\"96%\" HEIGHT=6 ALIGN=bottom>");
       out.println("</FONT></TD></TR></TABLE></P>");

       out.println("<P>&nbsp;</P>");
       out.println("<P><TABLE BORDER=0 CELLPADDING=1 WIDTH=600>");
       out.println("<TR><TD WIDTH=60><P>");
       out.println("<IMG SRC=\"" + imagePath +
                   "spacer.gif\" WIDTH=60 HEIGHT=3 ALIGN=bottom></TD>");

       out.println("<TD><TABLE BORDER=0 CELLPADDING=1 WIDTH=540>");
       out.println("<TR><TD><P>");

       // Starts with an empty path stack; parseProduct pushes and pops container ids around each
       // recursion.
       parseProduct(new Vector(),inputProduct, out);
       out.println("</TD></TR></TABLE></TD></TR></TABLE></P>");
    }

    /********************************************************************
     * Writes one product as HTML, recursing into container products as
     * nested lists.  vRelDirNames holds the ids of the enclosing containers.
     *******************************************************************/
    protected void parseProduct(Vector vRelDirNames, Product product,
            java.io.PrintStream out) {
        if (product == null) {
            return;
        }
        Object content = product.getContent();

        if (content instanceof Enumeration) {
            Product root = ((ContainerProduct) product).getRoot();
            if (root == null) {
                Enumeration e = (Enumeration) content;
                // A paragraph break is written only at the top level, since inside a list each
                // entry already starts with <li>.
                if (listDepth == 0) {
                    out.print("<P>");
                }
                out.print("<FONT SIZE=\"+1\">");
                out.print(escapeHtml(((Identifiable) product).getId()));
                out.print("</FONT>");

                String desc = ((Summary) product).getDescription();
                if (desc != null && desc.length() != 0) {
                    out.print("<FONT SIZE=\"-1\"> - ");
                    out.print(escapeHtml(desc));
                    out.print("</FONT>");
                }
                out.println("<br><ul>");
                // listDepth and the id stack are restored after the children, so sibling entries
                // keep the right depth and path.
                listDepth++;
                vRelDirNames.addElement(((Identifiable) product).getId());
                while (e.hasMoreElements()) {
                    out.print("<li>");
                    parseProduct(vRelDirNames, (Product) e.nextElement(), out);
                }
                vRelDirNames.removeElementAt(vRelDirNames.size() - 1);
                out.println("</ul>");
                listDepth--;
                return;
            } else {
                // A container with a root shows only the root, but its id still counts as a
                // directory in the root's path.
                vRelDirNames.addElement(((Identifiable) product).getId());
                parseProduct(vRelDirNames, root, out);
                vRelDirNames.removeElementAt(vRelDirNames.size() - 1);
                return;
            }
        }

        if (content instanceof String) {
            if (listDepth == 0) {
                out.println("<P>");
            }
            out.print(escapeHtml(((Identifiable) product).getId()));

            String desc = ((Summary) product).getDescription();
            if (desc != null && desc.length() != 0) {
                out.print(" - ");
                out.print(escapeHtml(desc));
            }

            String body = (String) content;
            if ((body != null) && (body.length() != 0)) {
                out.print(" - ");
                out.print(escapeHtml(body));
            }
            out.println("<br>");
        } else if (content instanceof URL) {
            URL url = (URL) content;

            if (listDepth == 0) {
                out.println("<P>");
            }
            out.print("<A HREF=\"" + escapeHtml(url.toExternalForm()) + "\">" +
                    escapeHtml(((Identifiable) product).getId()) + "</A>");

            String desc = ((Summary) product).getDescription();
            if (desc != null && desc.length() != 0) {
                out.print(" - ");
                out.print(escapeHtml(desc));
            }
            out.println();

            // Only URL and file entries are recorded. A later product with the same id replaces
            // the earlier link.
            hashOfContents.put(((Identifiable) product).getId(), url.
                    toExternalForm());
        } else if (content instanceof FileRef) {

            FileRef fr = (FileRef) content;
            if (listDepth == 0) {
                out.println("<p>");
            }
            String description = ((Summary) product).getDescription();
            // Falls back to the source name when the description is missing or empty.
            if ((description == null) || (description.length() == 0)) {
                description = "file - " + fr.getSourceName();
            }
            if (serveRemotely) {
                try {
                    String filename = fr.getReferenceAsFullURLString();
                    out.println("<A HREF=\"" + escapeHtml(filename) + "\">" +
                            escapeHtml(((Identifiable) product).getId()) + "</A>" + " - " +
                            escapeHtml(description));
                    hashOfContents.put(((Identifiable) product).getId(),
                            filename);

                } catch (FileNotLocalException e) {
                    // A file that is not local is listed without a link and gets no table of
                    // contents entry.
                    out.println(escapeHtml(((Identifiable) product).getId()) + " - " +
                            escapeHtml(description));
                    reporter.warning("AsHTMLIndex: " +
                            "Non-local file cannot be served remotely: " +
                            fr.toString());
                }
            } else {
                // Build the path relative to the index file, skipping the top-level container
                StringBuffer path = new StringBuffer();

                // In flat mode only the file name is used. This matches AsBWInfopak, which copies
                // all files into one directory.
                if (!serveFlatFiles) {
                    // Starts at 1 so the top-level container is not a directory in the path. For
                    // example, containers Top and Reports with file a.txt give Reports/a.txt, with
                    // each part URL path encoded.
                    for (int i = 1; i < vRelDirNames.size(); i++) {
                        path.append(Codecs.urlPathEncode((String) vRelDirNames.
                                elementAt(i)));
                        path.append('/');
                    }
                }
                path.append(Codecs.urlPathEncode(fr.getFile().getName()));
                String filename = path.toString();

                out.println("<A HREF=\"" + escapeHtml(filename) + "\">" +
                            escapeHtml(((Identifiable) product).getId()) + "</A>" + " - " +
                            escapeHtml(description));

                hashOfContents.put(((Identifiable) product).getId(), filename);
            }
        } else if (content instanceof byte[]) {
            if (listDepth == 0) {
                out.println("<P>");
            }
            out.print(escapeHtml(((Identifiable) product).getId()));
            out.print(" - ");
            out.print(escapeHtml(((Summary) product).getDescription()));
            out.print(" Byte array - ");
            AsPlainText.processByteArray(new PrintWriter(out), (byte[]) content);
            out.println("<br>");

        } else {
            reporter.assert_(false, "Unrecognized content '", content.toString(),
                             "'", null);

        }

    }

    protected void endHtml(java.io.PrintStream out) {
        out.println("</BODY>");
        out.println("</HTML>");
    }

    /**
     * Escapes the five HTML special characters; for example, a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. It is also used for HREF values, so a quote cannot end the attribute. Null
     * gives null, which prints as "null" when concatenated.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
