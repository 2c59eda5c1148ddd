/*
 * Extends the complex test product by writing an extra originalIndex.html page into the working
 * directory. That page is added as a root element of the returned container, next to everything
 * the parent builds.
 */
package org.mitre.pam.getter;

import java.io.File;

import org.mitre.pam.interfaces.ContainerProduct;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.ProductFactory;
import org.mitre.pam.store.FileRef;

public class TestPIMIndexed extends TestPIMComplex
{
    private static String DEBUG_KEYWORD = "TestPIMIndexed";

    public TestPIMIndexed() {
        setDescription("Create complex product with index html page (for testing)");
        setProperty("meta_gui_group", "Test Source");
    }

    public Product doFetch() {
            ProductFactory fab = exec.getProductFactory();

            // The cast to ContainerProduct below relies on the parent returning its root vector
            // product.
            Product theProduct = super.doFetch();
            File file = makeFile("originalIndex.html",
            "<html><body>This is an index to two of the html files. <br>"
            + "<A HREF=\"abc.html\">abc.html</a>"
            + "<A HREF=\"def.html\">def.html</a>"
            + "<br>However, there are more files in the complete product.</html></body>");
            // Unlike the parent's FileRefs, this one records only the file name, not the absolute
            // path, and its keep flag is not set from the property.
            Product bp = fab.makeProduct("The index page",
                                                   "contains html",
                                                   new FileRef(file, file.lastModified(), file.getName()));
            ((ContainerProduct)theProduct).addRootElement(bp);
            return theProduct;
    }
}
