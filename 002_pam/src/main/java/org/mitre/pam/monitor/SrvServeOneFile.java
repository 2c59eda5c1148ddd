package org.mitre.pam.monitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that serves one specific file.
 */
public class SrvServeOneFile extends SrvPAMBase {

    File fileToGet;

    
    /**
     * Constructor
     * @param fileToGet handle of file to serve to clients
     */
    public SrvServeOneFile (File fileToGet) {
      // A null file or a directory is logged and leaves fileToGet null, so doGet answers 404
      // instead of serving anything.
      if (fileToGet == null) {
        log ("can't serve null file");
        return;
      }
      else if (fileToGet.isDirectory()) {
         log ("can't serve directory file:"+fileToGet.getPath());
         return;
      }
      this.fileToGet = fileToGet;
    } // constructor

    
    
    // The servlet information
    public String getServletInfo () {
      return "servlet to serve one specific file";
    }


    // This method is called by the server to handle a Get request.
    protected void doGet (HttpServletRequest req,
                          HttpServletResponse res)
        throws ServletException, IOException {

      if (fileToGet == null) {
        res.setStatus (HttpServletResponse.SC_NOT_FOUND);
        return;
      }

      doGetFile (req, res, false, fileToGet);
      
    } // doGet



    /**
     * When headOnly is true, only the headers are sent; doGet always passes false.
     */
    private void doGetFile (HttpServletRequest req,
                            HttpServletResponse res,
                            boolean headOnly,
                            File file)
      throws IOException {
        
      // This logs the servlet's own file, which is the same file doGet passes in.
      log ("getting "+fileToGet.getName());
  
      // An unreadable file gets 403 with none of the file headers.
      if (!file.canRead ()) 
        res.sendError (HttpServletResponse.SC_FORBIDDEN);
      else {
        res.setStatus (HttpServletResponse.SC_OK);
        // set the mime type, using the servlet context so we get mime
        // types specified elsewhere too
        res.setContentType (getServletContext().getMimeType (file.getName()));
        res.setContentLength ((int) file.length ());   
        res.setDateHeader ("Last-Modified", file.lastModified ());
        OutputStream out = res.getOutputStream ();
        if (!headOnly) {
          InputStream in = new FileInputStream (file);
          try {
            copyStream (in, out);
          } finally {
            in.close ();
          }
        }
      }
    } // doGetFile



    private void copyStream (InputStream in, OutputStream out)
      throws IOException {
      // The file is copied in 4096-byte chunks until read returns -1; zero-length reads write
      // nothing.
      byte buf[] = new byte [4096];
      int len;
      while ((len = in.read (buf)) != -1)
        if (len > 0)
          out.write (buf, 0, len);
    } // copyStream



} // SrvServeOneFile
