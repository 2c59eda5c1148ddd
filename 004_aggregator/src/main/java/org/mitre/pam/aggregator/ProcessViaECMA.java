/*
 * Runs a user-supplied ECMAScript file against each input product. buildProduct checks the path,
 * makes sure the shared evaluator exists, and reads the whole file into a buffer. executeScript
 * then evaluates that text as a function body. The evaluator is created only once per class and
 * reused by every instance. Any failure is reported, and the result is then null.
 */
package org.mitre.pam.aggregator;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Product;

/**
 * This is an agent who evaluates an ECMAScript file with a FESI
 * evaluator.  The script is run as a function with the parameters
 * "agent" (this module) and "product" (the input product); if it
 * returns a Product, that product is returned.
 */
public class ProcessViaECMA extends NoSchedBase {

  public static final String SCRIPT_FILE = "scriptFile";
  public static final String SUPPORT_SUB_DIR = "ECMAScriptLib";

  private static final String DEFAULT_SCRIPT = "sample.es";
  /**
   * This is static and volatile so that init can create it once and every instance can share it
   * through double-checked locking.
   */
  protected static volatile JSGlobalObject jsGlobal = null;

  private static final String[] jsExtensions = {
        "FESI.Extensions.JavaAccess", 
        "FESI.Extensions.BasicIO", 
        "FESI.Extensions.FileIO"
  };

  /**
   * Constructor.
   * </p><p>
   * Initializes the description and property settings.
   */
  public ProcessViaECMA() 
  {
    super();

    setDescription("Applies a script to the product");

    // The default is the support subdirectory's absolute path, a separator and sample.es, for
    // example /base/ECMAScriptLib/sample.es when that directory is /base/ECMAScriptLib.
    StringBuffer defaultScriptFile = new StringBuffer(ExecGlobal.getSupportDir(SUPPORT_SUB_DIR).getAbsolutePath());
    defaultScriptFile.append(File.separator).append(DEFAULT_SCRIPT);
    setProperty(SCRIPT_FILE, defaultScriptFile.toString());
    metaStringInfo(SCRIPT_FILE, defaultScriptFile.toString(), 
                   "ECMAScript to execute");
  }

  /**
   * Reads the script file and evaluates it against the given product.
   */
  protected Product buildProduct(Product jugglersProduct) {

    String script = getStringProperty(SCRIPT_FILE, "");
    if ( script.length() == 0 ) {
      reporter.error("missing value for scriptFile");
      return null;
    }
    File file = new File(script);
    if ( !file.exists() ) {
      reporter.error("script '"+script+"' does not exist");
      return null;
    }

    BufferedReader reader = null;
    try {
      // The evaluator must exist before executeScript dereferences jsGlobal.
      init();
      reader = new BufferedReader(new FileReader(file));
      StringBuffer buf = new StringBuffer();
      String line = null;
      // readLine strips line terminators, so a newline is appended after every line to keep the
      // script's line structure.
      while ( ( line = reader.readLine() ) != null) {
        if (line.length() != 0)
          buf.append(line);
        buf.append('\n');
      }

      // A blank line still adds a newline, so this catches only a file with no lines at all; two
      // blank lines give a length of 2 and still get evaluated.
      if ( buf.length() == 0 ) {
        reporter.warning("no script to evaluate");
        return null;
      }

      return executeScript(buf, jugglersProduct);

    } catch ( Exception ex) {
      reportException(ex);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ioe) {}
      }
    }
    return null;
  }

  protected Product executeScript(StringBuffer scriptBuf, Product jugglersProduct) throws JSException {

    // The script text becomes a function body in which agent is bound to this module and product
    // to the input product.
    Object o = jsGlobal.evalAsFunction(scriptBuf.toString(), 
                                  new String[] {"agent", 
                                                "product" }, 
                                  new Object[] {this, 
                                                jugglersProduct });

    // A null result returns null without a warning; any other non-Product result is warned about
    // and dropped.
    if ( o != null ) {
      if ( o instanceof Product )
        return (Product)o;
      else
        reporter.warning("returned object is not a product: "+o);
    }
    return null;
  }

  protected void init() throws JSException {
    if ( jsGlobal != null)
      return;

    synchronized ( ProcessViaECMA.class ) {
      // This second check inside the lock stops two threads that both saw null from each creating
      // an evaluator.
      if ( jsGlobal == null )
        jsGlobal = JSUtil.makeEvaluator(jsExtensions);
    }
  }
}
