/*
 * Serves the web pages on which a user reviews the products waiting on an Approve channel and
 * approves, rejects or edits them. A GET with no channel parameter lists the active Approve
 * modules. A GET with a channel checks access and then writes either the list form, where each
 * waiting leaf has radio buttons named by its approveId, or, when an index parameter is present,
 * an edit form for the product with that approveId. A POST resolves the channel and checks access
 * again, then either renames the product named by index or splits the radio values into approve
 * and reject tables that the filter classes apply to the waiting tree. A successful POST answers
 * only with a meta refresh back to the list page of the same channel.
 */
package org.mitre.pam.aggregator.approve;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.interfaces.Nameable;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFilter;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.interfaces.Summary;
import org.mitre.pam.monitor.SrvPAMBase;
import org.mitre.pam.product.view.HashtableProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.AuthContext;
import org.mitre.pam.util.PAMDate;

/** Retrieve Approve products from an Approve Channel to be viewed, edited
    or rejected.

    To view:  Approve.query under the PAM context path.

    @see Approve
    @see SrvPAMBase
    */

public class SrvProductApprove extends SrvPAMBase {

    /**
     * Path used as the action of every form and the target of every link and refresh this servlet
     * writes, so each round trip comes back carrying the channel and, for edits, the index
     * parameter.
     */
    public static String APPROVE_QUERY_BASE = "/PAM/Approve.query";

    /**
     * Per-request holder passed between the helpers: the inherited request, response, realm and
     * authList fields plus the resolved channel. doGet and doPost each build a new one, so no
     * request state is kept on the servlet.
     */
    static class Context extends AuthContext {
        Approve channel;
    }

    /**
     * Filter that records the product whose approveId property equals the wanted id, together with
     * its parent and, when the parent is a HashtableProduct, the key the product is stored under.
     * It returns false only for the matching product.
     */
    class MatchProductId implements ProductFilter {
        String id;
        Product parent = null;
        Product product = null;
        String key = null;
        MatchProductId(String id) {
            this.id = id;
        }
        
