package org.mitre.pam.monitor;

import Acme.Fmt;
import Acme.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mitre.pam.util.Codecs;

/**
 *  SrvDir is an abstract class that will send queried directories back
 *  to the web using MIME types based on the file name. There are a
 *  number of operations performed once the file is known.
 */
public abstract class SrvDir extends SrvPAMBase {
  // filesystem directory
  protected File relativeLocalRoot;

  // local web directory
  protected String logicalURLRoot;

  protected File fileToGet;
  protected int fileGetError;

  public abstract String getServletInfo();

  protected void service(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException {
    // reset the per-request state
    fileToGet = null;
    fileGetError = 0;
    super.service(req, res);
  }

  protected boolean resolvePath(HttpServletRequest req) {
    getExec();

    // path already resolved for this request
    if (fileToGet != null) {
      return true;
    }

    String path = req.getServletPath();
    int rootIndex = path.indexOf(logicalURLRoot);
    if (rootIndex < 0) {
      fileGetError = HttpServletResponse.SC_BAD_REQUEST;
      return false;
    }
    path = path.substring(rootIndex + logicalURLRoot.length());
    if (path == null || path.length() == 0 || path.charAt(0) != '/') {
      fileGetError = HttpServletResponse.SC_BAD_REQUEST;
      return false;
    }

    if (path.indexOf("/../") != -1 ||
      path.endsWith("/..")) {
      // refuse to follow ..
      fileGetError = HttpServletResponse.SC_FORBIDDEN;
      return false;
    }

    if (path.equals("/")) {
      // no file specified, use the root directory.
      fileToGet = relativeLocalRoot;
      return true;
    }

    if (path.charAt(0) == '/') {
      path = path.substring(1); // remove /
    }

    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }

    // convert to platform specific name
    String filename = path.replace('/', File.separatorChar);

    fileToGet = new File(relativeLocalRoot, filename);
    if (fileToGet.exists() == false) {
      log(getClass().getName() + " cant find - "+ filename);
      fileGetError = HttpServletResponse.SC_NOT_FOUND;
      return false;
    }

    return true;
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse res)
  throws ServletException, IOException {
    if (resolvePath(req) == false) {
      // send the error recorded by resolvePath.
      res.sendError(fileGetError);
      return;
    }

    if (fileToGet.isDirectory()) {
      doGetDirectory(req, res, false, fileToGet);
    } else {
      doGetFile(req, res, false, fileToGet);
    }
  }

  private void doGetFile(HttpServletRequest req, HttpServletResponse res, boolean headOnly,
                  File file)
  throws IOException {
    if (file.canRead() == false) {
      res.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }

    res.setStatus(HttpServletResponse.SC_OK);
    res.setContentType(getServletContext().getMimeType(file.getName()));
    res.setContentLength((int) file.length());
    res.setDateHeader("Last-modified", file.lastModified());

    OutputStream out = res.getOutputStream();
    if (headOnly == false) {
      InputStream in = new FileInputStream(file);
      copyStream(in, out);
      in.close();
    }
  }


  private void copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[4*1024]; // 4K buffer
    int len;
    while ((len = in.read(buf)) != -1) {
      if (len > 0) out.write(buf, 0, len);
    }
  }

  private void doGetDirectory(HttpServletRequest req, HttpServletResponse res, boolean headOnly,
                      File file)
  throws IOException {
    String pathStr = req.getRequestURI();
    int doubleSlash = pathStr.indexOf("//");
    int pathStart = pathStr.indexOf('/', doubleSlash);

    if (pathStart >= 0) {
      // strip off http:// host:port part of request.
      pathStr = pathStr.substring(pathStart);
    }

    if (file.canRead() == false) {
      res.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }

    res.setStatus(HttpServletResponse.SC_OK);
    res.setContentType("text/html");
    OutputStream out = res.getOutputStream();

    if (headOnly == false) {
      PrintStream writer = new PrintStream(out);
      writer.println("<HTML><HEAD>");
      writer.println("<TITLE>Index of " + Codecs.HTMLEncode(pathStr) + "</TITLE>");
      writer.println("</HEAD><BODY BGCOLOR=\"#a0c0a0\">");
      writer.println("<H2>Index of " + Codecs.HTMLEncode(pathStr) + "</H2>");
      writer.println("<PRE>");
      writer.println("mode     bytes  last-changed  name");
      writer.println("<HR>");
      String[] names = file.list();
      Utils.sortStrings(names);
      for (int i = 0; i < names.length; i++) {
        File aFile = new File(file.getAbsolutePath() + File.separatorChar +names[i]);
        String aFileType =
          aFile.isDirectory() ? "d" :
          aFile.isFile() ? "-" :
          "?";

        String aFileRead = aFile.canRead() ? "r" : "-";
        String aFileWrite = aFile.canWrite() ? "w" : "-";
        String aFileExe = "-";
        String aFileSize = Fmt.fmt(aFile.length(), 8);
        String aFileDate = Utils.lsDateStr(new Date(aFile.lastModified()));

        String aFileDirsuf =  aFile.isDirectory() ? "/" : "";

        String aFileSuf =
          aFile.isDirectory() ? "/" :
          "";

        String qualifiedFileName = names[i];
        writer.println(aFileType + aFileRead + aFileWrite + aFileExe + "  " +
        aFileSize + "  " + aFileDate + "  " + "<A HREF=\"" + Codecs.urlPathEncode(qualifiedFileName) + aFileDirsuf + "\">" +
        Codecs.HTMLEncode(names[i]) + aFileSuf + "</A>");
      }

      writer.println("</PRE>");
      writer.println("<HR>");
      writer.println("</BODY></HTML>");
      writer.flush();
    }
  }
}
