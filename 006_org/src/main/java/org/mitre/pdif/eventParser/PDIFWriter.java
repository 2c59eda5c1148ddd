package org.mitre.pdif.eventParser;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;

/**
 *
 * <p>A class which writes a single PDIF file, using an event model.</p>
 *
 * <p>The writer is encapsulated in a class, so that ordering and other
 * constraints can be enforced.</p>
 */
//TODO add checks for correct ordering, convenient arg handling
public class PDIFWriter {
  PrintWriter prnt;

  /**
   * Counts open parentheses. 0 is before the header, 1 is inside "(pdif", 2 is inside a section or
   * the header, and 3 is inside a node or container item. Every writer checks it to enforce
   * ordering.
   */
  private int outputLevel = 0;

  private static int NODES       = 1;
  private static int CONNECTORS = 2;
  private static int NONNODES   = 3;
  private static int NONCONNECTORS = 4;


  /**
   * Where we are in the grammar -- in nodes, connectors, nonnodes,
   * or non-connectors.
   */
  private int inWhere = 0;

  /**
   * A (barely) short term memory for the last container in a relation,
   * which allows us to cleanly nest like relations in a single group
   */
  private String lastContainerKind = null;
  /**
   * Only meaningful while inWhere is CONNECTORS or NONCONNECTORS. It is reset whenever one of
   * those sections is opened.
   */
  private String lastContainerRole = null;
  private String lastContainerId = null;

  /**
   * How long the current line is
   */
  private int lineLength;

  /**
   * Normal constructor,
   * @param prnt PrintWriter to write PDIF to
   */
  public PDIFWriter(PrintWriter prnt, String domain, String source, long timeSinceEpoch)
  throws IOException {
    this.prnt = prnt;
    // The header is written during construction, so the writer returns at level 2. The caller may
    // add further header attributes before the first node or relation.
    writeHeader(domain, source, timeSinceEpoch);
  }

  /**
   * Normal constructor
   * @param prnt PrintWriter to write PDIF to
   * @param domain PDIF domain
   * @param source PDIF source
   */
  public PDIFWriter(PrintWriter prnt, String domain, String source) throws IOException {
    this.prnt = prnt;
    writeHeader(domain, source, System.currentTimeMillis());
  }

  /**
   * Close open parenthesis so that the current depth is
   * <code>level</code> 
   * @param level must be less than or equal to <code>outputLevel</code>
   */
  private void closeToLevel(int level) {
    if (outputLevel <= level) return;

    while (outputLevel > level) {
      print(")");
      outputLevel--;
      // Closing back to level 1 or 0 ends the line, so each section ends on its own line. For
      // example, closing from 3 to 1 prints "))" and then a newline.
      if (outputLevel < 2) println();
    }
  }

 /**
  * Writes a small header, adequate for PDIF tools, and appropriate defaults for other values
  * @param domain domain for this file
  * @param source source for this file
  */
  private void writeHeader(String domain, String source, long timeSinceEpoch) throws IOException {
    closeToLevel(0);
    print("(pdif (header ");
    // Two groups are now open, "(pdif" and "(header". writeHeaderAttribute requires exactly this
    // level.
    outputLevel = 2;
    writeHeaderAttribute("domain", domain);
    writeHeaderAttribute("source", source);
    writeHeaderAttribute("date",   PDIFDate.toPDIF(new Date(timeSinceEpoch)));
  }

  //TODO Check for proper order of attributes in header
  //TODO Check for presence of mandatory attributes in header
  /**
   * Write a "value" within a header of a PDIF event stream
   * @param attr Attribute in P-DIF header to write
   * @param value value of the header; must not be null or empty
   * @throws IOException with wrong sequencing, or a null or empty attribute or value
   */
  public void writeHeaderAttribute(String attr, String value) throws IOException {
    // Level 2 means the header group is still the innermost open group. Any node or relation call
    // raises the level to 3, and after that this check throws.
    if (outputLevel != 2) throw new IOException("attempt to write PDIF header attribute when level was " + outputLevel + " instead of 1");
    if (attr == null || attr.length() == 0 || value == null || value.length() == 0) {
        throw new IOException("attempt to null or empty attribute header ");
    }
    print("(");
    print(attr);
    print(" ");
    print(ParseEvent2.selectiveQuote(value));
    print(")");

  }

