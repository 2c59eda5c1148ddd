package org.mitre.pam.monitor;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * standard servlet to return 400 erorr back to http caller as response
 * to allow a boss to enforce the servlet context security
 * - a catchall after all other valid servlet contexts
 * have been checked out.
 */
public class SrvBadReq extends SrvPAMBase {

   /**
    * filename of error messages to send back
    */
   protected File fileToGet;

   /**
    * number of error to return
    */
   protected int fileGetError;


    public String getServletInfo()
    {
	return "return stock error msg (debugging)";
    }


    /**
     * Replaces SrvPAMBase.service without calling it, so every request method gets a 400.
     * getExec() and the exception reporting in the base class are not run here.
     */
    protected void service( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, IOException
    {
      log( "SrvBadReq detected bad servlet request - " + req.getServletPath() );
      log( " - " + req.getServletPath() );
      log( " - " + req.getRequestURI() );
      // sendError commits the response, so nothing may be written to it after this call.
      res.sendError( HttpServletResponse.SC_BAD_REQUEST );
    }  // end of service()


}  // end of class SrvBadReq
