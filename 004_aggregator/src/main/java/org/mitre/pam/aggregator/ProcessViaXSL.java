package org.mitre.pam.aggregator;

import com.kav.xsl.XSLProcessor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.productVisitor.AsXML;
import org.mitre.pam.store.FileRef;
import org.mitre.pdif.eventParser.ValueList;

/**
 * Performs an XML formatted translation by applying an XSL Stylesheet
 * to a given XML Formatted product.
 * </p><h3>Properties:</h3>
 * <ul>
 * <li> <i>XSLFile</i> - String Name of the .xsl file to forward the input
 *                       products through.  Default is productToTable.xsl
 *                       in the viaXMLorXSL support directory.  If this file
 *                       does not exist a null value will be returned.</li>
 * <li> <i>productAttributesToExclude</i> : List of Strings - This list 
 *                      represents a set of attributes that should be excluded
 *                      from being represented by XML data. The default list 
 *                      contains three items.
 *                      (lifeTimeLong, description, mementoUid)</li>
 * <li> <i>postProcessHTMLFile</i> : boolean - If true the output file will
 *                                 be parsed and '%leftOpenBracket' tags will
 *                                 be converted to '<' and '%rightCloseBracket'
 *                                 tags will be converted to '>'.
 *                                 (default == true)</li>
 * <li> <i>targetXSLOutputName</i> : String - The name to use for the output
 *                                 file.  If there is no named property on the
 *                                 input product as well as no property on this
 *                                 module the default name 'noname.html' will
 *                                 be used.
 *                                 (default == noname.html)</li>
 * </ul>
 *
 * @see NoSchedBase
 * @see org.mitre.pam.productVisitor.AsXML
 */
public class ProcessViaXSL extends NoSchedBase
{


    public static final String SUPPORT_SUB_DIR = "viaXMLorXSL";
    /**
     * This is the default location for the XSLT stylesheet.
     */
    protected static final String DEFAULT_XSL_FILE =
        new StringBuffer("0supportDir").append(File.separator)
        .append(SUPPORT_SUB_DIR).append(File.separator)
        .append("productToTable.xsl").toString();
    /**
     * Property which represents the name of the stylesheet to look for.
     */
    protected static final String XSL_FILE = "XSLFile";
    /**
     * This property denotes whether or not a post-processor should be used
     * to perform simple tag replacement on the output from the XSL
     * translation.
     */
    protected static final String POST_PROCESS = "postProcessHTMLFile";
    /**
     * This is the default value that the POST_PROCESS tag will have.
     */
    protected static final boolean DEFAULT_POST_PROCESS = true;
    /**
     * This string is replaced by the '<' character while post-processing.
     */
    protected static final String LEFT_BRACKET = "%leftOpenBracket";
    /**
     * This string is replaced by the '>' character while post-processing.
     */
    protected static final String RIGHT_BRACKET = "%rightCloseBracket";
    /**
     * This is the tag to look for in the input products' list of
     * properties to see if there is a target file name for the output.
     */
    protected static final String TARGET_XSL_OUTPUT_NAME = 
        "targetXSLOutputName";
    /**
     * If there is no named property on the input product as well as
     * no property on this module then this is the default output value.
     */
    protected static final String DEFAULT_TARGET_XSL_OUTPUT_NAME =
        "noname.html";


    /**
     * Constructor.
     * </p><p>
     * Initializes property settings.
     */
    public ProcessViaXSL()
    {
        String defaultXslFile =
            new StringBuffer(ExecGlobal.getSupportDir(SUPPORT_SUB_DIR)
                             .getAbsolutePath()).append(File.separator)
               .append("productToTable.xsl").toString();
        setProperty( XSL_FILE, defaultXslFile );
        // This shares the property name and default list with ForwardAsXMLFile, so both modules
        // exclude the same attributes unless configured otherwise.
        ValueList vl = new ValueList(ForwardAsXMLFile.DEFAULT_EXCLUSION_LIST);
        setPropertyValues(ForwardAsXMLFile.EXCLUSION_LIST, vl);	 
        setProperty(POST_PROCESS, DEFAULT_POST_PROCESS);
        setProperty(TARGET_XSL_OUTPUT_NAME, DEFAULT_TARGET_XSL_OUTPUT_NAME);
        metaStringInfo(XSL_FILE, defaultXslFile,
                       "The XSL stylesheet to use when converting from XML to HTML.");
        metaMultiStringInfo(ForwardAsXMLFile.EXCLUSION_LIST, vl,
                            "A list of product properties to ignore.");
        metaBooleanInfo(POST_PROCESS, DEFAULT_POST_PROCESS, 
                        "If true the resultant file will be parsed.");
        metaStringInfo(TARGET_XSL_OUTPUT_NAME, DEFAULT_TARGET_XSL_OUTPUT_NAME,
                       "The output file name.");
    }