  /**
   * write a Node to the stream
   * @param kind The PDIF kind (type) of the Node
   * @param id the PDIF ID of the Node (almost certainly quoted with something)
   * @throws IOException with wrong sequencing
   */
  public void writeNode(String kind, String id) throws IOException {
    if (kind == null || kind.length() == 0) throw new IOException("attempt to write null or empty kind");
    if (outputLevel <= 0) throw new IOException("attempt to write Node to pdif stream before writing PDIF header");

    // Switching section closes everything down to the "(pdif" level and opens a new section group.
    // Calling writeNode after writeRelation starts a second "(node" group rather than reopening
    // the first.
    if (inWhere != NODES) {
        closeToLevel(1); println(); println("\t(node");   outputLevel = 2;  inWhere = NODES;
    }

    // Closes the previous node, with any attributes, before its sibling starts on a new line.
    closeToLevel(2); println();

    // The kind is printed without quoting. The id is optional, and when it is null or empty only
    // the kind appears.
    print("\t\t("); print(kind);   if (id != null && id.length() > 0) { print(' '); print(ParseEvent2.selectiveQuote(id)); }
    // The node is left open so that following writeAttributeValue calls land inside it.
    outputLevel = 3;
  }

  /**
   * write a non-node to the stream
   * @param kind The PDIF kind (type) of the Node
   * @param id the PDIF ID of the Node (almost certainly quoted with something)
   * @throws IOException with wrong sequencing
   */
  public void writeNonNode(String kind, String id) throws IOException {
    if (kind == null || kind.length() == 0) throw new IOException("attempt to write null or empty kind");
    if (outputLevel <= 0) throw new IOException("attempt to write Node to pdif stream before writing PDIF header");

    // Same section handling as writeNode, for the nonnode group.
    if (inWhere != NONNODES) {
        closeToLevel(1); println(); println("\t(nonnode");   outputLevel = 2;  inWhere = NONNODES;
    }

    closeToLevel(2); println();

    print("\t\t("); print(kind);   if (id != null && id.length() > 0) { print(' '); print(ParseEvent2.selectiveQuote(id)); }
    outputLevel = 3;
  }


  /**
   * Write an attribute and a single value.
   *
   * Values that are Date's are converted to PDIF timestamp strings.
   * A ValueList is written as a series of values.
   *
   * @param attribute The attribute name to use
   * @param value its value; an attribute without a value (null) is written with no value
   *
   * @throws IOException with wrong sequencing
   */
  public void writeAttributeValue(String attribute, Object value) throws IOException {
      // A ValueList goes through the Enumeration overload, so its elements become separate values
      // of one attribute.
      if (value instanceof ValueList) {
          writeAttributeValue(attribute, ((ValueList) value).elements());
      return;
    }

    writeAttributeValuePreamble(attribute);
    // A null value writes "(attr)" with no value at all.
    if (value != null) {
      print(' ');
      String val;
      if (value instanceof PDIFDate) val = ((PDIFDate) value).toPDIF();
      else if (value instanceof Date) val = PDIFDate.toPDIF((Date) value);
      else val = value.toString();
      print( ParseEvent2.selectiveQuote(val) );
    }
    print(')');
    // Attributes can end a line once it is past 45 characters, so long nodes wrap.
    convenientEOL();
  }

  /**
   * Write an attribute and a series of String values.
   *
   * A null value will generate an empty string attribute value.
   *
   * @param attribute The attribute name to use
   * @param values Strings to be written
   *
   * @throws IOException with wrong sequencing
   */
  public void writeAttributeValue(String attribute, String[] values) throws IOException {
    writeAttributeValuePreamble(attribute);
    // An empty array writes "(attr)", and a null element writes an empty quoted value.
    for (int i = 0; i < values.length; i++) {
       String value = values[i];
       print(' ');
       if (value != null) {
         print( ParseEvent2.selectiveQuote(value) );
       } else {
           print("\"\"");
       }
    }
    print(')');
    convenientEOL();
  }


  /**
   * <p>Write an attribute and a series of values.</p>
   *
   * <p>Values that are Date's are converted to PDIF timestamp strings.</p>
   *
   * A null value will generate an empty string attribute value.
   *
   * @param attribute The attribute name to use
   * @param values Values to be written as an Enumeration
   * @throws IOException with improper sequencing
   */
  public void writeAttributeValue(String attribute, Enumeration values) throws IOException {
    writeAttributeValuePreamble(attribute);

    while (values.hasMoreElements()) {
       Object value = values.nextElement();
       if (value != null) {
         print(' ');
         String val;
         if (value instanceof PDIFDate) val = ((PDIFDate) value).toPDIF();
         else if (value instanceof Date) val = PDIFDate.toPDIF((Date) value);
         else val = value.toString();

         print( ParseEvent2.selectiveQuote(val) );
       } else {
         print("\"\"");
       }
    }

    print(')');
    convenientEOL();
  }



