package org.mitre.pam.monitor;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.Reporter;
import org.mitre.pam.util.AuthContext;

public abstract class SrvPAMBase extends HttpServlet {
   
   /**
    * The exec we are running off of
    */
   protected ExecToController exec;

   protected Reporter reporter;
   
   //
   // EXCEPTION HANDLING
   //
   
   
   /**
    * the servlet equivalent of service.
    * allows better exception handling.
    */
   protected void service( HttpServletRequest req, HttpServletResponse resp ) 
         throws ServletException, IOException {
      // Makes sure exec and reporter are set before any handler runs or reportException is called.
      getExec();  // forces initialization if necessary
      try {
         super.service( req, resp );
      } catch ( ServletException se ) {
         reportException( se );
         // Each exception is reported and then rethrown, so the container still handles it. Errors
         // are neither caught nor reported here.
         throw se;
      } catch ( IOException ioe ) {
         reportException( ioe );
         throw ioe;
      } catch ( RuntimeException ex ) {
         reportException( ex );
         throw ex;
      }
   }
   

   /**
    * Passes the message (prefixed with the servlet's simple name and a tab) into the servlet log
    */
   public void log( String msg ) {
      // The name and message are separated by a tab, e.g. "SrvBadReq\t<msg>".
      getServletContext().log( getServletName() + "\t" + msg );
   }
   

   /**
    * simple name of this class
    */
   private String servletName;
   /**
    * Computed once and cached. For example, "org.mitre.pam.monitor.SrvBadReq" becomes "SrvBadReq";
    * a name with no dot is kept whole.
    */
   public String getServletName() {
      if ( servletName != null )
         return servletName;
      servletName = getClass().getName();
      int pos = servletName.lastIndexOf(".");
      if ( pos > 0 )
         servletName = servletName.substring( pos + 1 );
      return servletName;
   }
   

   //
   // INIT METHOD
   //

   /**
    * Initialize the servlet and attach it to the exec.
    */
   public void init( ServletConfig config ) throws ServletException {
      super.init( config );
      getExec();
   }
   
   //
   // EXEC ACCESS
   //
   
   
   /**
    * Looks up the exec and creates a reporter if not done yet
    */
   protected void getExec() {
      if ( exec == null ) {
         exec = ExecGlobal.getExec();
         // The reporter is labelled with the simple class name, so its messages identify this
         // servlet.
         reporter = exec.makeReporter( getServletName() );
      }
   }


   //
   // MISC
   //
   
   
   /**
    * Defaults to the current time.
    *
    * @param req the current HttpServletRequest
    * @return the current timestamp
    */
   protected long getLastModified( HttpServletRequest req ) {
      // Always returns now, so an If-Modified-Since date is always older. HttpServlet therefore
      // never answers 304 and always runs doGet.
      return System.currentTimeMillis();
   }
   
   
   /**
    * Gets an authentication context for the specified request and response.
    * Looks up the trusted users for this exec 
    *
    * @param req the HttpServletRequest
    * @param res the HttpServletResponse
    * @return the authentication context
    */
   protected AuthContext getAuthContext( HttpServletRequest req, HttpServletResponse res ) {
      // keep the request and response
      AuthContext context = new AuthContext();
      context.res = res;
      context.req = req;

      // get the list of authorized users
      context.authList = exec.getExecAsAgent().getPropertyValues( "pamAccess" );
      context.realm = "exec";
      return context;
   }
   

   /**
    * Passes the exception on to the reporter.
    *
    * @param e the exception
    */
   public void reportException( Throwable e) {
      reporter.reportException( e );
   }
   
   
   /**
    * Passes the assertion on to the reporter.
    */
   public void assert_( boolean cond, String msg1, String msg2, String msg3, String msg4 ) {
      reporter.assert_( cond, msg1, msg2, msg3, msg4 );
   }
   
   
}  // end of class SrvPAMBase
