package org.mitre.pdif.eventParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Replacement for StreamTokenizer for reading PDIF
 */
public class PStreamTokenizer {
  /** input stream */
  private Reader reader = null;

  /** token type */
  public int ttype;

  /** magic tokentype numbers */
  public static final int TT_EOF  = -1;
  /**
   * This has the same value as '\n'. nextToken never returns it, because newline is treated as
   * white space.
   */
  public static final int TT_EOL  = '\n';
  public static final int TT_WORD = -3;
  private static final int NOTHING = -4;

  /** text of the current token */
  public String sval;

  private StringBuffer token = new StringBuffer(80);
  private int lastc;
  private boolean validc;
  private int prevc;


  public PStreamTokenizer(Reader reader) {
    this.reader = reader;
  }

  public int nextToken() throws IOException {
      ttype = NOTHING;

      // skipWhiteSpace always reads at least one character, so lastc then holds the first
      // character of the token. '#' starts a comment only right after a newline, so a '#' at the
      // very start of the input is not a comment.
      skipWhiteSpace();
      while (isLineComment()) eatOneLineComment();

      if (lastc == TT_EOF) { ttype = TT_EOF; sval = ""; }
   else if (lastc == '(')  { sval = "("; ttype = '(';      }
   else if (lastc == ')')  { sval = ")"; ttype = ')';      }
   else if (lastc == '"')  { eatQuoted();       ttype = TT_WORD;  sval = token.toString(); }
   else                    { eatRegularToken(); ttype = TT_WORD;  sval = token.toString(); }

      return ttype;
  }


  private void eatQuoted()
  throws IOException {
    token.setLength(0);
    readc();
    // A backslash is dropped and the next character is kept literally. An unterminated string runs
    // to end of input. The closing quote is consumed.
    while (lastc != TT_EOF && lastc != '"') {
        if (lastc == '\\') readc();
        token.append((char) lastc);       // [we throw away escapes]
        readc();
    }
}

  private void eatRegularToken()
  throws IOException {
    token.setLength(0);
    // A token ends at a break or a non-printable character. A break is pushed back so it starts
    // the next token.
    while (lastc != TT_EOF && !isBreak(lastc) && isAlpha(lastc)) {
       token.append((char) lastc);
       readc();
    }
    if (isBreak(lastc)) pushc();
    ttype = TT_WORD;
  }


  private void eatOneLineComment()
  throws IOException {
      token.setLength(0);
      boolean sawEnd = false;
      // Stops at the first printable or break character after the comment's newline, leaving it in
      // lastc. The caller checks again for consecutive comment lines.
      while (lastc != TT_EOF &&
    		 ( // a different termination....
                 !sawEnd  || // saw trailing EOL, so all must be over
    			  (  !isBreak(lastc)     // look for break                          
                     && !isAlpha(lastc)
                  )   
               )
             ) {
    	  sawEnd = sawEnd || lastc == '\n';
          readc();
      }
}

   /**
    * Skip leading white space
    */
   private void skipWhiteSpace()
   throws IOException {
     do  {
         readc();
     } while (lastc != TT_EOF && isWhiteSpace(lastc));
  }


   /**
    * Returns true if the character is "white space"
    * @param c character to test
    * @return true if neither a break nor a regular character
    */
  final private boolean isWhiteSpace(int c) {
    return !isBreak(c) && !isAlpha(c);
  }

  /**
   * Returns true if the character is an "break" character
   * @param c character to test
   * @return true if a parenthesis or a double quote
   */
  final private boolean isBreak(int c) {
   return "()\"".indexOf(c) >= 0;
  }


  /**
   * Returns true if the character is a "regular" character
   * @param c character to test
   * @return true if a regular character
   */
  final private boolean isAlpha(int c) {
      // Printable ASCII without space. Everything else, including non-ASCII letters, counts as
      // white space.
      return (c >= '!' && c <= '~');
  }

  /**
   *  Is this character pair the start of a line comment?
   */
  final private boolean isLineComment() {
    return prevc == '\n' && lastc == '#';
  }


  /**
   * reads a character into {@code lastc}
   */
  private void readc()
  throws IOException {
     // Only one character can be pushed back.
     if (validc) validc = false;
  else {
      prevc = lastc;
      lastc = reader.read();
      // CR becomes LF, so CRLF gives two newlines, and both are skipped as white space.
      if (lastc == '\r') lastc = '\n';       // basic assumption is that '\n' is the primary EOL indicator
   }
  }

  /**
   * Allows last character to be re-read by immediate call to {@code readc()}.
   */
  private void pushc() {
      validc = true;
  }

  /**
   * Test stand
   * @param args no arguments
   */
  public static void main(String[] args) {
    try {
        Reader fr = new FileReader(new File("test.txt"));
        PStreamTokenizer pst = new PStreamTokenizer(fr);

        for (int i = 0; i < 40; i++) {
            pst.nextToken();
            if (pst.ttype == TT_EOF) break;
            System.out.println("ttype: " + pst.ttype + " " + (char) pst.ttype + "  token: " + pst.sval);
        }

        System.out.println(" ***** ");

    } catch (Exception e) {
        e.printStackTrace();
    }
    System.out.println("done");

  }
}
