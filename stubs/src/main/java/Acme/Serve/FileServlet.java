package Acme.Serve;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for Acme's file servlet (outside code that no registry serves): serves the files under
 * relativeLocalRoot for the request paths under alias.
 */
public class FileServlet extends HttpServlet
{
    public File relativeLocalRoot;
    public String alias = "";

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        String path = req.getServletPath();
        if (path.startsWith(alias)) path = path.substring(alias.length());
        File file = new File(relativeLocalRoot, path);
        // A directory without index.html gets 404 in this stub, unlike Acme's FileServlet, which
        // answers with a listing of the directory.
        if (file.isDirectory()) file = new File(file, "index.html");
        if (path.indexOf("..") >= 0 || !file.isFile())
        {
            res.sendError(404, "Not Found");
            return;
        }
        String type = getServletContext().getMimeType(file.getName());
        res.setContentType(type != null ? type : "application/octet-stream");
        res.setContentLength((int) file.length());
        OutputStream out = res.getOutputStream();
        try (InputStream in = new FileInputStream(file))
        {
            in.transferTo(out);
        }
        out.flush();
    }
}
