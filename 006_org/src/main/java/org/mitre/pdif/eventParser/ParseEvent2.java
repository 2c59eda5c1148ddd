package org.mitre.pdif.eventParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 *
 * <p>The little parsing Class that could.</p>
 *
 * <p>A Java class for "event-izing" PDIF.  Events are similar to XML parsing --
 * you ask for the next meaningful bit of information
 * (PDIF is essentially a variant of SEXPs.)</p>
 *
 * <h4>Handling of Grammar Errors</h4>
 * <p>Tokens come from an underlying PStreamTokenizer, which tries to interpret anything coming through as a reasonable attribute.
 * There are additional run-time checks on the results.</p>
 *
 * <h4>Comments</h4>
   <ul>
    <li>A comment begins with a hyphen "-" as the first token (after white space)</li>
    <li>A comment can occur at nearly any legal position where a [name value|] sequence could start.</li>
    <li>Comments can be nested and can span lines.</li>
    <li>In a comment everything and anything (including comment, names, and values) can occur, as long as paren nest.</li>
   </ul>
 *
 * <h4>Logical Extraction of Values</h4>
 * <p>Includes "fancy unquoting" of the values returned as kind-value pairs.</p>
 *
 * <p>There is no attempt to interpret nested S-Exp value as true "objects"
 * -- that is, everything in a value is returned as straight Strings.</p>
 *
 * <p>A null String will be returned if no arguments are available.</p>
 *
 * <h4>Depth, and "leave"</h4>
 * <p>The parser event model has the notion of "enter a node" and "leave a node".
 * A depth parameter is available</p>
 *
 * <p>At the end of the PDIF, an "EOF" event is generated.  Note that
 * unbalanced parenthesis will cause an error.</p>
 */
public class ParseEvent2 extends PStreamTokenizer {
    /**
     * StringBuffer we keep local to avoid consing -- needs to re-locked
     * if ever be be shared with another method
     */
    private StringBuffer funqSpace = new StringBuffer(200);

    /**
     * Returned to flag end-of-file
     */
    public final static int  EOF    = 1;

    /**
     * Returned to flag start "("
     */
    public final static int  ENTER  = 2;
    /**
     * Returned to flag end ")"
     */
    public final static int  LEAVE  = 3;

    /**
     * Maximum depth we can manage; we currently allocate these arrays
     * a priori, hence the upper limit
     */
    private final static int MAX_DEPTH = 7;


    /**
     * Current depth
     */
    public int depth;

    /**
     * The kind of the current node.
     * */
    public String arg1;

    /**
     * The first value in the values list, or null if there are no values.
     */
    public String arg2;

    /**
     * The values of the current node.
     */
    public Vector multiValues;


    /**
     * Stack of current kinds indexed by depth
     */
    public String[] kindList = new String[MAX_DEPTH];

    /**
     * Stack of values for the current kind indexed by depth
     */
    private Vector[] valuesList = new Vector[MAX_DEPTH];

    /**
     * Current event type from the ones given in this class
     */
    public int eventType;


    int currentDepth;
    int commentLevel = 0;
    private IOException initError;

    /**
     * Create a stream tokenizer accepting PDIF/S-EXPR syntax.
     * @param inStream InputStream to read
     */
    public ParseEvent2(InputStream inStream) {
        super(new InputStreamReader(inStream));
        init();
    }

    /**
     * Create a stream tokenizer accepting PDIF/S-EXPR syntax.
     * @param inStream reader to read
     */
    public ParseEvent2(Reader inStream) {
        super(inStream);
        init();
    }


    private void init() {
        // Primes the first token so that next() starts with a valid ttype.
        try { prepareNext(); } catch (IOException e) { initError = e; }
        currentDepth = 0;
        depth = 0;
    }


  /**
   * Validate whether the parenthesis of the file balance.
   *
   * @throws BadPDIFException The PDIF was no acceptable
   */
  public void validatePDIF()
  throws IOException, BadPDIFException {
      // This consumes the token stream, so a later next() sees only EOF. Only the final count is
      // checked.
      if (initError != null) throw initError;
      int pCount = 0;
      while (true) {
        switch (ttype) {
        case TT_EOF:
          if (pCount != 0) throw new BadPDIFException("Unbalanced parenthesis");
          return;
        case '(': pCount--; break;
        case ')': pCount++; break;
      }
      prepareNext();
    }
  }


