package Acme.Serve;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for Acme's test servlet (outside code that no registry serves): answers with what it
 * was asked, the method, the path and the parameters.
 */
public class TestServlet extends HttpServlet
{
    protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        res.setContentType("text/plain");
        ServletOutputStream out = res.getOutputStream();
        out.println(req.getMethod() + " " + req.getServletPath());
        for (Enumeration e = req.getParameterNames(); e.hasMoreElements();)
        {
            String name = (String) e.nextElement();
            out.println(name + "=" + req.getParameter(name));
        }
        out.flush();
    }
}
