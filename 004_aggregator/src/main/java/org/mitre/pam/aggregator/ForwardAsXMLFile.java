package org.mitre.pam.aggregator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.productVisitor.AsXML;
import org.mitre.pam.store.FileRef;
import org.mitre.pdif.eventParser.ValueList;

/**
 * Forwards the input Product from the previous Stage as an 
 * XML-formatted flat file.
 * </p><h3>Properties:</h3>
 * <ul>
 * <li> <i>xmlOutputFileName</i> : String - Name for the output file.
 *                                          If zero length then a newly
 *                                          generated file id is used.  
 *                                          Default is zero-length. </li>
 * <li> <i>productAttributesToExclude</i> : List of Strings - This list 
 *                                          represents a set of attributes 
 *                                          that should be excluded from 
 *                                          being represented by XML data.
 *                                          The default list has three items.
 *                                   (lifeTimeLong, description, mementoUid)</li>
 * </ul>
 *
 * @see NoSchedBase
 * @see org.mitre.pam.productVisitor.AsXML
 */
public class ForwardAsXMLFile extends NoSchedBase
{
   /** 
    * property which lists all of the product attributes that should NOT
    * be represented by XML data.
    */
   public static final String EXCLUSION_LIST = "productAttributesToExclude";
   /**
    * These are the defaults for the exclusion list
    */
   public static final String[] DEFAULT_EXCLUSION_LIST = 
   {"lifeTimeLong","description", "mementoUid" };

   /** 
    * property which represents the optional name to use for the output file.
    */
   protected static final String OUTPUT_FILE_NAME = "xmlOutputFileName";

   /**
    * Constructor.
    * </p><p>
    * Initializes property settings.
    */
   public ForwardAsXMLFile ()
   {
      // An empty default means buildProduct generates a new "fx"/"xml" file id on each run.
      setProperty(OUTPUT_FILE_NAME, "");
      metaStringInfo (OUTPUT_FILE_NAME, "",
        "optional name for the output XML file");

      
      ValueList vl = new ValueList(DEFAULT_EXCLUSION_LIST);
      setPropertyValues(EXCLUSION_LIST, vl);
      metaMultiStringInfo(EXCLUSION_LIST, vl,
         "A list of product properties that should not appear in the XML.");
   }

   /**
    * Writes the given product as XML to a file and returns a product
    * referring to that file.
    */
   protected Product buildProduct (Product jugglersProduct)
   {
      String outFileName = getStringProperty(OUTPUT_FILE_NAME, "");
      // A fixed name is reused on every call, and FileWriter truncates it, so each product
      // overwrites the last. An empty name gives each product its own file.
      if ( outFileName.length() == 0 ) 
         outFileName = FileRef.getNewFileId("fx", "xml");
      File file = new File(getWorkingDir(), outFileName);
      FileWriter writer = null;
      try { writer = new FileWriter(file); }
      catch ( IOException ioe ) 
      {
         reportException(ioe);
         // If the file cannot be opened, nothing is written and no product is forwarded.
         return null; 
      }
      PrintWriter out = new PrintWriter(writer);
      ValueList vl = getPropertyValues(EXCLUSION_LIST);
      Enumeration enumeration = vl.elements();
      // Duplicates are dropped and first-seen order is kept. For example, [description,
      // description, mementoUid] becomes [description, mementoUid].
      Vector exclusionList = new Vector();
      while ( enumeration.hasMoreElements() )
      {
         String property = (String)enumeration.nextElement();
         if ( !exclusionList.contains(property) )
            exclusionList.addElement(property);
      }
      AsXML visitor = new AsXML();
      visitor.visit(jugglersProduct, exclusionList);
      visitor.writeResults(out);
      // Closing out flushes the buffered XML, so the lastModified value read below matches the
      // finished file.
      out.close();

      try { writer.close(); }
      catch ( IOException ioe ) { reportException(ioe); }
      // form the new product based on the results in the visitor.
      BasicProduct bp = new BasicProduct(getId(), getDescription());
      FileRef fr = new FileRef(file, file.lastModified(), file.getName());
      // ProcessViaXSL checks for this MIME type and uses such a file directly, without sniffing
      // its first line.
      fr.setMIMEType("text/xml");
      bp.setContent(fr); 
      return bp;
   }
}
