/*
 * Serves an HTML control panel whose response depends on the request parameters. With no uid it
 * shows the agent table and a shutdown form. With uid it activates a named schedulable agent, asks
 * the executive to checkpoint, or steps through a two-stage shutdown. Each request first passes an
 * access check against QUERY_URL. Each handler opens a page and leaves its body open, and doGet
 * closes it afterwards. Shutdown stage "1" renders a confirmation form that posts stage "2", which
 * starts a daemon thread running run(), so the executive halts about two seconds later.
 */
package org.mitre.pam.monitor;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mitre.pam.aggregator.ChanSchedBase;
import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Schedulable;
import org.mitre.pam.util.AuthContext;
import org.mitre.pam.util.Codecs;

/**
 *  Control panel servlet: lists agents, activates schedulable agents,
 *  and issues checkpoint and shutdown requests to the executive.
 */
public class SrvControl extends SrvPAMBase implements Runnable {

    /**
     * Base path used for the access check, the Back links and the Activate links. Activate links
     * append ?agent=...&uid=1 to it.
     */
    public static String QUERY_URL =  "/PAM/Control.query";

    /**
     * Directory under the support URL root where the stop-button image is looked up.
     */
    public final static String TEMPLATEDIR = "AgentEditServlet";


    /** Button click - same as doGet */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
                     throws ServletException, IOException {

        // The checkpoint and shutdown forms post here, so both methods share one dispatch.
        doGet(req, res);
    }	// doPost()
    

    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

    	AuthContext context = getAuthContext(req, res);
    	// On refused access the method returns before obtaining the output stream, so none of this
    	// page is written.
    	if (!context.verifyAccess(this.reporter, this, QUERY_URL)) return;
    	
        ServletOutputStream out = res.getOutputStream();
        res.setContentType("text/html");

        // Check for proper query parameters
        String  uid = req.getParameter("uid");
        // Without uid the main panel is shown. The links and forms it emits all carry uid=1, so
        // their requests take the other branch.
        if (uid == null) {
        	makeList(out);
        	}
        else {
        	String  id = req.getParameter("agent");
        	// Parameter precedence is a non-empty agent, then ckpt, then shutdown. For example,
        	// uid=1&agent=&ckpt=x checkpoints, because the empty agent is skipped.
        	if (id != null && id.length() > 0) {
        		listAgent(req, res, id);
        		}
			else if (req.getParameter("ckpt") != null) {
				checkpoint(req, res);
				}
        	else {
        		String shutdown = req.getParameter("shutdown");
        		if (shutdown != null) {
        			shutDown(req, res, shutdown);
        			}
        		else {
        			printErrorMessage(out, "Parameter \"uid\" not specified.");
					}
        		}
        	}

