package Acme.Serve;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for Acme's sample servlet (outside code that no registry serves): a fixed page that
 * shows the server answers.
 */
public class SampleServlet extends HttpServlet
{
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        res.setContentType("text/html");
        ServletOutputStream out = res.getOutputStream();
        out.println("<HTML><HEAD><TITLE>Sample Servlet</TITLE></HEAD><BODY><H2>Sample Servlet</H2></BODY></HTML>");
        out.flush();
    }
}
