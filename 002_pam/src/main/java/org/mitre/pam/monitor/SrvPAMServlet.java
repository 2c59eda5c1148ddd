/*
 * Renders an HTML page that lists the executive's active modules in four sections: daemons,
 * inputs, handlers and outputs. Each module links to the agent edit page. doGet checks access
 * first. It then builds the title from the raw query string and the agent's id property. Finally
 * it writes one list per module kind. The query string, uppercased, chooses which sections appear
 * by the ACTIVE_ tokens it contains.
 */
package org.mitre.pam.monitor;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Identifiable;
import org.mitre.pam.util.AuthContext;

/**
 * Servlet that produces a page dump of iPAM's current list of modules.
 */
public class SrvPAMServlet extends SrvPAMBase {

  /**
   * Passed to verifyAccess as the description of the action being checked.
   */
  public static String QUERY_URL = "/PAM/List.query";


  // Escape text so it can be shown inside HTML
  private static String escapeHtml (String text) {
    // Null comes back as null; ampersands are replaced first so the entities added afterwards are
    // not escaped a second time.
    if (text == null)
      return null;
    return text.replace ("&", "&amp;").replace ("<", "&lt;")
               .replace (">", "&gt;").replace ("\"", "&quot;");
  }


  // This method is called by the server to handle a Get request.
  // the HTML response consists of lists of the active modules
  public void doGet (HttpServletRequest req,
                     HttpServletResponse res)
	throws ServletException, IOException {


    AuthContext context = getAuthContext (req, res);
    // When access is refused this method writes nothing itself.
    if (!context.verifyAccess (reporter, this, QUERY_URL))
      return;    

    ServletOutputStream out = res.getOutputStream();
    res.setContentType("text/html");
    out.println("<html>");
    out.print("<head><title>iPAM Agent List");
    // only handle one uppercase token as a list
    String qString = req.getQueryString();
    if (qString != null) {
      if (qString.length () > 0) {
        out.print(": ");
        out.print(escapeHtml (qString));
        // The title shows the escaped text in its original case, while the matching below uses
        // this uppercased copy, so "active_pims" still selects ACTIVE_PIMS.
        qString = qString.toUpperCase();
      }
      
      // A query with no ACTIVE_ token, including an empty one, counts as no selection; for example
      // "?foo" gives inputs, handlers and outputs but never daemons.
      if (qString.indexOf ("ACTIVE_") == -1)
        qString = null;
    }
    // The id is read from the executive's agent properties and added to the title only when it is
    // non-empty.
    String id =
      ((HasProperties)(((ExecCallbacks)exec).getExecAsAgent())).getProperty("id");
    if (id != null && id.length() > 0) {
      out.print (" on "+id);
    }
    out.println("</title></head>");
    out.println("<body bgcolor=\"#FFFFFF\">");

    // daemons are only listed when asked for explicitly
    if (qString != null && qString.indexOf ("ACTIVE_DAEMONS") != -1) {
      out.println ("<H2>Daemons</H2>");
      Enumeration e =
          ((ExecToMonitor)exec).getListOfActiveModules(0);
      out.println ("<ul type=disc>");
      while (e.hasMoreElements()) {
        Identifiable daemon = (Identifiable) e.nextElement();
        // The id is URL-encoded for the link's query part and paired with a fixed uid of 1.
        String query =
          "?agent=" + URLEncoder.encode(daemon.getId())
          + "&uid=1";
        out.println("<li><a href=\"/PAM/AgentEdit.query" + query + "\">" +
                    daemon.getId() + "</a>");
      }
    out.println ("</ul>");
    }

    // With "ACTIVE_PIMS,ACTIVE_DIMS" only the inputs and outputs sections are written; with no
    // selection all three non-daemon sections appear.
    if (qString == null || qString.indexOf ("ACTIVE_PIMS") != -1) {
      out.println ("<H2>Inputs</H2>");
      Enumeration e = ((ExecToMonitor)exec).getListOfActiveModules(2);
      out.println ("<ul type=disc>");
      while (e.hasMoreElements()) {
        Identifiable pim = (Identifiable) e.nextElement();
        String query =
          "?agent=" + URLEncoder.encode(pim.getId())
          + "&uid=1";
        out.println("<li><a href=\"/PAM/AgentEdit.query" + query + "\">" +
                    pim.getId() + "</a>");
    }
    out.println ("</ul>");
    }

    if (qString == null || qString.indexOf ("ACTIVE_JUGGLER") != -1) {
      out.println ("<H2>Handlers</H2>");
      Enumeration e = ((ExecToMonitor)exec).getListOfActiveModules(3);
      out.println ("<ul type=disc>");
      while (e.hasMoreElements()) {
        Identifiable juggler = (Identifiable) e.nextElement();
        String query =
          "?agent=" + URLEncoder.encode(juggler.getId())
          + "&uid=1";
        out.println("<li><a href=\"/PAM/AgentEdit.query" + query + "\">" +
                    juggler.getId() + "</a>");
      }
    out.println ("</ul>");
    }

    if (qString == null || qString.indexOf ("ACTIVE_DIMS") != -1) {
      out.println ("<H2>Outputs</H2>");
      Enumeration e = ((ExecToMonitor)exec).getListOfActiveModules(1);
      out.println ("<ul type=disc>");
      while (e.hasMoreElements()) {
        Identifiable dim = (Identifiable) e.nextElement();
        String query =
          "?agent=" + URLEncoder.encode(dim.getId())
          + "&uid=1";
        out.println("<li><a href=\"/PAM/AgentEdit.query" + query + "\">" +
                    dim.getId() + "</a>");
      }
    out.println ("</ul>");
    }

    out.println("</body></html>");

  } // doGet



} // SrvPAMServlet
