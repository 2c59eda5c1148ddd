/*
 * Turns a list of ticker entries into quote reports. doFetch splits each "Tick:Min:Max" entry with
 * getTokens into an ordered symbol list and a table of limits keyed by symbol plus "_min", "_max"
 * or "_always". It then calls getQuote, retrying twice after pauses if an IOException occurs.
 * getQuote sends one query for all symbols, walks the returned HTML row by row, parses each price
 * and adds a BasicProduct to the shared VectorProduct for each quote that should be reported. main
 * runs a local test with sample entries and prints the result as plain text.
 */
package org.mitre.pam.getter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.mitre.pam.executive.Exec;
import org.mitre.pam.executive.Module;
import org.mitre.pam.getter.search.parse.LoggingHTMLParser;
import org.mitre.pam.getter.search.parse.ParseException;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.product.view.BasicProduct;
import org.mitre.pam.product.view.VectorProduct;
import org.mitre.pam.productVisitor.AsPlainText;
import org.mitre.pam.util.PrintLFWriter;
import org.mitre.pam.util.alarm.Alarm;
import org.mitre.pdif.eventParser.ValueList;

/**
 * <p>Title: GetQuotePIM</p>
 * <p>Description: Fetches stock quotes and reports those outside their
 * min/max limits, or all quotes for symbols without limits.</p>
 **/
