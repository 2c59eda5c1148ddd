package org.mitre.pam.monitor;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.util.AuthContext;

/**
 * Servlet that produces a page dump of iPAM's current state.
 */
public class SrvGetExecState extends SrvPAMBase {

    public static String PAM_STATE_QUERY = "/PAM/State.query";
    public static String PAM_STATE_POST = "/PAM/State.post";


    // The servlet information
    public String getServletInfo() {
        return "Return iPAM state as PDIF";
    }


    // Escape text so it can be shown inside HTML
    private static String escapeHtml (String text) {
        if (text == null)
            return null;
        // Ampersands are replaced first, so the entities added by the later replacements are not
        // escaped again; "<" becomes "&lt;", not "&amp;lt;". Null comes back as null.
        return text.replace ("&", "&amp;").replace ("<", "&lt;")
                   .replace (">", "&gt;").replace ("\"", "&quot;");
    }


    // This method is called by the server to handle a Get request.
    // The HTML response holds the current state and a form to change it
    protected void doGet (HttpServletRequest req,
                          HttpServletResponse res)
	throws ServletException, IOException {

        // Access is checked before any status, header or body is written; on refusal this method
        // sends nothing more.
        AuthContext context = getAuthContext (req, res);
        if (!context.verifyAccess (reporter, this, "get exec state"))
            return;

        // See if one configuration has been requested
        String specificConfiguration = req.getParameter ("configuration");

        // See if the response should be restricted to non-redundant contents
        String noRedundant = req.getParameter ("noRedundant");

        // See if we happen to be asking about ourselves, in which case
        // the default is to return everything
        if (specificConfiguration != null) {
            // Asking for the configuration named in this agent's bertAdministratorName property
            // counts as asking for everything, so no configurationName qualifier is added. An
            // empty property never matches.
            HasProperties agent = (HasProperties) ((ExecCallbacks)exec).getExecAsAgent ();
            String administrator = agent.getStringProperty ("bertAdministratorName", "");
            if (administrator.length() != 0 && administrator.equals (specificConfiguration))
                specificConfiguration = null;
        }

        // Set up the HTML and related standard headers.
        // Print out a dump of the current state of iPAM.
        res.setStatus (HttpServletResponse.SC_OK);
        res.setContentType("text/html");
        ServletOutputStream out = res.getOutputStream();
        out.println ("<HTML><HEAD>");
        out.println ("<TITLE>iPAM State</TITLE>");
        out.println ("</HEAD><BODY>");
        out.println ("<H1>Current iPAM State</H1>");
        out.println ("<P><PRE>");

        // Build the qualifier table if necessary
        Hashtable qualifiers = new Hashtable ();
        if (specificConfiguration != null)
            qualifiers.put ("configurationName", specificConfiguration);
        // Only the presence of noRedundant matters; any value, even an empty one, turns on
        // noRedundancyWithParent.
        if (noRedundant != null)
            qualifiers.put ("noRedundancyWithParent", "true");

        // Print the dump and clean up
        PrintWriter writer = new PrintWriter (out);
        ((ExecToMonitor)exec).getPAMState (writer, qualifiers);
        writer.flush ();
        out.println ("</PRE>");

        // The form posts back to PAM_STATE_POST, which doPost handles.
        out.print ("<FORM action=\"");
        out.print (PAM_STATE_POST);
        out.println ("\" method=\"POST\">");
        // The textarea name must stay "changeText", since doPost reads the change under that
        // parameter name.
        out.println ("<P><TEXTAREA NAME=\"changeText\" ROWS=7 COLS=80>"+
                     "(pdif (node\n\n))</TEXTAREA></P>");
        out.println ("<P><INPUT TYPE=\"submit\" NAME=\"submitChange\" VALUE="+
                     "\"Submit Change\"></P>");
        out.println ("</FORM>");

        out.println ("</BODY></HTML>");
        out.flush ();
    } // doGet


    
    // This method is called by the server to handle a Post request
    protected void doPost (HttpServletRequest req,
			   HttpServletResponse res)
    	throws ServletException, IOException {

        AuthContext context = getAuthContext (req, res);
        if (!context.verifyAccess (reporter, this, "change configuration"))
            return;

        // write out the status
        res.setStatus (HttpServletResponse.SC_OK);
        res.setContentType("text/html");
        ServletOutputStream out = res.getOutputStream();
        out.println ("<HTML><HEAD>");
        out.println ("<TITLE>iPAM State</TITLE>");
        out.println ("</HEAD><BODY>");
        out.println ("<H1>Change requested</H1>");
        out.println ("<P><PRE>");

        // pass the changes to the exec
        String feedback = null;
        String changeText = req.getParameter ("changeText");
        // escapeHtml passes null through, so a missing parameter prints "Change - null".
        out.println ("Change - "+escapeHtml (changeText));
        // A missing changeText is reported back without calling the exec.
        if (changeText == null)
            feedback = "null change text";
        else
            feedback = exec.modifyFromPDIFString (changeText);
        // A null result from modifyFromPDIFString means the change was accepted; any other string
        // is shown as the reason.
        if (feedback == null)
            out.println ("Change accepted");
        else
            out.println (feedback);

        out.print ("</PRE>");
        out.println ("</BODY></HTML>");
        out.flush ();
    } // doPost

} // SrvGetExecState