  /**
   * Returns the next event
   * @return one of
   * <ul>
   *   <li>ParseEvent.ENTER -- entering a node
   *   <li>ParseEvent.LEAVE -- leaving a node
   *   <li>ParseEvent.EOF  -- at an end of file</li>
   * </ul>
   * @throws BadPDIFException
   * @throws IOException
   */
  public int next()
  throws BadPDIFException, IOException {
    if (initError != null) throw initError;
    while (true) {
      switch (ttype) {
      case TT_WORD:
        prepareNext();
        break;

      case ')':
        prepareNext();
        // A ')' inside a comment only unwinds the comment's nesting. Reaching zero ends the
        // comment without an event.
        if (commentLevel > 0) {                         // in comment
            --commentLevel;
        } else  {
        if (currentDepth <= 0) throw new BadPDIFException(exceptionMsg("Parenthesis mismatch, too many ')'s"));

        // LEAVE reports the kind and values that were captured when this node was entered.
        depth = currentDepth;
        setKindAndValue(depth);

        --currentDepth;
        eventType = LEAVE;
        return LEAVE;
      }
      break;

      case '(':
        prepareNext();                                   // start looking for things....
        if (commentLevel > 0) {                          // in comment
            ++commentLevel;
        } else {
            // A group whose first word begins with '-' is a comment. "(- a (b c))" is skipped
            // whole and produces no events.
            if (ttype == TT_WORD && sval.charAt(0) == '-') {
                commentLevel = 1;
                prepareNext();                                         // skip things until balance out....
            } else {
                ++currentDepth;
                // Slot 0 is never used. Depths 1 to 6 are accepted, and opening a seventh level
                // throws.
                if (currentDepth >= MAX_DEPTH) throw new BadPDIFException(exceptionMsg("Nesting too deep, suspected grammar error."));

                depth = currentDepth;

                // Consumes the kind and its values up to the next '(' or ')', and leaves that
                // token in ttype for the following call.
                getArgs(depth);
                setKindAndValue(depth);
                eventType = ENTER;
                return ENTER;
            }
        }
        break;

      case TT_EOF:
        if (currentDepth > 0) throw new BadPDIFException(exceptionMsg("Premature EOF, expecting more ')'s"));
        arg1 = null; arg2 = null;
        eventType = EOF;
        return EOF;

      case TT_EOL:
        prepareNext();
        break;

      default:
        if (commentLevel > 0) {
            prepareNext();
          break;
      }
        throw new BadPDIFException(exceptionMsg("Extra non-word encountered ttype=" + ttype + "/" + sval + "/"));
    }
  }
  }

  private void setKindAndValue(int depth) {
     arg1 = kindList[depth];
     Vector values = valuesList[depth];
     if (values.size() == 0) arg2 = null;
  else              arg2 = (String) values.elementAt(0);
     multiValues = values;

     // at the deepest allowed level there is no next slot to clear
     if (depth + 1 < kindList.length) {
       kindList[depth + 1] = null;
       valuesList[depth + 1] = null;
     }
  }

  private void getArgs(int depth)
  throws BadPDIFException, IOException {
      kindList[depth] = null;
      Vector<String> values = new Vector<String>(2);
      valuesList[depth] = values;

      if (ttype != TT_WORD)
          throw new BadPDIFException(exceptionMsg("Expected kind as token 1"));
      kindList[depth] = fancyUnquote(sval, funqSpace);
      
      prepareNext();
      if (! (ttype == TT_WORD || ttype == ')' || ttype == '(' || ttype == '"')) {
          throw new BadPDIFException(exceptionMsg("expected value or lp or rp as token 2"));
      }
 
      // The value list stops at a nested child. Words after the child are skipped by next() and
      // never reach multiValues.
      while (ttype != ')' && ttype != '(' && ttype != TT_EOF) {
        if (ttype == TT_WORD)  {                           // might be value -- might want protection here...
            try {
                values.addElement(fancyUnquote(sval, funqSpace));
            } catch (NumberFormatException e) {
                throw new BadPDIFException(e.getMessage() + " " + exceptionMsg("Bad number format from fancyUnquote in getArgs"));
            }
        } else if (ttype == '"')  { 
             values.addElement(sval);
       }
      prepareNext();
    }
  }

  /**
   * This reads the next token, skipping anything between
   * a '<' token and the following '>' token
   * @throws IOException if it hits an IO exception
   */
  private void prepareNext()
  throws IOException {
    do {
      myNext();
      if (ttype == '<') {
          do {
              myNext();
          } while (ttype != '>' && ttype != TT_EOF);
     }
    } while (ttype == '<' || ttype == '>');
  }
  
  /**
   * For the present, not really needed
   * @throws IOException It has one to punt on
   */
  private void myNext()
  throws IOException {
    nextToken();
  }
  
