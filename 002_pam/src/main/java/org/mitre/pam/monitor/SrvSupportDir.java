package org.mitre.pam.monitor;

import org.mitre.pam.executive.ExecGlobal;

/**
 * Servlet that serves a directory.
 */
public class SrvSupportDir extends SrvDir {


    // The servlet information
    public String getServletInfo() {
      return "serve iPAM fixed files and directories";
    } // getServletInfo


    
    // Fall back to the support directory when no root has been set
    protected void getExec () {
      // The parent's getExec runs first, so a root it already set is kept. Only when
      // relativeLocalRoot is still null are the support directory and its URL root used, and both
      // are set together.
      super.getExec ();
      if (relativeLocalRoot == null) {
        relativeLocalRoot = ExecGlobal.getSupportDir ();
        logicalURLRoot = ExecGlobal.getSupportDirURLRoot ();
      }
    } // getExec

} // SrvSupportDir