        // Every branch leaves the body open, so these closing tags follow whatever it printed,
        // including error pages.
        out.println("</body></html>");
        out.flush();
    } // doGet()

    private void checkpoint(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

		res.setHeader("Pragma", "no-cache");
		ServletOutputStream	out = res.getOutputStream();
		out.println("<html><head><title>Checkpoint iPAM Request");
		out.println("</title></head>");
		out.println("<body bgcolor=\"#FFFFFF\">");
		out.println("<P><B>Checkpoint request issued</B>");
		out.println("<P><A HREF=\"" + QUERY_URL + "\">Back</a>");
		// checkPoint runs on the request thread after the page text is written, so the response is
		// flushed only once it returns.
		this.exec.checkPoint();
	
    } // checkpoint()

	/** Just invoke the shutdown method in a little bit */
    private void shutDown(HttpServletRequest req, HttpServletResponse res, String state)
            throws ServletException, IOException {

		Agent agent = null;
		ServletOutputStream	out = res.getOutputStream();
		res.setHeader("Pragma", "no-cache");

		// Value "2" comes from the confirmation form and "1" from the main panel form. Any other
		// value yields an error page.
		if (state.equals("2")) {
			this.reporter.log("Shutdown requested");
			out.println("<html><head><title>Shutdown iPAM Request");
			out.println("</title></head>");
			out.println("<body bgcolor=\"#FFFFFF\">");
			out.println("<P><B>Shutdown request issued</B>");
			out.println("<P>Shutdown should be completed after several seconds.");
			// The halt runs on a separate thread so this request can still finish and flush its
			// page. Daemon status keeps the thread from holding the JVM open.
			Thread	t = new Thread(this);
			t.setDaemon(true);
			t.start();		// Have executive halt in 2 seconds
			}
		else if (state.equals("1")) {
			out.println("<html><head><title>Confirm Shutdown iPAM Request");
			out.println("</title></head>");
			out.println("<body bgcolor=\"#FFFFFF\">");
			out.println("<table border=1><tr><td><center>");
			// Renders a form whose hidden shutdown value is "2", so submitting it takes the branch
			// above.
			shutDownForm(out, "2");
			out.println("</center></table>");
			}
		else {
			printErrorMessage(out, "invalid command");
			}
    }	// shutDown()
    
    public void run() {
    	try {
    		// An interrupt only shortens the wait, and halt is still called.
    		Thread.sleep(2*1000);	// 2 seconds
    		}
    	catch (InterruptedException ie) {
    		};
    	this.exec.halt();
    	
    	}	// run()

    /** Create part of the form, depending on what we want */
    private void shutDownForm(ServletOutputStream out, String state)
						throws IOException{
		   
		// Null becomes "", which renders the confirmation heading with an empty hidden shutdown
		// value. shutDown then reports that value as an invalid command.
		if (state == null) state = "";
		   
		   
		//this is the path to the image
		StringBuffer buf = new StringBuffer();
		String	hostname = ExecGlobal.getPeerProtocolHostAndPort();
		if (hostname != null && hostname.length() != 0) {
			String	mine = ExecGlobal.getProtocolHostAndPort();
			if (!hostname.equals(mine)) buf.append(hostname);
			}
		buf.append(ExecGlobal.getSupportDirURLRoot());
		buf.append('/');
		buf.append(TEMPLATEDIR);
		buf.append('/');
		buf.append("images/Stop.jpg");
		String imageUrl = buf.toString();
		   
		out.println("<form METHOD=POST>");
		// On the main panel (state "1") a Checkpoint button is added. The form has no action, so
		// it posts back to the current URL, where ckpt takes precedence over shutdown. Clicking
		// the image instead submits shutdown=1 and leads to the confirmation page.
		if (state.equals("1")) {
			out.println("<input type=submit name=ckpt value=\"Checkpoint\">");
		}
		else {
			out.println("<h1>Confirm Shutdown iPAM Request</h1>");
			}
		out.println("<input type=hidden name=uid value=\"1\">");
		out.print("<input type=hidden name=shutdown value=\"");
		out.print(state);
		out.println("\">");
		out.println("<input align=absbottom border=0 type=image src=\"" + imageUrl +"\">");
		out.println("</form>");

    } // shutDownForm()


    private void  listAgent(HttpServletRequest req, HttpServletResponse res, String id)
            throws ServletException, IOException {

		this.reporter.log("id=" + id);
		
		String	feedback = null;
		Agent	agent = null;

		// see if the agent exists
		agent = exec.getActiveAgent(id);
		// A missing agent and a non-schedulable one both set feedback and return early, so past
		// that check agent is a non-null Schedulable.
		if (agent == null) {
			feedback = ("Agent: <b>" + Codecs.HTMLEncode(id) + "</b> doesn't exist.");
		}
		else if (!(agent instanceof Schedulable)) {
			feedback = ("Agent: <b>" + Codecs.HTMLEncode(id) + "</b> is not of a Schedable type");
			agent = null;
			}
		
		ServletOutputStream	out = res.getOutputStream();
		if (feedback != null) {
			printErrorMessage(out, feedback);
			return;
			}
	
		res.setHeader("Pragma", "no-cache");
		out.println("<html>");
		out.print("<head><title>iPAM Agent " + id);
		out.println("</title></head>");
		out.println("<body bgcolor=\"#FFFFFF\">");
		
		((Schedulable)agent).activateASAP();			
		out.println( "<B>Agent " + agent.getId() + " activated</B>" );			
		out.println( "<P><A HREF=\"" + QUERY_URL + "\">Back</a>" );	
		
    }

    private void makeList(ServletOutputStream out)
			throws ServletException, IOException {

		out.println("<html>");
		out.print("<head><title>iPAM Control Panel");
		// The page is named after the executive's own id. A missing, empty or "unnamed" id falls
		// back to the default name.
		String  name = ((HasProperties)exec.getExecAsAgent()).getProperty("id");
		if (name != null && name.length() > 0 && !name.equals("unnamed")) {
			out.print(" on " + name );
			}
		else {
			name = "iPAM";
			}
		
		out.println("</title></head>");
		out.println("<body bgcolor=\"#FFFFFF\">");
		out.println("<h1>" + name + " Control Panel</h1>");
		
		out.println("<table>");
		out.println("<TR><th>Agent<th>Type<th>Edit<th>Activate");
		// Priority 0 lists every module returned for it, while priority 3 is filtered to channel
		// schedulers in listAgents.
		listAgents(out, 0);
		listAgents(out, 3);
		out.println("</table>");

		shutDownForm(out, "1");

		out.println("<hr>");
		
		out.println("<table>");
		out.println("<tr><td>");
		out.println("<a href=\"" + SrvGetExecState.PAM_STATE_QUERY + "\">" +
				SrvGetExecState.PAM_STATE_QUERY  +"</a>");
		out.println("<tr><td>");
		out.println("<a href=\"/PAM/Log.query\">/PAM/Log.query</a>");
		out.println("<tr><td>");
		out.println("<a href=\"/PAM/List.query\">/PAM/List.query</a>");
		out.println("</table>");
			
    }


	/** Show links for all agents of the given priority:
	 * just the name of the agent, its kind, and links to edit and activate it.
	 * For priority 3 only channel schedulers are listed.
     */
	public void listAgents(ServletOutputStream out, int type) throws IOException {
		
		Enumeration	agents = exec.getListOfActiveModules(type);
		while (agents.hasMoreElements()) {
			Agent agent = (Agent)agents.nextElement();

			// For priority 3, anything not a ChanSchedBase is skipped.
			if (type == 3 && !(agent instanceof ChanSchedBase)) {
				continue;
				}
	
			out.println("<TR>");
			out.print("<TD><B>");
			out.print(agent.getId());
			out.println("</B>");

			out.print("<TD>");
			// When mementoKind is absent or empty, the kind falls back to the class description,
			// e.g. "class " plus the class name.
			String kind = ((HasProperties)agent).getStringProperty("mementoKind", "");
			if (kind.length() == 0) kind = agent.getClass().toString();
			out.println(kind);
			
			boolean enabled = agent.isEnabled();

			// The id is URL-encoded once and shared by the Edit and Activate links. uid=1 routes
			// the Activate link into listAgent rather than back to the panel.
			String query =
					"?agent=" + URLEncoder.encode(agent.getId()) +
					"&uid=1";
			out.println("<TD><a href=\"" + SrvAgentEditor.QUERY_BASE + query + "\">Edit</a>");
			// A disabled agent gets a struck-through label instead of an Activate link.
			if (enabled) {
				out.println("<TD><a href=\"" +
						QUERY_URL + query + "\">Activate</a>");
			} else {
				out.println("<TD><STRIKE>Activate</STRIKE>");
			}

		}
	}	// listAgents()

	/**
	 * Writes the error page head and body and logs the message, while doGet supplies the closing
	 * tags. msg goes out as raw HTML, and listAgent encodes the agent id before passing it.
	 */
	protected void  printErrorMessage(ServletOutputStream out, String msg)
                            throws IOException {
    	
    	out.println("<HTML><HEAD>");
        out.println("<title>iPAM Control Error</title></head>");
        out.println("<body bgcolor=\"#FFFFFF\">");
        out.println("<h2>Servlet Error</h2>");
        out.println(msg);
        this.reporter.log(msg);
        return;
    } // printErrorMessage()

} // SrvControl
