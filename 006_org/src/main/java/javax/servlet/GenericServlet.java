/*
 * Keeps the ServletConfig passed to init and answers the config and context queries by forwarding
 * to it, leaving service to subclasses. Until init has run the field is null, so every forwarding
 * method and log throw NullPointerException.
 */
package javax.servlet;

import java.io.IOException;
import java.util.Enumeration;

public abstract class GenericServlet implements Servlet, ServletConfig
{
    
    private ServletConfig config;

    protected GenericServlet()
    {
        super();
    }

    public ServletContext getServletContext() 
    { 
    	return config.getServletContext();
    }


    public String getInitParameter(String name) 
    { 
    	return config.getInitParameter(name);
    }
        
    
    public Enumeration getInitParameterNames() 
    { 
    	return config.getInitParameterNames();
    }

    public void log(String msg) 
    {     	
        // A subclass MyServlet in no package logs "MyServlet: init".
        getServletContext().log(getClass().getName() + ": " + msg);
    }
    
        
    public String getServletInfo() 
    { 
    	return null;
    }


    public void init(ServletConfig config) throws ServletException
    {
        // Stored before logging, since log reaches the context through it.
        this.config = config;
        log("init");
    }

    public ServletConfig getServletConfig()
    { 
    	return config;
    }

    public String getServletName()
    {
        return config.getServletName();
    }
    

    public abstract void service(ServletRequest req, 
                                 ServletResponse res) 
        throws ServletException, IOException;


    public void destroy() 
    {
        log("destroy");
    }
}