  /**
   * Selection of checks common to non-multi attribute writers.
   * <ul>
   *  <li>If the attribute is null or empty, throw exception</li>
   *  <li>If other sequence errors, throw exception</li>
   *  <li>If the attribute is okay, print "{@code (attr}" where "{@code attr}" is the attribute in a fancy quoted form</li>
   * </ul>
   * @param attribute The attribute to write a preamble for
   * @throws IOException with improper sequencing
   */
  private void writeAttributeValuePreamble(String attribute) throws IOException {
    if (attribute == null || attribute.length() == 0) throw new IOException("attempt to write null or empty attribute");
    // Closing to 3 does not raise the level. If no node or container item is open, for example
    // just after a section switch, the next check throws.
    closeToLevel(3);
    if (outputLevel <= 2) throw new IOException("attempt to write attibute value to PDIF stream before writing node");
    print('(');
    
    // Attribute names always go through fancyQuote, never plain double quotes. A name made only of
    // letters, digits and the ok1 characters comes back unchanged.
    print(ParseEvent2.fancyQuote(attribute));
  }

  /**
   * Write a comment "{@code (- comment)}" followed by a line end
   * @param comment the comment, written at current level
   */
    public void writeComment(String comment) {
     // No level check or quoting is done. The text should keep its parentheses balanced, because
     // ParseEvent2 skips a "(-" comment by counting them.
     print("(- ");
     print(comment);
     println(')');
    }

  /**
   * write an attribute with a long as a value
   * @param attribute attribute to write
   * @param value value to write
   * @throws IOException with improper sequencing
   */
    public void writeAttributeValue(String attribute, long value) throws IOException {
    // The number goes out as its digit string and stays unquoted. A leading '-' is in the safe
    // set.
    writeAttributeValue(attribute, Long.toString(value));
  }

  /**
   * write an attribute with an int as a value
   * @param attribute attribute to write
   * @param value value to write
   * @throws IOException with improper sequencing
   */
    public void writeAttributeValue(String attribute, int value) throws IOException {
    writeAttributeValue(attribute, Integer.toString(value));
  }

  /**
   * write an attribute with a boolean as a value
   * @param attribute attribute to write
   * @param value value to write
   * @throws IOException with improper sequencing
   */
    public void writeAttributeValue(String attribute, boolean value) throws IOException {
    writeAttributeValue(attribute, value ? "true" : "false");
  }

