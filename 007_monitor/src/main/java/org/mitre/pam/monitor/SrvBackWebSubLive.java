package org.mitre.pam.monitor;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Answers a BackWeb subscription form post with an IAD
* registration message that subscribes the user to the
* requested CDA/PAM BackWeb channels.
*
*/
public class SrvBackWebSubLive
    extends HttpServlet
{
    /**
    * Useful URL if someone enters this servlet with a browser
    */
    public static final String infoPageURL     = "/PAM/BackWeb";

    /**
    * URL to indicate to BackWeb where to send subscription messages
    */
    public static final String postURL         = "/PAM/BackWeb/sub.post";

    /**
    * URL to a human readable description of available PAM/BackWeb channels.
    */
    public static final String subscribeInfoURL = "/PAM/BackWeb/index.html";


//-----------------------------------------------------------------------------
//-------------------Begin Overridden HttpServlet Methods----------------------
//-----------------------------------------------------------------------------
	
	/**
	* Description of this Servlet
	*/
	public String getServletInfo() 
	{
		return "Subscribe to CDA/PAM BackWeb channels";
	}
	
	/**
	* Handle a real-time BackWeb (IAD) Subscription request
	* from the user.  The message consists of a list of request
	* topics and various other settings pertaining to the
	* BackWeb server.  The settings are echoed back in an IAD
	* registration message, and each requested topic is listed
	* as a subscribed channel.
	*/
	protected void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException 
	{
		// Just return the same registration message to reflect settings:
            String[] topicsRequested = req.getParameterValues("channel");
		String backWebHost     = req.getParameter("bwHost");
		String backWebTCPPort  = req.getParameter("bwTCPPort");
		String backWebUDPPort  = req.getParameter("bwUDPPort");
		String exposure        = req.getParameter("bwExposure");

		// Issue a new registration-message back to the BackWeb server:
		res.setContentType("application/x-iad");
		ServletOutputStream out = res.getOutputStream();
		// Content type and status must be set before the first write commits the response.
		res.setStatus(HttpServletResponse.SC_OK);
		out.println("[message-type]");
		out.println("message_type=\"registration\"");
		out.println("[channel]");
		// A missing form parameter is printed as the text null, because print turns a null string
		// into "null"; the same holds for the host and ports below.
		out.print("name=\""); out.print(exposure); out.println("\"");
		out.println("description=\"MITRE GBS/PAM Channels\"");
		out.print("host_name=\""); out.print(backWebHost); out.println("\"");
		out.print("port_number=\""); out.print("370"); out.println("\"");
		out.print("http_port=\""); out.print(backWebTCPPort); out.println("\"");
		out.print("polite_port=\""); out.print(backWebUDPPort); out.println("\"");
		out.print("web_page=\"");
            // The page has no scheme, e.g. host example:8080 gives
            // "example:8080/PAM/BackWeb/index.html".
            String page = new StringBuffer(String.valueOf(req.getServerName())).append(":").append(req.getServerPort()).append(subscribeInfoURL).toString();
		out.print(page);
		out.println("\"");

		// Add each topic to the outbound channel message:
		out.println("[user]");
		// getParameterValues returns null when no channel was posted; the [user] section is then
		// left empty.
		if (topicsRequested != null)
		{
			for (int i=0; i < topicsRequested.length; i++)
			{
				// Build up the 'subscription' for this topic:
				out.print(topicsRequested[i]);
				// Topic "news" yields the line news=SD,"subscribed"; a topic sent twice is listed
				// twice.
				out.println("=SD,\"subscribed\"");
			}
		}
	}
	
	/**
	* Return a 'more current' last modified
	* timestamp.  Consequently, refreshes work in
	* web-browser.
	*/
	protected long getLastModified(HttpServletRequest req) 
	{
		// The value is always the current time, so an If-Modified-Since header never matches and a
		// browser refresh is always served again.
		return System.currentTimeMillis();
	}

}
