/*
 * Builds a fixed, nested test product through the executive's product factory. The root vector
 * product holds a string product, a URL product, a nested vector of URL products, a file-backed
 * product, and a container of three HTML files, one of which is its root element. makeFile writes
 * each file into the working directory, and every FileRef here takes its keep flag from the
 * setKeepFlag property. Four of the children are also stored in protected fields, so subclasses
 * can adjust them after calling doFetch.
 */
package org.mitre.pam.getter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFactory;
import org.mitre.pam.store.FileRef;
import org.mitre.pam.util.PAMDate;

public class TestPIMComplex extends PIMShell1
{
    /**
     * bp1 to bp4 hold, from the latest doFetch, the string product, the first URL product, the
     * first URL inside the nested vector, and the foo file product. Each keeps its earlier value
     * if its step is skipped.
     */
    protected Product bp1;
    protected Product bp2;
    protected Product bp3;
    protected Product bp4;
    private static String DEBUG_KEYWORD = "TestPIMComplex";
    // Property names
    private static String KEEP = "setKeepFlag";



    public TestPIMComplex() {
        setDescription("Create a canned complex product (for testing)");
        setProperty(KEEP, "true");
        setProperty("meta_gui_group", "Test Source");
        metaBooleanInfo(KEEP, true, "Keep files when no longer referenced");
    }

    public Product doFetch() {
        try {
            // A fixed three-second pause comes before anything is built. An exception during the
            // pause is swallowed.
            Thread.sleep(3000L);
        } catch (Exception ex){}


        // Defaults to true, so files are kept when no longer referenced unless the property is set
        // otherwise.
        boolean keep = getBooleanProperty(KEEP, true);

        ProductFactory fab = exec.getProductFactory();

        //
        // 1) The root product is a vector product
        //
        ContainerProduct prod = fab.makeVectorProduct(name + " Output", "Test data from \"" + name + "\" using multiple products");

        //
        // 2) Add a String product to the vector product
        //
        Product bp = fab.makeProduct("String Product #1",
                                          "This is the first element",
                                          "This first element uses a String object as its content.");
        bp1 = bp;
        prod.addElement(bp);

        //
        // 3) Add a URL product to the vector product
        //
        try {
            // A malformed URL jumps to the catch below, so neither bp2 nor this element is set.
            bp = fab.makeProduct("URL Product #1",
                                      "Sam Rivers's home page",
                                      new URL("http://home.example/"));
            bp2 = bp;
            prod.addElement(bp);
        }
        catch (MalformedURLException mue) { reportException(mue); }

        //
        // 4) Add a vector product to the vector product
        //
        try {
            // The nested vector is added to the root only after all four URL children are added. A
            // malformed URL in any of them leaves the whole nested vector out of the root.
            ContainerProduct vp = fab.makeVectorProduct("Vector Product #1",
                                          "Sam's Favorite URLs");

            bp = fab.makeProduct("Cup O' Joe Java Shop",
                                      "Cool Site for Java Developers",
                                      new URL("http://www.cupojoe.com/"));
            bp3 = bp;
            vp.addElement(bp);

            bp = fab.makeProduct("Black Coffee",
                                      "Java Apps, resources and Source Code",
                                      new URL("http://www.km-cd.com/black_coffee/"));
            vp.addElement(bp);

            bp = fab.makeProduct("JARS",
                                      "Java Review Service",
                                      new URL("http://www.jars.com/"));
            vp.addElement(bp);

            bp = fab.makeProduct("Languages for Java VM",
                                      "The machine can run more than Java",
                                      new URL("http://languages.example/vmlanguages.html"));
            vp.addElement(bp);

            prod.addElement(vp);

        }
        catch (MalformedURLException mue) { reportException(mue); }

        //
        // 5) Add a FileRef product to the vector product
        //
        File fooFile = makeFile(FileRef.getNewFileId("foo"), "This is a test of the ...");
        FileRef f;
        // makeFile returns null if the file cannot be opened, in which case this element is left
        // out. The file name comes from FileRef.getNewFileId with the prefix "foo".
        if (fooFile != null) {
            // The FileRef records the file's last-modified time and absolute path, both read right
            // after the file is written.
            f = new FileRef(fooFile, fooFile.lastModified(), fooFile.getAbsolutePath());
            f.setKeepFile(keep);
            bp = fab.makeProduct("FileRef object #1",
                                      "A link to the file foo",
                                      f);
            bp4 = bp;
            prod.addElement(bp);
        }

        //
        // 6) Add a container product with a root element to the vector product, using FileRef objects for content
        //
        ContainerProduct hi = fab.makeVectorProduct("Hash Index Product #1",
                                      "Collection of FileRefs");

        // These names are fixed, so each fetch rewrites abc.html, def.html and ghi.html in the
        // working directory. abc.html, which links to the other two, goes in as the container's
        // root element; the other two are added as ordinary elements.
        File file = makeFile("abc.html",
            "<html><body><ul><li><a href=\"def.html\">def.html</a>"
            + "<li><a href=\"ghi.html\">ghi.html</a></ul></body></html>");
        f = new FileRef(file, file.lastModified(), file.getAbsolutePath());
        f.setKeepFile(keep);
        bp = fab.makeProduct("FileRef object #2",
                                  "abc.html",
                                  f);
        hi.addRootElement(bp);

        file = makeFile("def.html",
            "<html><body>This is file def.html...</body></html>");
        f = new FileRef(file, file.lastModified(), file.getAbsolutePath());
        f.setKeepFile(keep);
        bp = fab.makeProduct("FileRef object #3",
                                  "def.html",
                                  f);
        hi.addElement(bp);

        // ghi.html embeds the time it was created, so its content differs on each fetch.
        file = makeFile("ghi.html",
            "<html><body>This is file ghi.html... created on " + new PAMDate() + "</body></html>");
        f = new FileRef(file, file.lastModified(), file.getAbsolutePath());
        f.setKeepFile(keep);
        bp = fab.makeProduct("FileRef object #4",
                                  "ghi.html",
                                  f);
        hi.addElement(bp);

        prod.addElement(hi);

        return prod;
    }

    /**
     * Writes contents plus a line separator to filename inside the working directory, replacing
     * any existing file. If the stream cannot be opened, it reports through reporter.assert_ with
     * a false condition and returns null.
     */
    protected File makeFile(String filename, String contents) {
        File file = new File(getWorkingDir(), filename);
        PrintStream out = null;
        try {
            // The stream flushes automatically; the close below flushes again and releases the
            // file.
            out = new PrintStream(new FileOutputStream(file), true);
        } catch (IOException ioe) {
            reporter.assert_(false, "Unable to create the output file '", file.getAbsolutePath(), "'", null);
	    return null;
        }
        out.println(contents);
        out.close();
        return file;
    }
}