        public boolean filter(ContainerProduct parent, Product p) {
            // Products with no approveId can never match and are passed over with true.
            String pid = ((HasProperties)p).getProperty("approveId");
            if (pid == null) {
                return true;
            }
            if (pid.equals(id)) {
                this.parent = parent;
                this.product = p;
                if (parent instanceof HashtableProduct) {
                    this.key = ((HashtableProduct)parent).getKey(p);
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Filter that removes from its parent each leaf product whose approveId is a key of ids, and
     * can log each removal as a rejection with postMessage appended. doApprovesAndRejects uses it
     * twice: with logging to drop rejected products, and without logging to take approved products
     * out of the waiting tree once they have been copied.
     */
    class Disconnecter implements ProductFilter {
        Hashtable ids;
        Reporter reporter;
        boolean logMessage;
        String postMessage = "";

        Disconnecter(Hashtable ids, Reporter reporter, boolean logMessage, String postMessage) {
            this.ids = ids;
            this.reporter = reporter;
            this.logMessage = logMessage;
            if (postMessage != null) {
                this.postMessage = postMessage;
            }
        }

        public boolean filter(ContainerProduct parent, Product p) {
            // Containers, and a product with no parent to remove it from, are never removed here;
            // each apply in doApprovesAndRejects is followed by a prune() of the tree.
            if (p instanceof ContainerProduct || parent == null) {
                return true;
            }
            String pid = (String)((HasProperties)p).getProperty("approveId");
            if (pid == null) {
                return true;
            }
            this.reporter.assert_(pid != null,
                          "SrvProductApprove.KeepOnly pic==null for ",
                          p, null, null);
            // Keys of ids are form field names, which are the approveIds that printNormalProduct
            // used as radio-group names.
            if (pid != null && ids.containsKey(pid)) {
                parent.removeElement(p);
                if (this.logMessage) {
                    log("Reject \"" + ((Identifiable)p).getId() + "\" " + postMessage);
                }
            }
            return true;
        }
    }

    /**
     * Counterpart of Disconnecter: removes each leaf product whose approveId is not a key of ids
     * and logs each leaf it keeps as an approval. doApprovesAndRejects runs it on a clone, so the
     * waiting tree keeps its products while the approved subset is built.
     */
    class KeepOnly implements ProductFilter {
        Hashtable ids;
        Reporter reporter;
        boolean logMessage;
        String postMessage = "";

        KeepOnly(Hashtable ids, Reporter reporter, boolean logMessage, String postMessage) {
            this.ids = ids;
            this.reporter = reporter;
            this.logMessage = logMessage;
            if (postMessage != null) {
                this.postMessage = postMessage;
            }
        }

        public boolean filter(ContainerProduct parent, Product p) {
            if (p instanceof ContainerProduct || parent == null) {
                return true;
            }
            String pid = (String)((HasProperties)p).getProperty("approveId");
            // A leaf without an approveId is reported but not skipped, so it reaches
            // ids.containsKey, and Hashtable.containsKey throws NullPointerException on a null
            // key; every leaf reaching this point must carry the property.
            this.reporter.assert_(pid != null,
                          "SrvProductApprove.KeepOnly pic==null for ",
                          p, null, null);
            if (!ids.containsKey(pid)) {
                parent.removeElement(p);
            } else {
                if (this.logMessage) {
                    log("Approve \"" + ((Identifiable)p).getId() + "\" " + postMessage);
                }
            }
            return true;
        }
    }

    /**
     * Handles page requests. Without a channel parameter it writes the channel list; otherwise it
     * resolves the channel, checks the caller against the channel's credentials, and writes the
     * list form or, when index is given, the edit form for that approveId.
     */
    public void doGet (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        try {
            Thread.sleep(2000);	// fiendish delay
        }
        catch (Exception e) {
        }
        Context context = new Context();  // transmit references
        context.res = res;
        context.req = req;

        res.setContentType("text/html");
        ServletOutputStream out = res.getOutputStream();

		String channelname = req.getParameter("channel");
        if (channelname == null) {
            getApproveChannelList(out);
            return;
        }

        // realm carries the channel name into the access check and into every heading, hidden
        // field and link written later.
        context.realm = channelname;

        Approve channel = getApproveChannel(channelname);
            
        if (channel == null) {
            printErrorMsg(out, "The Approve Channel: "+escapeHtml(channelname)+" was not found.");
            return;
        }

        // Each authUserColonPassword value of the channel is one accepted credential. When
        // verifyAccess returns false, nothing more is written by this method.
        context.authList = channel.getPropertyValues("authUserColonPassword");
        context.channel = channel;

        if (!context.verifyAccess(super.reporter, this, "approve channel " + channelname)) {
            return;
        }

        // index holds an approveId, not a position in the list.
        String tmp = req.getParameter("index");

        res.setHeader("Pragma", "no-cache");	// marginal HTTP/1.0

        if (tmp == null) {
            getListForm(context);
        } else {
            getEditForm(context, tmp);
        }

        out.flush();
    }

    /**
     * Writes at most the first 30 bytes as two-digit lowercase hex separated by spaces; masking
     * with 0xff keeps negative bytes from sign-extending. For example, {-1, 5} prints "ff 05", and
     * a 40-byte array prints 30 pairs followed by " ... [30 of 40]". An empty array prints
     * nothing.
     */
    private static void processByteArray(ServletOutputStream out, byte[] bytes)
        throws IOException {
        int limit = bytes.length;
        if (limit > 30) {
            limit = 30;
        }
        for (int i = 0; i < limit; i++){
            int b = bytes[i];
            if (i != 0) {
                out.print(' ');
            }
            String hexString = Integer.toHexString(b & 0xff);
            if (hexString.length() < 2) {
                out.print('0');
            }
            out.print(hexString);
        }
        if (limit != bytes.length) {
            out.println(" ... ["+limit+" of "+bytes.length+"]");
        }
    }

    private static final String uudecode(String data) {
// a form of base64 decoder, decoding one character at a time.
        StringBuffer result = new StringBuffer(180);
        int src = 0, a, b, c, d;
        int len = data.length();

        while (src + 1 < len) {
            a = (0xff & data.charAt(src++)) - 32;
            b = (0xff & data.charAt(src++)) - 32;
            result.append((char)(a << 2 | b >> 4));

            if (src < len) {
                c = (0xff & data.charAt(src++)) - 32;
                result.append((char)(b << 4 | (c >> 2) & 0x0F));
                if (src < len) {
                    d = (0xff & data.charAt(src++)) - 32;
                    result.append((char)(c << 6 & 0xC0 | d));
                }
            }
        }
        return result.toString();
    }

    /**
     * Writes the full approval page: listTopOfPage opens the form, listBotOfPage adds the product
     * rows, and a single submit button at the end sends every radio choice at once. With no
     * waiting product, only a short status giving the channel's last and next update times is
     * written.
     */
    private void getListForm(Context context)  throws IOException {
        VectorProduct vectprod = context.channel.getWaitingProduct();

        ServletOutputStream out = context.res.getOutputStream();

        if (vectprod == null){
            out.println("Agent <strong>"+context.realm+
                         "</strong> is empty.");
            out.println("<br>It was last updated "+ context.channel.getProperty("lastUpdateTime"));
            out.println("<br>Next scheduled updated is "+ context.channel.getProperty("nextUpdateTime"));
            return;
        }

        listTopOfPage(out, context.realm);

        listBotOfPage(out, vectprod, context.realm);

        out.println("<br><br>");
        out.println("<input type=\"submit\" value=\"Submit!\"></form>");
    	out.println("</body></html>");
    }

    /**
     * Handles both forms. The body is parsed as url-encoded form data, the channel is resolved and
     * access is checked as in doGet, and the presence of the hidden index field decides between an
     * edit submission and an approve/reject submission.
     */
    public void doPost (HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
        Context context = new Context();  // transmit references
        context.res = res;
        context.req = req;

        res.setContentType("text/html");
        ServletOutputStream out = res.getOutputStream();

        Hashtable h;

        try {
            // parsePostData maps each field name to a String array of its values and throws
            // IllegalArgumentException on malformed data, which is turned into an error page here.
            h = (Hashtable) HttpUtils.parsePostData(req.getContentLength(), req.getInputStream());
        } catch (IllegalArgumentException e) {
            printErrorMsg(out, "Bad Post data");
            return;
        }

        String[] cname = (String[])h.get("channel");
        // Only the first value of a repeated field is used, here and for index below.
        if (cname == null || cname[0] == null) {
            printErrorMsg(out, "There was no channel specified");
            return;
        }

        context.realm = cname[0];

        context.channel = getApproveChannel(context.realm);
            
        if (context.channel == null) {
            printErrorMsg(out, "The Approve Channel: "+escapeHtml(context.realm)+" was not found.");
            return;
        }

        context.authList = context.channel.getPropertyValues("authUserColonPassword");
        if (!context.verifyAccess(super.reporter, this, "approve")) {
            return;
        }

        String[] index = (String[])h.get("index");

        if (index != null) {
            doEditProduct(context, h, index[0]);
        } else {
            doApprovesAndRejects(context, h);
        }

    } 

    /**
     * Writes one link per module from getListOfActiveModules(3) that is an Approve, with the id
     * URL-encoded in the query, followed by its update times when they are set. When no Approve
     * module is found, a notice is written instead.
     */
    private void getApproveChannelList(ServletOutputStream out)
        throws IOException {
        Enumeration e = ((ExecToMonitor)exec).getListOfActiveModules(3);
        out.println( "<html><head><title>List of Approve Channels</title>");
        out.println("<body bgcolor=\"white\">");
        out.println("<H1>List of Approve channels:</H1><br><br>");

        int count = 0;
        while (e.hasMoreElements()) {
            Agent c = (Agent) e.nextElement();
            if (c instanceof Approve) {
                String lastUpdate = ((HasProperties)c).getProperty("lastUpdateTime");
                if (lastUpdate == null) {
                    lastUpdate = "";
                }
                String nextUpdate = ((HasProperties)c).getProperty("nextUpdateTime");
                if (nextUpdate == null) {
                    nextUpdate = "";
                }

                out.print("<a href=\"");
                out.print(APPROVE_QUERY_BASE);
                out.print("?channel=");
                out.print(URLEncoder.encode(((Approve)c).getId()));
                out.print("\"><font size=+1>"+((Approve)c).getId()+"</font></a>");
                count++;
                boolean paren = false;

                // paren records whether the bracket is open. For example, with only lastUpdateTime
                // X this gives " ( Last Update: X )"; with both it gives " ( Last Update: X,  Next
                // Update: Y )"; with neither, no bracket is written.
                if (lastUpdate.length() > 0) {
                    out.print(" ( Last Update: "+lastUpdate);
                    paren = true;
                }         
                if (nextUpdate.length() > 0) {
                    if (paren) {
                        out.print(", ");
                    }
                    else {
                        out.print(" ( ");
                    }
                    out.print(" Next Update: "+nextUpdate);
                    paren = true;
                }
                if (paren) {
                    out.print(" )");
                }
                out.println("<br>");
            }
        }
        if (count == 0) {
            out.println("<B>No approver agents are available</B>");
        }
        out.println("</body></html>");
    }
        
    /**
     * Walks the tree under root with a MatchProductId filter and returns the recorded match, which
     * is null when no product carries that approveId.
     */
    private Product findProductWithApproveId(ContainerProduct root, String approveId) {
        MatchProductId matcher = new MatchProductId(approveId);
        ((Product)root).apply(matcher);
        return matcher.product;
    }

    // show a form to edit the id and description of a waiting product
    private void getEditForm(Context context, String index)  throws IOException {

        ServletOutputStream out = context.res.getOutputStream();
        
        // The approveId is looked up in the current waiting tree, so an Edit link from an older
        // list page gets the error page once that product has been approved or rejected.
        VectorProduct original = context.channel.getWaitingProduct();
        if (original == null) {
            printErrorMsg(out, "The channel is empty");
            return;
        }

        Product p = findProductWithApproveId(original, index);
        if (p == null) {
            printErrorMsg(out, "Can't edit, the product doesn't exist "+
                                "<i>[SrvProductApprove.getEditForm approve id="+escapeHtml(index)+"]</i>");
            return;
        }

        // An expiry date in the past makes the form count as already stale, so the current id and
        // description are fetched on each visit.
        out.println("<html><head>");
        out.println("<META HTTP-EQUIV=\"expires\" CONTENT=\"Wed, 11 Feb 1988 01:01:01 GMT\"");
        out.println("<title>Edit Product data</title></head>");
        out.print("<body><h2>Edit Product "+escapeHtml(index)+" of channel ");
        out.print(context.realm+"</h2>");
        out.print("<form method=\"POST\" action=\"");
        out.print(APPROVE_QUERY_BASE);
        out.print("\" ENCTYPE=");
        out.println("\"application/x-www-form-urlencoded\">");
        // The hidden channel and index fields send the edit back to doPost, where the index field
        // selects doEditProduct.
        out.print("<input type=\"hidden\" value=\"");
        out.print(context.realm);
        out.println("\" name=\"channel\">");

        out.print("<input type=\"hidden\" value=\"");
        out.print(escapeHtml(index));
        out.println("\" name=\"index\">");

        out.println("<table border=0>");

        out.println("<tr><td valign=top><font size=+1>ID:</b></font></td><td>");
        out.println("<TEXTAREA NAME=\"id\" ROWS=3 COLS=50 WRAP=VIRTUAL>"+
                     ((Identifiable)p).getId()+"</TEXTAREA>");

        out.println("</td></tr><tr><td valign=top>");

        out.print("<br><font size=+1>Desc: </b></font></td><td>");
        out.print("<TEXTAREA NAME=\"desc\" ROWS=3 COLS=50 WRAP=VIRTUAL>");
        out.print(((Summary)p).getDescription());
        out.println("</TEXTAREA></td></tr></table><br><br>");
        out.println("<input type=\"submit\" value=\"Submit!\"></form></body></html>");
        out.println("</form></body></html>");
        out.flush();
    }

    /**
     * Opens the page and the single POST form that wraps the whole product table. The hidden
     * channel field is how doPost finds the channel again; getListForm closes the form after the
     * table.
     */
    private void listTopOfPage(ServletOutputStream out, String channelname)
	throws IOException {
        out.println("<html>");


        out.println("<head><title>Agent "+channelname+"</title></head>");
        out.println("<body>\n<font size=+1>");
        out.println("Approve, Reject, or Edit products on <b>"+channelname+"</b>.");
	out.println("</font>");
        out.println("Submit button is at bottom.<br><BR>");

        out.print("<form method=\"POST\" action=\"");
        out.print(APPROVE_QUERY_BASE);
        out.print("\" ENCTYPE="); // approve or reject buttons
        out.println("\"application/x-www-form-urlencoded\">");
        out.print("<input type=\"hidden\" value=\"");
        out.print(channelname);
        out.println("\" name=\"channel\">");
    }

    /**
     * Writes a group of table rows for each child of the container and picks how to render the
     * content by the runtime type of getContent(): text, a URL link, file details, a hex dump of
     * bytes, or a nested enumeration passed to listEnumeration. Each leaf group gets Approve and
     * Reject radios and an Edit link keyed by its approveId.
     */
    private void listBotOfPage(ServletOutputStream out,
                               ContainerProduct containerProduct,
                               String chname)
	throws IOException  {
	// The container's content is read as an Enumeration of its child products.
	Enumeration e = (Enumeration)((Product)containerProduct).getContent();
	int count = 0;

	out.println("<table border=0>");

        while (e.hasMoreElements()) {
            Product prod=(Product)e.nextElement();
            Object o = prod.getContent();
            // tag is the approveId; it becomes the radio-group name and the index of the Edit
            // link, tying the submitted form back to this product.
            String tag = (String)((HasProperties)prod).getProperty("approveId");

            if (o instanceof String) {
                printNormalProduct(out, prod, tag);
                out.print((String) o);
                out.println("</td>\n<td>");
                printChangeLink(out, tag, chname);
		
            } else if (o instanceof URL) {
                printNormalProduct(out, prod, tag);
                out.print("<a href=\""+((URL)o).toString()+"\">");
                out.print(((URL)o).toString()+"</a>");
                out.println("</td>\n<td>");
                printChangeLink(out, tag, chname);
		
            } else if (o instanceof FileRef) {
                printNormalProduct(out, prod, tag);
            	out.println("FileRef<br>");
                out.print("<a href=\"");
                // When the file reference cannot be read, the link is written empty, and the rows
                // that follow still render.
                try {
                    out.print(((FileRef)o).getReferenceAsFullURLString());
                    out.println("\">"+((FileRef)o).getFile().getName()+"</a><br>");
                } catch (Exception e1) {
                    out.println("\"></a><br>");
                }
                // Missing file details only drop these three lines; the row is still closed and
                // gets its Edit link.
                try {
                    out.println("MIMEType: "+((FileRef)o).getMIMEType()+"<br>");
                    out.println("Size: "+((FileRef)o).getFile().length()+"<br>");
                    Date d = new PAMDate(((FileRef)o).getFile().lastModified());
                    out.println("Last Modified: "+d.toString()+"<br><br>");
                } catch (Exception e1) {
                    out.println("<br><br>");
                }
                out.println("</td>\n<td>");
                printChangeLink(out, tag, chname);
		
            } else if (o instanceof byte[]) {
                printNormalProduct(out, prod, tag);
                SrvProductApprove.processByteArray(out, (byte[])o);
                out.println("</td>\n<td>");
                printChangeLink(out, tag, chname);
		
	    // note:  must test Enumeration last as many things imply it !!!!
            } else if (o instanceof Enumeration) {
                listEnumeration(out, prod, (Enumeration)o, chname);
            } else {
                // An unknown content type is reported and shown as Error, but the row still gets
                // radios and an Edit link, so it can be approved, rejected or edited.
                reporter.assert_(false, "SrvProductApprove.listBotOfPage unknown content type ",
                             o, null, null);
                printNormalProduct(out, prod, tag);
                out.println("Error");
                out.println("</td>\n<td>");
                printChangeLink(out, tag, chname);
		
            }
            count++;
        }
        out.println("</table>");
    }

    // recurse
    private void listEnumeration(ServletOutputStream out,
                                 Product prod,
                                 Enumeration e,
                                 String chname)
	throws IOException {

        // Looks for a child whose id is "root page" and whose content is a FileRef. When one is
        // found, the whole container is shown as one Web Site row linking to that index file: the
        // container's id and description, with radios and an Edit link keyed by the root page's
        // approveId. Otherwise the container gets header rows and its children are listed by
        // recursing into listBotOfPage.
        boolean website = false;
        
        while (e.hasMoreElements()) {
            Product p = (Product) e.nextElement();
            String tag = (String) ((HasProperties)p).getProperty("approveId");

            if (((Identifiable)p).getId().equals("root page")) {
                Object obj = p.getContent();
                if (obj instanceof FileRef) {
                    printNormalProduct(out, prod, tag);
                    out.println("Web Site<br>\nIndex: ");
                    out.print("<a href=\"");
                    try {
                        out.print(((FileRef)obj).getReferenceAsFullURLString());
                        out.println("\">"+((FileRef)obj).getFile().getName()+"</a><br>");
                    } catch (Exception e1) {
                        out.println("\"></a><br>");
                    }

                    // should add last modified, etc.

                    out.println("<br>");
                    out.println("</td>\n<td>");
                    printChangeLink(out, tag, chname);
                    website = true;
                    // Only the first such root page is used; the remaining children are not
                    // examined.
                    break;
                }
            }
        }

        if (website) {
            return;
        }
        // The nested table is written inside the Content cell that printEnumerationProduct leaves
        // open.
        printEnumerationProduct(out, prod, chname);
        listBotOfPage(out, (ContainerProduct)prod, chname);
    }

    /**
     * Writes the Edit link, which requests the edit form with index set to the approveId and the
     * channel URL-encoded, and then closes the row opened by printNormalProduct.
     */
    private void printChangeLink(ServletOutputStream out,
                                 String tag,
				 String chname)
	throws IOException {
	out.print("<a href=\"");
    	out.print(APPROVE_QUERY_BASE);
	out.print("?index="+tag);
	out.println("&channel="+URLEncoder.encode(chname)+"\">Edit</a><br>"+
		    "<br></td>\n</tr>");
    }

    /**
     * Writes the header rows for a container: its id with an Edit link keyed by the container's
     * approveId, then its description, then an open Content cell spanning two columns for the
     * child table. Containers get no radios, and Disconnecter and KeepOnly pass over containers
     * anyway.
     */
    private void printEnumerationProduct(ServletOutputStream out,
                                         Product prod, String chname)
	throws IOException {
        String tag = (String) ((HasProperties)prod).getProperty("approveId");

	out.println("<tr><td valign=top><B>ID:</B></TD>");
        out.println("<TD valign=top width=50%>");
        out.println(((Identifiable)prod).getId()+"</td>\n<td valign=top>");
        out.print("<a href=\"");
    	out.print(APPROVE_QUERY_BASE);
	out.print("?index=");
	out.print(tag);
	out.println("&channel="+URLEncoder.encode(chname)+
		    "\">Edit</a></td>\n</tr>");
        out.println("<tr><td valign=top><b>Desc:</b></td>");
        out.print("<td valign=top width=50%>"+((Summary)prod).getDescription());
        out.println("</td>\n<td valign=top>");
        out.println("&nbsp;</td>\n</tr>\n<tr>");
        out.println("<td valign=top><b>Content:</b></td>\n<td valign=top colspan=2>");
    }

    /**
     * Opens the rows for a leaf: the id beside an Approve radio and the description beside a
     * Reject radio. Both radios share the name tag, so at most one choice per product is submitted
     * and an untouched product sends nothing. It ends with an open Content cell that the caller
     * fills before printChangeLink closes the row.
     */
    private void printNormalProduct(ServletOutputStream out,
				    Product prod,
				    String tag) throws IOException {
		out.println("<tr><td valign=top><B>ID:</B></TD>");
	    	out.println("<TD valign=top width=50%>");
		out.println(((Identifiable)prod).getId()+"</td>\n<td valign=top>");
        	out.print("<INPUT TYPE=\"radio\" NAME=\""+tag+"\" ");
        	out.println("VALUE=\"approve\">Approve</td>\n</tr>");
		out.println("<tr><td valign=top><b>Desc:</b></td>");
                out.print("<td valign=top width=50%>"+((Summary)prod).getDescription());
                out.println("</td>\n<td valign=top>");
        	out.print("<INPUT TYPE=\"radio\" NAME=\""+tag+"\" ");
        	out.println("VALUE=\"reject\">Reject</td></tr>");
        	out.println("<td valign=top><b>Content:</b></td>\n<td valign=top>");
    }

    /**
     * Applies one submission of the list form to the channel's waiting tree, then refreshes the
     * browser to the updated list.
     */
    private void doApprovesAndRejects(Context context, Hashtable htmlVals)
	throws IOException {

        if (context.channel == null) {
            printErrorMsg(context.res.getOutputStream(), "The Approve Channel: "+context.realm+" was not found.");
            return;
        }

        VectorProduct original = context.channel.getWaitingProduct();

        if (original == null) {
            printErrorMsg(context.res.getOutputStream(), "The channel is empty");
            return;
        }

        // note that approve and reject buttons are submitted from one form
        
        Hashtable approveList = new Hashtable();
        Hashtable rejectList = new Hashtable();

        makeApproveRejectLists(htmlVals, approveList, rejectList);
                               
        // Text appended to each logged decision, e.g. "on ch1, Authorization: u1 [h1]" for channel
        // ch1, user u1 and client host h1.
        String authString = "on "+context.realm+", Authorization: "+context.username+
            " ["+context.req.getRemoteHost()+"]";

        // Each radio group submits a single value, so no approveId lands in both tables.
        if (rejectList.size() > 0) {

            Disconnecter disconnector
               = new Disconnecter(rejectList, super.reporter, true, authString);
            original.apply(disconnector);
            original.prune();
        }
        if (approveList.size() > 0) {
            // The approved subset is built on a deeper clone named after the channel. KeepOnly
            // strips the clone down to the approved leaves, and the pruned clone is passed to
            // setApprovedProduct. Only after that are the same leaves removed from the waiting
            // tree, this time without a second log line.
            VectorProduct approved = (VectorProduct)original.cloneDeeper(context.channel.getId(),
                                              context.channel.getDescription());
            KeepOnly k = new KeepOnly(approveList, super.reporter, true, authString);
            approved.apply(k);
            approved.prune();
            context.channel.setApprovedProduct(approved);

            Disconnecter disconnector
               = new Disconnecter(approveList, super.reporter, false, null);
            original.apply(disconnector);
            original.prune();
        }

        // Nothing else is written: the zero-delay refresh shows the list page again with the
        // decided products gone.
        printRefreshHTML(context);
        context.res.getOutputStream().flush();
    }

    /**
     * Sets a new id and description on the waiting product whose approveId equals index, in place
     * in the waiting tree, and then refreshes to the list page. The id and desc fields are read
     * before any other check, so the form must send both.
     */
    private void doEditProduct(Context context,  Hashtable h,  String index)
	throws IOException {

        ServletOutputStream out = context.res.getOutputStream();

        String id = ((String[])h.get("id"))[0];
        String description = ((String[])h.get("desc"))[0];

        VectorProduct original = context.channel.getWaitingProduct();

        if (original == null) {
            printErrorMsg(out, "The channel is empty");
            return;
        }
        // This check runs after the waiting tree is fetched, so an empty channel is reported
        // before a bad index.
        if (index == null || index.length() == 0) {
            reporter.assert_(false, "SrvProductApprove.doEditProduct bad index", null, null, null);
            printErrorMsg(out, "SrvProductApprove.doEditProduct bad index");
            return;
        }

        Product p = findProductWithApproveId(original, index);

        if (p == null) {
            reporter.assert_(false, "SrvProductApprove.doEditProduct couldnt find product ",
                                      index, null, null);
            printErrorMsg(out, "SrvProductApprove.doEditProduct couldnt find product "+escapeHtml(index));
            return;
        }

        ((Nameable)p).setId(id);
        p.setDescription(description);

        printRefreshHTML(context);
        out.flush();
    }

    /**
     * Walks keys() and elements() of the same unmodified Hashtable side by side; both walk its
     * entries in the same order, so each key lines up with its values. A field whose first value
     * is approve or reject is put into the matching table, keyed and valued by its name. For
     * example, {channel:[ch1], 17:[approve], 18:[reject]} gives approveList {17} and rejectList
     * {18}; values other than those two are ignored.
     */
    private void makeApproveRejectLists(Hashtable htmlVals,
                    Hashtable approveList, Hashtable rejectList) {
        Enumeration keys = htmlVals.keys();
        Enumeration vals = htmlVals.elements();
        
        while (keys.hasMoreElements()) {
            String k = (String)keys.nextElement();
            String[] v = (String[])vals.nextElement();
            
            if (v[0].equals("approve")) {
                approveList.put(k, k);
            } else if (v[0].equals("reject")) {
                rejectList.put(k, k);
            }
        }
    }

    /**
     * Writes only a zero-delay META refresh to the list page of context.realm, with the channel
     * name URL-encoded; doApprovesAndRejects and doEditProduct end with it.
     */
    private void printRefreshHTML(Context context)
	throws IOException {
        ServletOutputStream out = context.res.getOutputStream();
        out.print("<META HTTP-EQUIV=\"REFRESH\" CONTENT=\"0;URL=");
        out.print(APPROVE_QUERY_BASE);
        out.print("?channel="+URLEncoder.encode(context.realm));
        out.print("\">");
    }

    /**
     * Wraps msg in a complete error page; msg is inserted unchanged, so any markup in it is
     * rendered.
     */
    private void printErrorMsg(ServletOutputStream out, String msg)
        throws IOException {
        out.println("<html>");
        out.println("<head><title>Product Approve Servlet Error</title></head>");
        out.println("<body bgcolor=\"#FFFFFF\"><h2>Product Approve Servlet Error:");
        out.println("</h2><blockquote><font color=\"darkred\" size=+1>"+msg);
        out.println("</body></html>");
    }

    /**
     * Replaces the five HTML-special characters with entities; String.valueOf turns a null
     * argument into the text "null" instead of failing. For example, a<b"c becomes a&lt;b&quot;c.
     */
    private static String escapeHtml(String s) {
        String str = String.valueOf(s);
        StringBuffer sb = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Asks the executive for the active source of kind "channel" with this id. Any result that
     * casts to Approve, null included, is returned; a source of another type makes the cast fail,
     * and the method then returns null.
     */
    private Approve getApproveChannel(String channelid) {
        try {
            Approve approve = (Approve)((ExecToMonitor)super.exec).
                getActiveSourceById("channel", channelid);

            return approve;
        }
        catch (ClassCastException e) {
        }
        return null;
    }
}
