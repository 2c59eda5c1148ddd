/*
 * Serves an edit page for one running agent and applies the edits posted back from it. doGet picks
 * a template by the agent's kind and fills it through SimpleSSI with the agent's visible
 * properties plus page variables. The property list leaves out prefixed names and any name listed
 * in the ignore file. doPost reads the form, drops schedule fields that do not fit the chosen
 * schedule type, then writes each remaining field back to the agent. Both handlers stop at the
 * access check or at the first missing parameter, and report the problem as a small HTML error
 * page.
 */
package org.mitre.pam.monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.Schedulable;
import org.mitre.pam.interfaces.ScheduleAttributes;
import org.mitre.pam.monitor.ssi.SimpleSSI;
import org.mitre.pam.util.AuthContext;
import org.mitre.pam.util.Codecs;
import org.mitre.pdif.eventParser.ValueList;

/**
 * SrvAgentEditor shows the properties of an active agent in an editable
 * template page and applies the changes posted back from that page.
 *
 */
public class SrvAgentEditor extends SrvPAMBase {
  public final static String QUERY_BASE = "/PAM/AgentEdit.query";
  private final static String TEMPLATEDIR = "AgentEditServlet";
  private final static String IGNOREPROPSFILE = "ignoreproperties.txt";
  private final static String DEFAULTTEMPLATE = "default.shtml";
  private final static String FILEEXTENSION = ".shtml";
  private final static String DEBUG_KEY = "AgentEditor";

  /**
   * Access is checked before the output stream is opened, so a refused request writes no page body
   * here.
   */
  protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // security check.
    AuthContext context = getAuthContext(req, res);
    if (context.verifyAccess(reporter, this, "get agent parameters") == false) {
      return;
    }

    ServletOutputStream out = res.getOutputStream();
    res.setContentType("text/html");
    res.setHeader("Pragma", "no-cache");

    String agent = req.getParameter("agent");
    if (agent == null) {
      printErrorMessage(out, "Parameter \"agent\" not specified.");
      return;
    }

    String uid = req.getParameter("uid");
    if (uid == null) {
      printErrorMessage(out, "Parameter \"uid\" not specified.");
      return;
    }

    Agent activeAgent = exec.getActiveAgent(agent);
    if (activeAgent == null) {
      printErrorMessage(out, "Agent: <b>" + Codecs.HTMLEncode(agent) + "</b> doesn't exist.<br>");
      return;
    }

    // A kind of "ftp" looks for "ftp.shtml" in the template support directory, and falls back to
    // default.shtml only when that file is absent.
    String fname = activeAgent.getKind() + FILEEXTENSION;
    File dir = ExecGlobal.getSupportDir(TEMPLATEDIR);
    File templatefile = new File(dir, fname);
    if (!templatefile.exists()) {
        // no file with that type supported, try for the default template.
        templatefile = new File(dir, DEFAULTTEMPLATE);
        if (!templatefile.exists()) {
            printErrorMessage(out, "The default template file doesn't exist.");
            return;
        }
    }

    Properties substitutionVar = new Properties();
    Properties substitutionFile = new Properties();

    Hashtable ignores = getIgnores();

    Enumeration e = activeAgent.getProperties();
    while (e.hasMoreElements()) {
        String prop = (String) e.nextElement();

        // Prefixed properties and names from the ignore file never reach the template, so they
        // cannot be edited from this page.
        if (prop.startsWith("bert_")) continue;
        if (prop.startsWith("meta_")) continue;
        if (prop.startsWith("cache.")) continue;
        if (ignores.containsKey(prop)) continue;
        

        ValueList vl = activeAgent.getPropertyValues(prop);
        // Only ">" is escaped, so a value such as "a>b" is shown as "a&gt;b" while the rest of the
        // text is left as is.
        String value = replaceString(vl.toString(), ">", "&gt;");

        substitutionVar.put(prop, value);
    }

    // The schedule type is offered only when the agent implements Schedulable.
    if (substitutionVar.containsKey("schedule") && (activeAgent instanceof Schedulable) == false) {
        // Kludge to remove schedule attr if it is not a schedulable agent.
        substitutionVar.remove("schedule");
    }

    // The clone is taken before the page variables below are added, and the schedule attribute
    // names are removed from it, so allProps holds only the agent's own non-schedule properties.
    // Removing from the clone leaves substitutionVar unchanged.
    Properties allProps = (Properties)substitutionVar.clone();
    removeScheduleProperties(allProps);