    /**
     * Wrapper around myBuildProduct() which handles exceptions.
     */
    protected Product buildProduct(Product jinputProduct)
    {
        // Any exception, including runtime ones from the XSL processor, is reported and turned
        // into a null product.
        try {
            return myBuildProduct(jinputProduct);
        }
        catch (Exception  e) {
            reporter.reportException(e);
            return null;
        }
    }

    /**
     * This method performs the work of this module.  If the input
     * product is not already an XML file, a temporary XML formatted
     * file is first created from it.
     * </p><p>
     * Then it applies the requested XSL stylesheet (XSL_FILE)
     * to it and returns a product referring to the output file.
     */
    protected Product myBuildProduct(Product jinputProduct)
    {
        String XSLFileName = 
            getStringProperty(XSL_FILE, DEFAULT_XSL_FILE);
        File XSLFile = new File(XSLFileName);
        // This is checked before any temp file exists, so a missing stylesheet leaves nothing to
        // clean up.
        if ( !XSLFile.exists() ) 
        {
            warning("XSLFile does not exist, returning null");
            return null;
        }  
        File XMLFile = null;
        Object content = jinputProduct.getContent();
        if ( content instanceof FileRef ) 
        {
            String MIMEType = ((FileRef)content).getMIMEType();
            // Files marked text/xml are used as they are. Other files are sniffed by their first
            // line.
            if ( MIMEType.equals("text/xml") )
                XMLFile = ((FileRef)content).getFile();
            else
                try
                {
                    // have to read the file to see if it is xml
                    BufferedReader in = new BufferedReader( new FileReader(
                        ((FileRef)content).getFile()));
                    String line = in.readLine();
                    // Only the first line is examined. A line like <?xml version="1.0"?> passes; a
                    // file without such a declaration there is converted to a temp XML file from
                    // the product instead.
                    if ( line != null && line.indexOf("<?xml version") != -1 )
                        XMLFile = ((FileRef)content).getFile();
                    in.close();
                }
                catch (IOException ioe)
                {
                    reportException(ioe);
                    return null;
                }
        }
        // This marks only files created by this method, so an input XML file is never deleted.
        boolean deleteTempFile = false;
        Product product=null;
        try
        {
            // This is reached for non-FileRef content and for files that failed the first-line
            // test.
            if ( XMLFile == null ) // need to create a temp xml file
            {
                XMLFile = createXMLFile(jinputProduct);
                deleteTempFile = true;
            }
            // find out where the result product should be written to:
			// if the product has a property with this name we use it,
			// if not, then the property on this module, and finally
			// the default name.
            String targetFileName = 
                ((HasProperties)jinputProduct).getStringProperty(
                    TARGET_XSL_OUTPUT_NAME, null);
            // Empty strings count as missing. The product's property is tried first, then this
            // module's, then noname.html.
            if ( targetFileName == null || targetFileName.length() == 0 )
                targetFileName = getStringProperty(TARGET_XSL_OUTPUT_NAME, null);
            if ( targetFileName == null || targetFileName.length() == 0 )
                targetFileName = DEFAULT_TARGET_XSL_OUTPUT_NAME;
            // The name may contain path parts. For example, "sub/out.html" stays in the working
            // directory, while "../out.html" fails the check below.
            File outputFile = new File(getWorkingDir(), targetFileName);
            // The check runs before the stylesheet is applied, so a rejected name writes no
            // output. A temp XML file is still removed by finally.
            if ( !isInsideDir(getWorkingDir(), outputFile) )
            {
                warning("targetXSLOutputName is outside the working directory, returning null");
                return null;
            }
            // An existing file with the same name is overwritten. With the default name, each run
            // replaces the previous noname.html.
            applyXSLStylesheet(XMLFile, XSLFile, outputFile);
            boolean replaceTags = getBooleanProperty(POST_PROCESS,
                                                     DEFAULT_POST_PROCESS);
            // Tags are replaced in place under the same name, so the FileRef below points at the
            // post-processed file.
            if (replaceTags)
                replaceTags(outputFile);
            // now build the product
            product = new BasicProduct(getId(), getDescription());
            // and add the fileref to it
            FileRef fileContent = new FileRef(outputFile, 
                                              outputFile.lastModified(), 
                                              outputFile.getName() );
            ((BasicProduct)product).setContent(fileContent);
        }
        catch (IOException ioe)
        {
            reportException(ioe);
            product=null;
        }
        finally {
            // This runs on every exit from the try, including the early return for a rejected
            // output name.
            if (deleteTempFile && XMLFile != null)
                XMLFile.delete();
        }
        return product;
    }

