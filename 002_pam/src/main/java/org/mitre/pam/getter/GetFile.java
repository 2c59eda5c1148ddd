package org.mitre.pam.getter;

import java.io.File;
import java.util.Enumeration;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.store.FileRef;
import org.mitre.pdif.eventParser.ValueList;

/** Gets one or more files from the local file system.
 * 
 * @ingroup  GetterGroup
 */
public class GetFile extends PIMShell1
{
    /**
     * Name of parameter that determines where source files are set.
     */
    private static final String FILE_LIST = "fileList";

    /**
     * Name of parameter that determines whether to keep source files in
     * directory.
     */
    private static final String KEEP_SOURCE_FILES = "keepSourceFiles";

    /**
     * Create a <code>GetFile</code> module with keepSourceFiles property,
     * setting its default value to true.
     */
    public GetFile()
    {
        super();
        setDescription("Get list of files");

        metaStringInfo(FILE_LIST, "", "List of sources files");
        metaBooleanInfo(
            KEEP_SOURCE_FILES,
            true,
            "If set then source files will not be deleted once they have been scanned");
    }

    /**
     * 
     * @return ContainerProduct or (FileRef) BasicProduct depending on the
     *         number of existing files, or null if there are none.
     */
    public Product doFetch()
    {
        ValueList fileList = getPropertyValues(FILE_LIST);

        // An empty list returns null before any other property is read.
        if (fileList.size() == 0)
        {
            return null;
        }

        boolean keepSourceFiles = getBooleanProperty(KEEP_SOURCE_FILES, true);

        VectorProduct vp =
            new VectorProduct(getId(), getDescription());

        Enumeration e = fileList.elements();
        
        while (e.hasMoreElements())
        {
            // Relative paths resolve against the process working directory.
            File file = new File((String) e.nextElement());

            // Missing files are logged and skipped. exists() is also true for directories, so a
            // listed directory becomes a FileRef as well.
            if (!file.exists())
            {
                log(file+" does not exist");
                continue;
            }

            FileRef f = new FileRef(file, file.lastModified(), file.getName());

            if(keepSourceFiles) {
                f.setKeepFile(true);
            }
            else {
                f.setKeepFile(false);
            }

            // Each product is named after its file. Only in the single-file case below is the
            // description replaced with this module's.
            BasicProduct bp = new BasicProduct(file.getName(), 
                                               "Referenced by "+getId());
            bp.setContent(f);
            vp.addElement(bp);
        }

        if (vp.size() == 0)
        {
            return null;
        }
        else if (vp.size() == 1)
        {
            // A single file is returned bare rather than in a container, so callers must accept
            // either a BasicProduct or a VectorProduct.
            BasicProduct bp = (BasicProduct) vp.elementAt(0);
            bp.setDescription(getDescription());

            return bp;
        }
        else
        {
            return vp;
        }
    }
}