  /**
   * Returns a helpful exception message
   * @return exception message
   */
  private String exceptionMsg(String message) {
    StringBuffer sb = new StringBuffer(120);
    sb.append(message);
    sb.append("\n\t ttype= ");
    sb.append(ttype);
    
    sb.append("\n\t kindList=[");
    for (int i = 1; i <= depth; i++) {
       String name = kindList[i];
       if (name == null) {
           name = "<<null>> ";
    }   else {
    	sb.append("\"");
        sb.append(name);
        sb.append("\" ");
    }
    }
    
    sb.append("]\n\t valuesList=[");
    for (int i = 1; i < valuesList.length; i++) { 
      Vector nameList = valuesList[i];
      if (nameList == null) continue;
      sb.append('[');
      for (int j = 0; j < nameList.size(); j++) { 
 	     String name = (String) nameList.elementAt(j);
  	     if (j > 0) sb.append(", ");
		 if (name == null) {
	        name = "<<null>>";
	     }   else {
	    	  sb.append("\"");
	          sb.append(name);
	          sb.append("\" ");
	     }
    }
      sb.append(']');
    }
    sb.append("]");
    return sb.toString();
  }
  
/** If is outside a safe set, add quotes
 *  @param in original string
 *  @return quoted string
 */
  private final static String ok1 = "_.@-?#:,[]/";
  private final static String ok2 = " ~!^&*()$<>;{}";

  public static String selectiveQuote(String in) {
    boolean needSimple = false;
    boolean needFancy = false;
    
    // An empty string becomes "" so that it survives as a token.
    if (in.length() == 0) return "\"\"";
    
    for (int i = 0; i < in.length(); ) {
        char c = in.charAt(i++);
        // Letters, digits and ok1 characters pass as they are. ok2 characters need plain double
        // quotes, and anything else needs fancyQuote. For example, "a b" becomes "\"a b\"" and
        // "50%" becomes "%%50%25".
        if (!Character.isLetterOrDigit(c) && ok1.indexOf(c) < 0) {
            if (ok2.indexOf(c) >= 0) needSimple = true;
         else                  { needFancy = true; break; }
        }
    }
    if (needFancy) {
        return fancyQuote(in);
    } else if (needSimple) {
        return '"' + in + '"';
    } else {
        return in;
    }
  }

  /**
   * A private buffer so we don't have to re-allocate all the time
   */
  private static StringBuffer fancyBuffer = new StringBuffer(200);

  /**
   * Quotes a string that may need more protection than just
   * surrounding double quotes, by prefixing "{@code %%}" and hex-escaping
   * characters outside the safe set
   * @param in String to be quoted
   * @return quoted string (either {@code in} or the content of {@code fancyBuffer})
   */
  public synchronized static String fancyQuote(String in) {
    boolean changed = false;
    fancyBuffer.setLength(0);
    fancyBuffer.append("%%");
    for (int i = 0; i < in.length(); i++) {
       char c = in.charAt(i);
       if (!Character.isLetterOrDigit(c) && ok1.indexOf(c) < 0 && c < 256)  {
        c2q(c, fancyBuffer);
        changed = true;
    }   else              fancyBuffer.append(c);
    }
    // If no character needed escaping, the input is returned without the "%%" prefix.
    return changed ? fancyBuffer.toString() : in;
  }
  
  /**
   * Removes surrounding double quotes, or otherwise unquotes things which
   * are tagged by a double-percent "{@code %%}" as quoted.
   * 
   * @param in String to unquote
   * @param buffer a buffer to use -- can be locked
   * @return unquoted string
   */
  public static String selectiveUnquote(String in, StringBuffer buffer) {
	if (in == null) return "";
	if (in.length() == 0) return "";
	// Strips the first and last character on the assumption that they are quotes, so "\"ab\""
	// becomes "ab".
	if (in.charAt(0) == '"') return in.substring(1, in.length()-1);
	else return fancyUnquote(in, buffer);
  }
  
  /**
   * unquotes things which are tagged by a double-percent "{@code %%}" as quoted, otherwise does
   * nothing.
   * 
   * @param in String to  unquote
   * @param buffer a buffer to use -- can be locked
   * @return unquoted string ({@code in} or the content of {@code buffer})
   */
  public synchronized static String fancyUnquote(String in, StringBuffer buffer) {
    if (in == null) return "";
    if (in.length() == 0) return "";
    // Only strings starting with '%' are decoded, and the first two characters are skipped as the
    // "%%" tag. Each later '%' takes exactly two hex digits, so "%%a%20b" becomes "a b".
    if (in.charAt(0) != '%') return in;
    buffer.setLength(0);
    buffer.ensureCapacity(in.length());               // it will be about this much or fewer
    for (int i = 2; i < in.length(); i++) {
      if (in.charAt(i) != '%') {
         buffer.append(in.charAt(i));
      } else {
        i++;
        buffer.append(q2c(in.substring(i, i + 2)));
        i++;
      }
    }
    return buffer.toString();
  }
    
  private static void c2q(char c, StringBuffer buffer){
    // Hex is lowercase. Values below 16 get a leading zero, so tab (9) becomes "%09".
    if (c < 16) {
    	buffer.append("%0");
    	buffer.append(Integer.toHexString(c));
    }   else {
    	buffer.append('%');
        buffer.append(Integer.toHexString(c));
    }
  }
  
  
  private static char q2c(String q){
      return (char) Integer.parseInt(q, 16);
  }
}