  /**
   * Write a connector relation with the specified characteristics.
   *
   * @param containerKind1 The nature of the "containing" or principle item attached to the relation
   * @param containerRole1 Role name for the "container", can be null, in which case it is dropped
   * @param containerId1 ID of the "containing" or principle item, required
   * @param containedKind2 The contained or "secondary" item
   * @param containedRole2 Role name for the "contained", can be null, in which case it is dropped
   * @param containedId2 ID of the "contained" or secondary item, required
   */
  public void writeRelation (
           String containerKind1, String containerRole1, String containerId1,
           String containedKind2, String containedRole2, String containedId2) throws IOException {

     if (containerKind1 == null || containerKind1.length() == 0) {
       throw new IOException("attempt to write null or empty container kind in relation");
     }
     if (containerId1 == null || containerId1.length() == 0) {
       throw new IOException("attempt to write null or empty container id in relation");
     }
     if (containedKind2 == null || containerKind1.length() == 0) {
       throw new IOException("attempt to write null or empty contained kind in relation");
     }
     if (containedId2 == null || containerId1.length() == 0) {
       throw new IOException("attempt to write null or empty contained id in relation");
     }

   if (outputLevel <= 0) throw new IOException("attempt to write Node to pdif stream before writing PDIF header");

   // Entering the connector section clears the remembered container, so the first relation always
   // opens a new container group.
   if (inWhere != CONNECTORS) {
       closeToLevel(1); println(); println("\t("   + "connector");   outputLevel = 2;
       lastContainerKind = null; lastContainerRole = null; lastContainerId = null;
       inWhere = CONNECTORS;
   }

   // Strings are compared by reference here, not with equals. Consecutive relations passing the
   // same String objects share one open container group, and each contained item is appended
   // inside it, e.g. "(Part.owner p1 (Item a) (Item b)".
   if (containerRole1 != lastContainerRole || containerKind1 != lastContainerKind  || containerId1 != lastContainerId) {
     closeToLevel(2); println();
     // A role is joined to the kind with '.', as in "Part.owner". The kind itself is not quoted.
     print("\t\t("); print(containerKind1);   if (containerRole1 != null && containerRole1.length() > 0) { print('.'); print(ParseEvent2.selectiveQuote(containerRole1)); }
     print(' '); print(ParseEvent2.selectiveQuote(containerId1));
     // The container group stays open so that later relations with the same container can add to
     // it.
     outputLevel = 3;
   }
   // Remembered even when the group was reused, so the next call compares against this container.
   lastContainerRole = containerRole1; lastContainerKind = containerKind1; lastContainerId = containerId1;

   // The contained item opens and closes in the same call, so the level stays at 3.
   print(" (");   print(containedKind2);   if (containedRole2 != null && containedRole2.length() > 0) { print('.'); print(ParseEvent2.selectiveQuote(containedRole2)); }
   print(' '); print(ParseEvent2.selectiveQuote(containedId2)); print(')');

   convenientEOL();
  }

/**
 * Write a non-connector -- a relation -- with the specified characteristics.
 *
 * @param containerKind1 The nature of the "containing" or principle item attached to the relation
 * @param containerRole1 Role name for the "container", can be null, in which case it is dropped
 * @param containerId1 ID of the "containing" or principle item, required
 * @param containedKind2 The contained or "secondary" item
 * @param containedRole2 Role name for the "contained", can be null, in which case it is dropped
 * @param containedId2 ID of the "contained" or secondary item, required
 */
public void writeNonRelation (
          String containerKind1, String containerRole1, String containerId1,
          String containedKind2, String containedRole2, String containedId2) throws IOException {
    if (containerKind1 == null || containerKind1.length() == 0) {
      throw new IOException("attempt to write null or empty container kind in relation");
    }
    if (containerId1 == null || containerId1.length() == 0) {
      throw new IOException("attempt to write null or empty container id in relation");
    }
    if (containedKind2 == null || containerKind1.length() == 0) {
      throw new IOException("attempt to write null or empty contained kind in relation");
    }
    if (containedId2 == null || containerId1.length() == 0) {
      throw new IOException("attempt to write null or empty contained id in relation");
    }

    if (outputLevel <= 0) {
        throw new IOException("attempt to write Node to pdif stream before writing PDIF header");
    }

   // Same grouping rules as writeRelation, for the nonconnector section.
   if (inWhere != NONCONNECTORS) {
       closeToLevel(1); println(); println("\t("   + "nonconnector");   outputLevel = 2;   lastContainerKind = null; lastContainerRole = null; lastContainerId = null;
       inWhere = NONCONNECTORS;
   }

   if (containerRole1 != lastContainerRole || containerKind1 != lastContainerKind  || containerId1 != lastContainerId) {
     closeToLevel(2); println();
     print("\t\t("); print(containerKind1);   if (containerRole1 != null && containerRole1.length() > 0) { print('.'); print(ParseEvent2.selectiveQuote(containerRole1)); }
     print(' '); print(ParseEvent2.selectiveQuote(containerId1));
     outputLevel = 3;
   }
   lastContainerRole = containerRole1; lastContainerKind = containerKind1; lastContainerId = containerId1;

   print(" (");   print(containedKind2);   if (containedRole2 != null && containedRole2.length() > 0) { print('.'); print(ParseEvent2.selectiveQuote(containedRole2)); }
   print(' '); print(ParseEvent2.selectiveQuote(containedId2)); print(')');

   convenientEOL();
}


  /**
   * Closes all parenthesis and the stream itself
   */
  public void close() {
    // Closing to level 0 also closes "(pdif". After this, or after flush(), the document is
    // complete, and node and relation writers throw because outputLevel is 0.
    closeToLevel(0);
    prnt.flush();
    prnt.close();
  }

  /**
   * Closes all parenthesis and ensures the current output is flushed
   */
  public void flush() {
    // Like close(), this ends the whole document by closing every group. It is not an intermediate
    // flush that allows more writing.
    closeToLevel(0);
    prnt.flush();
  }

  private void print(String p) {
    prnt.print(p);
    // Counts characters since the last newline, for convenientEOL.
    lineLength += p.length();
  }

  private void print(char c) {
    prnt.print(c);
    lineLength++;
  }

  private void println() {
    prnt.println();
    lineLength = 0;
  }

  private void println(String p) {
    print(p);
    println();
  }

  private void println(char p) {
    print(p);
    println();
  }

  /**
   * Break the line nicely if we're at an appropriate position
   */
  private void convenientEOL() {
    // The indent is outputLevel+1 tabs, each counted as 8 columns. At level 3 the new line starts
    // with 4 tabs and lineLength becomes 32.
    if (lineLength > 45) {
      println();
      for (int i = 0; i <= outputLevel; i++) {
        lineLength += 8;
        prnt.print('\t');
      }
    }
  }


}
