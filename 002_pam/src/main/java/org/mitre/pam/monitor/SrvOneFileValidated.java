package org.mitre.pam.monitor;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mitre.pam.util.AuthContext;
import org.mitre.pdif.eventParser.ValueList;

/**
 * Servlet that serves one specific file after validating the user.
 */
public class SrvOneFileValidated extends SrvServeOneFile {

  String realm;
  ValueList accessList;

  
  /**
   * Constructor
   * @param fileToGet handle of file to serve to clients
   */
  public SrvOneFileValidated (File fileToGet, String realm, ValueList accessList) {
    super (fileToGet);
    this.accessList = accessList;
    this.realm = realm;
  }



  // The servlet information
  public String getServletInfo() {
    return "Serve one specific file after validating the user";
  }


  // This method is called by the server to handle a Get request.
  protected void doGet (HttpServletRequest req,
                        HttpServletResponse res)
	throws ServletException, IOException {

    AuthContext context = getAuthContext (req, res);
    // The user must pass the access check before the parent serves the file; on refusal the
    // parent's doGet is never called. The check's text names the file being retrieved.
    if (!context.verifyAccess (reporter, this, "file "+fileToGet.getName()+
                               " retrieved"))
      return;
    
    super.doGet (req, res);

  } // doGet



} // SrvOneFileValidated