    String reqUri = req.getRequestURI().toString();
    String supportDirUri = ExecGlobal.getSupportDirURLRoot();
    // AGENT is inserted without HTML encoding, while UID is encoded.
    substitutionVar.put("AGENT", agent);
    substitutionVar.put("UID", Codecs.HTMLEncode(uid));
    substitutionVar.put("TIMECODE", new Date().toString());
    substitutionVar.put("POST_ACTION", QUERY_BASE);
    substitutionVar.put("URL", reqUri);
    substitutionVar.put("PAGE_DIR", supportDirUri+"/"+TEMPLATEDIR+"/");
    substitutionVar.put("REFRESH", buildRefresh(reqUri));
    substitutionVar.put("SUPPORT_DIR", supportDirUri);    

    // include the executive id in the edit page
    Agent execagent  = exec.getExecAsAgent(); // this has the executive information.
    // Falls back to "<unknown>" when the executive has no id property.
    substitutionVar.put("EXECID", execagent.getStringProperty("id","<unknown>"));

    try {
      SimpleSSI parser = new SimpleSSI(
                      new FileInputStream(templatefile),
                      substitutionVar,
                      substitutionFile,
                      allProps,
                      new PrintStream(out)
                     );
      // Output is written straight to the response stream as the template is processed, so a
      // ParseException leaves a partial page that is still flushed below.
      parser.doSubstitutions();
    }
    catch (org.mitre.pam.monitor.ssi.ParseException e1) {
      // the template could not be parsed; send what was written so far.
    }
    out.flush();
  }

  /**
   * Removes every name in ScheduleAttributes.attributeList from the given table; names that are
   * not present are skipped.
   */
  protected void removeScheduleProperties(Hashtable props) {
    for (int i = 0; i < ScheduleAttributes.attributeList.length; i++) {
      props.remove(ScheduleAttributes.attributeList[i]);
    }
  }

  /**
   * Form values arrive as String[], so the first element is used; a plain String is also accepted,
   * and any other type leaves the table untouched. For "daily", dayOfWeek and period are removed
   * while hourOfDay and minuteOfHour stay. For "periodic", only period is kept. Any other
   * non-empty type removes all four.
   */
  protected void normalizeSchedProps(Hashtable props) {
    Object value = props.get("schedule");
    if (value == null) return;

    String schedtype;
    if (value instanceof String) {
        schedtype = (String)value;
    } else
    if (value instanceof String[]) {
        String values[] = (String[])value;
        schedtype = values[0];
    } else {
        return;
    }

    if (schedtype == null || schedtype.length() == 0) return;

    boolean isHourly = false;
    boolean isDaily = false;
    boolean isWeekly = false;

    if (schedtype.equals("weekly")) {
      isWeekly = true;
    } else
    if (schedtype.equals("daily")) {
      isDaily = true;
    } else
    if (schedtype.equals("hourly")) {
      isHourly = true;
    }

    if (isWeekly == false) {
      props.remove("dayOfWeek");
    }

    if (schedtype.equals("periodic") == false) {
      props.remove("period");
    }

    if (isWeekly == false && isDaily == false) {
      props.remove("hourOfDay");
    }

    if (isWeekly == false && isDaily == false && isHourly == false) {
      props.remove("minuteOfHour");
    }
  }

  /**
   * Each non-empty line of the ignore file becomes a key, with the line stored as its own value. A
   * missing or unreadable file is reported, and the lines read so far are returned, so every
   * property is then shown. The reader is closed in every case.
   */
  protected Hashtable getIgnores() {
    Hashtable result = new Hashtable();
    File dir = ExecGlobal.getSupportDir(TEMPLATEDIR);
    File f = new File (dir, IGNOREPROPSFILE);
    BufferedReader br = null;
    
    try {
        br = new BufferedReader(new FileReader(f));

        String line;
        while ((line = br.readLine()) != null) {
          if (line.length() == 0) continue;
          result.put(line, line);
        }
        return result;
    }
    catch (FileNotFoundException fnfe) {
        reporter.warning("Support file \""+f+"\" not found");
        reporter.reportException(fnfe);
    } catch (IOException e) {
        reporter.reportException(e);
    }
    finally {
        if (br != null) {
            try { br.close(); } catch (IOException e) {};
        }
    }
    return result;
  }

  protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // security check.
    AuthContext context = getAuthContext(req, res);
    if (context.verifyAccess(reporter, this, "set agent parameters") == false) {
      return;
    }

    ServletOutputStream out = res.getOutputStream();
    res.setContentType("text/html");

    Hashtable h;
    try {
        // parsePostData maps each field name to a String[] of all its values, which is why only
        // element 0 is read below.
        h = HttpUtils.parsePostData(req.getContentLength(), req.getInputStream());
    }
    catch (IllegalArgumentException e) {
      printErrorMessage(out, "Unable to parse query parameters.");
      return;
    }

    String agent, uid, timecode;
    String values[] = (String []) h.get("agent");
    agent = values == null ? null : values[0];

    values = (String []) h.get("uid");
    uid = values == null ? null : values[0];

    values = (String []) h.get("timecode");
    timecode = values == null ? null : values[0];

    if (agent == null) {
      printErrorMessage(out, "agent not specified.");
      return;
    }

    if (uid == null) {
      printErrorMessage(out, "uid not specified.");
      return;
    }

    // The timecode must be present, but it is not otherwise used in this method.
    if (timecode == null) {
      printErrorMessage(out, "timecode not specified.");
      return;
    }

    Agent activeAgent = exec.getActiveAgent(agent);
    if (activeAgent == null) {
      printErrorMessage(out,"Agent: <b>" + Codecs.HTMLEncode(agent) + "</b> doesn't exist.");
      return;
    }

    // Done before the loop so that fields which do not fit the chosen schedule type are never
    // written to the agent.
    normalizeSchedProps(h);

    Enumeration e = h.keys();
    while (e.hasMoreElements()) {
        String prop = (String) e.nextElement();
        if (prop.equals("agent")) continue;
        if (prop.equals("uid")) continue;
        if (prop.equals("timecode")) continue;
        values = (String [])h.get(prop);

        // Only the first value of each field is parsed. One element is stored as a plain string,
        // none as an empty string, and two or more as a ValueList.
        Vector vector = ValueList.parseValues(values[0]);
        if (vector.size() == 1) {
            String val = (String)vector.elementAt(0);
            activeAgent.setProperty(prop, val);
            reporter.debugMsg(prop, "->", val, null, DEBUG_KEY);
        } else
        if (vector.size() == 0) {
            activeAgent.setProperty(prop, "");
            reporter.debugMsg(prop, "-> <null>", null, null, DEBUG_KEY);
        } else {
            ValueList vl = new ValueList(vector);
            activeAgent.setPropertyValues(prop, vl);
            reporter.debugMsg(prop, "==>", vl, null, DEBUG_KEY);
        }
    }

    out.println("Your changes have successfully been made.<br><br>");
    out.println("<a href=\""+SrvPAMServlet.QUERY_URL+"\">Back</a>");
    out.flush();
  }


  /**
   * Writes a complete minimal HTML page around msg and flushes it. Callers return right after, so
   * nothing else follows the page.
   */
  protected void printErrorMessage(ServletOutputStream out, String msg) throws IOException {
    out.println("<html>");
    out.println("<head><title>Agent Edit Error</title></head>");
    out.println("<body bgcolor=\"#FFFFFF\">");
    out.println("<h2>Servlet Error</h2>");
    out.println(msg);
    out.println("</body></html>");
    out.flush();
  }

  /**
   * For example, s="a>b>" with ">" replaced by "&gt;": "a" and "&gt;" are appended, the next match
   * at index 3 adds "b" and "&gt;", and the search then returns -1. Because lastpos 4 equals the
   * length, no tail is added, giving "a&gt;b&gt;". When there is no match, s itself is returned.
   */
  public static String replaceString(String s, String oldStr, String newStr) {
    int ind = s.indexOf(oldStr);

    if (ind == -1) return s;

    int lastpos = 0;
    StringBuffer buf = new StringBuffer(s.length());

    do {
        if (ind - lastpos > 0) {
            buf.append(s.substring(lastpos, ind));
        }
        buf.append(newStr);
        lastpos = ind + oldStr.length();

        ind = s.indexOf(oldStr, lastpos);

    } while (ind >= lastpos);

    if (lastpos < s.length()) {
        buf.append(s.substring(lastpos));
    }
        
    return buf.toString();
  }

  /**
   * A URI such as "/x/PAM/AgentEdit.query" is cut to "/PAM/AgentEdit.query", so the link starts at
   * the query base; a URI without it is used whole.
   */
  private String buildRefresh(String url) {
    if (url == null) {
        url = QUERY_BASE;
    } else {
        int ind = url.indexOf(QUERY_BASE);
        if (ind != -1) {
            url = url.substring(ind);
        }
    }

    return "<a href=\""+url+"\">Refresh</a>";
  }

}