public class GetQuotePIM
    extends PIMShell1 {
  private static final String SYMBOLS = "symbols";

  private static final String DEBUG_KEY = "logQuotes";

  /**
   * Each parsed row must yield exactly this many cells; cell i is printed under labels[i] and cell
   * 2 is the price.
   */
  private static final String[] labels = {
      "Symbol", "Last trade date", "Last trade price", "Min change", "Change %",
      "Volume"};

  /**
   * getQuote appends the encoded symbols to this prefix, joined by '+'.
   */
  private static final String SOURCE_URL =
      "http://quote.yahoo.com/q?d=v1&s=";

  /**
   * The defaults show the three entry forms: both limits, a minimum only, and no limits.
   */
  public GetQuotePIM() {
    setDescription("Stock quotes from yahoo");
    Vector v = new Vector();
    v.addElement("FMAGX:100:150");
    v.addElement("JAGIX:18:");
    v.addElement("IBM");
    ValueList vl = new ValueList(v);
    setPropertyValues(SYMBOLS, vl);
    metaMultiStringInfo(SYMBOLS, vl,
                        "list of ticker symbols and their limits such as \"FMAGX:100:150\", \"JAGIX:18:\", \"IBM\"");
  }

  /**
   * Requires a non-empty symbols vector, since element 0 is read unconditionally; doFetch only
   * calls it after checking that. Rows are matched to symbols by position, so the n-th table row
   * is taken as the quote for the n-th symbol.
   */
  private void getQuote(VectorProduct product, Vector symbols,
                        Hashtable props) throws MalformedURLException,
      IOException,
      ParseException {
    StringBuffer urlbuf = new StringBuffer(SOURCE_URL);
    urlbuf.append(URLEncoder.encode((String)symbols.elementAt(0)));
    for (int i = 1; i < symbols.size(); i++) {
      urlbuf.append('+');
      urlbuf.append(URLEncoder.encode((String)symbols.elementAt(i)));
    }
    URL url = new URL(urlbuf.toString());
    reporter.debugMsg("yahoo query for ", getId(), " --> ", url,
                      "logQueries");
    // The stream is opened before the try, so a failure here reaches doFetch as an IOException and
    // triggers its retries; once open, the stream is closed in the finally block.
    BufferedInputStream urlStream = new BufferedInputStream(url.openStream());
    try {
      LoggingHTMLParser parser = new LoggingHTMLParser(urlStream, reporter);
      // These three skips, in this order, position the parser at the start of the quote rows; if
      // any one fails, the page layout is not recognised and nothing is reported.
      if (!parser.SkipToAfterTag("<big>")) {
        throw new ParseException("Unable to parse " + url.getHost() +
                                 " content");
      }
      if (!parser.SkipToString("Quotes")) {
        throw new ParseException("Unable to parse " + url.getHost() +
                                 " content");
      }
      if (!parser.SkipToAfterOpenTag(67)) {
        throw new ParseException("Unable to parse " + url.getHost() +
                                 " content");
      }
      // Each row opening advances tick even when the row is later skipped, which keeps later rows
      // aligned with their symbols; rows beyond the symbol count are ignored.
      for (int tick = 0; parser.SkipToAfterOpenTag(72); tick++) {
        if (tick >= symbols.size()) {
          break;
        }
        reporter.debugMsg("Parse quote for ", symbols.elementAt(tick), null, null, DEBUG_KEY);
        Vector v = new Vector(6);
        // The size test runs first, so the sixth cell ends the row without reading into the next.
        while (v.size() < 6 &&
               parser.SkipToAfterOpenTag(68)) {
          String s = parser.GetUntilClosedTagOfType(68);
          s = LoggingHTMLParser.stripHTML(s);
          v.addElement(s);
        }
        // A row with fewer than six cells is reported as a warning and skipped, producing no
        // product for that symbol.
        if (v.size() != labels.length) {
          this.reporter.warning(new StringBuffer("GetQuotePIM unable to parse input: ").append(v).
                                append(" for ").append(url).toString());
          continue;
        }
        // Price may be fractional, of the form "v n/m"
        int pos;
        double price;
        // Example: "12 3/8" gives 12 + 3/8 = 12.375. With a space but no slash, only the part
        // before the space is used, and a fraction whose numerator or denominator is not positive
        // is dropped.
        String s = (String)v.elementAt(2);
        if ( (pos = s.indexOf(' ')) != -1) {
          price = Double.valueOf(s.substring(0, pos)).doubleValue();
          int div = s.indexOf('/', pos + 1);
          if (div != -1) {
            try {
              int num = Integer.parseInt(s.substring(pos + 1, div));
              int denum = Integer.parseInt(s.substring(div + 1));
              if (num > 0 && denum > 0) {
                price += (double) num / (double) denum;
              }
            }
            catch (NumberFormatException nfe) {
              reportException(nfe);
            }
          }
        }
        else {
          // A non-numeric price makes Double.valueOf throw; the catch below turns that into a
          // ParseException, ending the whole query.
          price = Double.valueOf(s).doubleValue();
        }
        String symbol = (String) symbols.elementAt(tick);
        // first check min/max
        Double min = (Double) props.get(symbol + "_min");
        if(min != null) {
          double minval = min.doubleValue();
          reporter.debugMsg(new StringBuffer("target min=").append(minval).append(",price=").append(price).toString(),
                            null, null, null,  DEBUG_KEY);
          if(minval != 0 && price < minval) {
            BasicProduct prod = new BasicProduct(symbol, "quote below min price");
            StringBuffer buf = new StringBuffer();
            buf.append(new StringBuffer("Min price: ").append(min).append('\n').toString());
            for (int i = 0; i < v.size(); i++) {
              buf.append(labels[i]);
              buf.append(": ");
              buf.append(v.elementAt(i));
              buf.append('\n');
            }
            prod.setContent(buf.toString());
            product.addElement(prod);
            continue;
          }
        }
        // A symbol with only a minimum whose price is at or above it yields no product. Only a
        // symbol with neither limit reaches the final branch, which reports every quote.
        Double max = (Double) props.get(symbol + "_max");
        if(max != null) {
          double maxval = max.doubleValue();
          reporter.debugMsg(new StringBuffer("target max=").append(maxval).append(",price=").append(price).toString(),
                            null, null, null,  DEBUG_KEY);
          if(maxval != 0 && price > maxval) {
            BasicProduct prod = new BasicProduct(symbol, "quote above max price");
            StringBuffer buf = new StringBuffer();
            buf.append(new StringBuffer("Max price: ").append(max).append('\n').toString());
            for (int i = 0; i < v.size(); i++) {
              buf.append(labels[i]);
              buf.append(": ");
              buf.append(v.elementAt(i));
              buf.append('\n');
            }
            prod.setContent(buf.toString());
            product.addElement(prod);
          }
        } else if(min == null) {
          // gfloat formats the price, so 12.375 becomes "12.38".
          BasicProduct prod = new BasicProduct(symbol, "quote at $"+gfloat(price));
          StringBuffer buf = new StringBuffer();
          for (int i = 0; i < v.size(); i++) {
            buf.append(labels[i]);
            buf.append(": ");
            buf.append(v.elementAt(i));
            buf.append('\n');
          }
          prod.setContent(buf.toString());
          product.addElement(prod);
        }
      }
    }
    catch (ParseException e) {
      // A ParseException is rethrown unchanged; any other exception raised after the stream opened
      // is wrapped as a ParseException, so doFetch does not retry it.
      reporter.assert_(false, "The following error occured on this url - ",
                      url, null, null);
      reporter.reportException(e);
      throw e; // rethrow
    }
    catch (Exception e) {
      reporter.assert_(false, "The following error occured on this url - ",
                      url, null, null);
      reporter.reportException(e);
      throw new ParseException(e.getMessage());
    }
    finally {
      // A failure while closing is ignored so that it cannot hide the result or the exception
      // above.
      try {
        urlStream.close();
      }
      catch (IOException iex) {
      }
    }

  }

  /**
   * Rounds to cents by adding 0.005 and truncating through an int cast, then drops a trailing
   * ".0". Examples: 12.375 becomes 12.38, and 150.0 becomes "150".
   */
  private static String gfloat(double f) {
    f = (double) ((int) ((f + 0.005) * 100)) / 100;
    String s = Double.toString(f);
    if (s.endsWith(".0")) {
      return s.substring(0, s.length() - 2);
    }
    return s;
  }

  /**
   * Returns null if nothing was reported, the single product itself if one was, or otherwise the
   * container holding all of them.
   */
  public Product doFetch() {

    ValueList values = getPropertyValues(SYMBOLS);
    if (values == null) {
      reporter.error("GetQuotePIM requires at least one ticker symbol");
      return null;
    }
    Vector symbols = new Vector();
    Hashtable props = new Hashtable();
    reporter.debugMsg("Values: ", values, " n=" + values.size(), null, DEBUG_KEY);
    for (Enumeration e = values.elements(); e.hasMoreElements(); ) {
      String s = (String) e.nextElement();

      // s may be Tick:Min:Max (must have at least a tick)
      Vector tokens = getTokens(s);
      String symbol = null;
      if(tokens.size() != 0) {
        symbol = (String) tokens.elementAt(0);
        if(symbol.length() == 0) symbol = null;
      }
      if(symbol == null) {
        log("invalid ticker symbol: "+s);
        continue;
      }
      else symbols.addElement(symbol);

      boolean always = true;
      if(tokens.size() >= 2) {
        s = (String) tokens.elementAt(1);
        if(s.length() != 0) {
          props.put(symbol+"_min", Double.valueOf(s));
          always = false;
        }
        // The maximum is read only when there are exactly three tokens, so an entry with more
        // colons keeps only its minimum.
        if(tokens.size() == 3) {
          s = (String) tokens.elementAt(2);
          if(s.length() != 0) {
            props.put(symbol+"_max", Double.valueOf(s));
            always = false;
          }
        }
      }
      // The marker gives every accepted symbol at least one entry in props, so the check below
      // passes even when no symbol has limits.
      if(always) props.put(symbol+"_always", new Boolean(true));
    }

    reporter.debugMsg("Query symbols: "+symbols, null, null, null, DEBUG_KEY);
    reporter.debugMsg("Query targets: "+props, null, null, null, DEBUG_KEY);
    // Each accepted symbol adds an entry to props, so in practice this fails only when every entry
    // was invalid.
    if (symbols.size() == 0 || props.size() == 0) {
      reporter.assert_(false ,
              "GetQuotePIM requires at least one ticker symbol with min/max prices",
              null, null, null);
      return null;
    }

    VectorProduct product = new VectorProduct(getId(), getDescription());
    // An IOException causes a 60 second wait and a second try, then a 120 second wait and a third
    // try. Other exceptions, including ParseException, end fetching with whatever products have
    // been added so far. An interrupt during a wait restores the thread's interrupt flag and stops
    // retrying.
    try {
      setProgress("Trying GetQuotePIM");
      getQuote(product, symbols,props);
    }
    catch (IOException e) {
      try {
        Thread.sleep(60000);
        setProgress("Retrying GetQuotePIM (2)");
        getQuote(product, symbols,props);
      }
      catch (IOException ex) {
        try {
          Thread.sleep(120000);
          setProgress("Retrying getQuotePIM (3)");
          getQuote(product, symbols, props);
        }
        catch (IOException ee) {
          log("Unable to get GetQuotePIM on third try");
        }
        catch(Exception ee) {
          if (ee instanceof InterruptedException) {
            Thread.currentThread().interrupt();
            log("GetQuotePIM interrupted before third try");
          }
        }
      }
      catch(Exception exx) {
        if (exx instanceof InterruptedException) {
          Thread.currentThread().interrupt();
          log("GetQuotePIM interrupted before second try");
        }
      }
    }
    catch(Exception ee) {
    }

    if (product.size() == 0)
      return null;
    if (product.size() == 1)
      return (Product) product.elementAt(0);
    else
      return product;
  }
  /**
   * Splits on every ':' and trims each piece; the result always has at least one element, so ""
   * gives [""] and "a: b" gives ["a","b"].
   */
  private static Vector getTokens(String token) {
    int pos = -1;
    Vector tokens = new Vector();
    while(true) {
      int curpos = token.indexOf(':', pos+1);
      if(curpos == -1) {
        tokens.addElement(token.substring(pos+1).trim());
        break;
      }
      tokens.addElement(token.substring(pos+1, curpos).trim());
      pos = curpos;
    }
    return tokens;
  }

  /**
   * Creates an Exec, turns on both debug keys, and feeds entries that cover a blank entry, no
   * limits, empty limits, a minimum only, a maximum only, and both limits. It prints any result as
   * plain text, then exits.
   */
  public static void main(String[] argv) throws Exception {
      new Exec();
      Alarm.setDebug(GetQuotePIM.DEBUG_KEY, true);
      Alarm.setDebug("logQueries", true);
      GetQuotePIM pim = new GetQuotePIM();
      Vector v = new Vector();
      // First entry may be a blank string - check this
      v.addElement("");
      v.addElement("IBM");
      v.addElement("BA:");

      v.addElement("LU::");
      v.addElement("DELL:18");

      v.addElement("JAGIX:18:");
      v.addElement("GE::150");

      v.addElement("FMAGX:100:150");
      pim.setKind("getQuotePIM");
      pim.setId("test");
      pim.setPropertyValues(SYMBOLS, new ValueList(v));

      Product p = pim.doFetch();
      if (p != null) {
      AsPlainText apt = new AsPlainText();
      StringWriter sw = new StringWriter();
      apt.visit(p);
      apt.writeResults(new PrintLFWriter(sw));
      System.out.println(sw.toString());
      }
    System.exit(0);
  }
}