    /**
     * Returns true if the given file lies within the given directory.
     */
    private static boolean isInsideDir(File dir, File file)
        throws IOException
    {
        // A null dir is treated as the current directory by canonicalising new File("").
        String base = (dir == null ? new File("") : dir).getCanonicalPath();
        // The trailing separator keeps out siblings that share a prefix. For example, /work/ does
        // not prefix /work2/out.html. The directory itself also fails, since /work does not start
        // with /work/.
        if ( !base.endsWith(File.separator) )
            base = base + File.separator;
        // Canonical paths resolve ".." and, where the file system supports them, symbolic links
        // before the comparison.
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * This method writes the given product as XML to a temporary file,
     * leaving out the attributes in the exclusion list.
     */
    protected File createXMLFile(Product prod)
        throws IOException
    {
        File workingDir = getWorkingDir();
        // The temp file goes in the working directory; myBuildProduct deletes it after the
        // stylesheet has run.
        File XMLFile =
            new File(workingDir, FileRef.getNewFileId("xml", "tmp"));
        FileWriter writer = new FileWriter(XMLFile);
        PrintWriter out = new PrintWriter(writer);
        ValueList vl = getPropertyValues(ForwardAsXMLFile.EXCLUSION_LIST);
        Enumeration enumeration = vl.elements();
        // Duplicate entries are dropped here, the same way as in ForwardAsXMLFile.
        Vector exclusionList = new Vector();
        while ( enumeration.hasMoreElements() )
        {
            String property = (String)enumeration.nextElement();
            if ( !exclusionList.contains(property) )
                exclusionList.addElement(property);
        }
        AsXML XMLVisitor = new AsXML();
        XMLVisitor.visit(prod, exclusionList);
        XMLVisitor.writeResults(out);
        out.close();
        writer.close();
        return XMLFile;
    }

    /**
     * Given a file formatted using XML and an XSL stylesheet the method
     * will use the XSL Translation Package to convert the input file
     * to the output file.
     */
    protected void applyXSLStylesheet(File XMLFile, 
                                      File XSLFile, 
                                      File outputFile)
        throws IOException
    {
        FileInputStream XMLIn = new FileInputStream(XMLFile);
        try {
            FileInputStream XSLIn = new FileInputStream(XSLFile);
            try {
                FileWriter writer = new FileWriter(outputFile);
                PrintWriter out = new PrintWriter(writer);
                try {
                    XSLProcessor XSLP = new XSLProcessor();
                    XSLP.process(XMLIn, XSLIn, out);
                }
                finally {
                    // Closing out flushes the result before replaceTags reads it or lastModified is taken.
                    out.close();
                    writer.close();
                }
            }
            finally {
                XSLIn.close();
            }
        }
        finally {
            XMLIn.close();
        }
    }

    /**
     * This method will parse the file, replacing all occurrences of
     * LEFT_BRACKET with the '<' character, and RIGHT_BRACKET with
     * the '>' character.
     */
    protected void replaceTags(File inputFile) 
        throws IOException
    {
        // The rewritten text goes to a fresh temp file, which then takes the input file's name.
        File tempFile = new File(getWorkingDir(), FileRef.getNewFileId("",
                                                                       "tmp"));
        BufferedReader in = new BufferedReader( new FileReader(inputFile));
        BufferedWriter out =
            new BufferedWriter(new FileWriter(tempFile));
        String line;
        while ( ( line = in.readLine() ) != null )
        {
            int startIndex = 0;
            int index = -1;
            String outLine = new String();
            // There are two passes: first every LEFT_BRACKET, then every RIGHT_BRACKET on the
            // result. For example, "%leftOpenBracketb%rightCloseBracket" becomes "<b>". A marker
            // split across two lines is not replaced.
            while ( ( index = line.indexOf(LEFT_BRACKET, startIndex) ) != -1 )
            {
                outLine = outLine + line.substring(startIndex, index) + "<";
                // Scanning resumes after the marker, so a produced '<' or '>' is never rescanned.
                startIndex = index + LEFT_BRACKET.length();
            }
            outLine = outLine + line.substring(startIndex);
            line = outLine;		
            outLine = new String();
            startIndex = 0;
            index = -1;
            while ( ( index = line.indexOf(RIGHT_BRACKET, startIndex) ) != -1 )
            {
                outLine = outLine + line.substring(startIndex, index) + ">";
                startIndex = index + RIGHT_BRACKET.length();
            }
            outLine = outLine + line.substring(startIndex);
            out.write(outLine);
            // newLine writes the platform separator, so line endings may differ from the input,
            // and a last line without a newline gains one.
            out.newLine();
        }
        in.close();
        out.close();
        // The input is deleted before the rename because renameTo may fail when the target exists.
        inputFile.delete();
        if ( !tempFile.renameTo(inputFile) )
            reporter.warning("Unable to replace tags.  Original file deleted.");
    }
}
