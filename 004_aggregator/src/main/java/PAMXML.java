/*
 * Registers this plugin's modules with the controller, depending on which optional libraries are
 * on the classpath. isOkToLoad probes for the XML parser, the ECMAScript interpreter and the XSL
 * processor, and clears a static flag for each one it cannot find. defineModules always defines
 * the XML-file alias, but defines the XSL and ECMAScript aliases only while their flags are still
 * true. The flags start true, so defineModules filters the aliases only if isOkToLoad has already
 * run.
 */
import java.io.File;

import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.IPamPlugin;
import org.mitre.pam.util.StreamCopy;

public class PAMXML implements IPamPlugin {


  /**
   * These flags are static and shared by every call; a flag is set false when its class is missing
   * and is never set back to true.
   */
  private static boolean yesXSLP   = true;
  private static boolean yesXML4j  = true;
  private static boolean yesFESI   = true;

  static final String SUP_DIR = "viaXMLorXSL";
  static final String SUP_DIR2 = "ECMAScriptLib";
  
  /**
   * This defines the xml module (ForwardAsXMLFile) and, if the 
   * required jars are present, the xsl and ECMAScript modules
   * (ProcessViaXSL, ProcessViaECMA).
   */
    public static void defineModules(ExecToController tc) 
    {
      try {

 
	((ExecToEditor)tc).defineModuleAlias 
	("forwardAsXMLFile", "org.mitre.pam.aggregator.ForwardAsXMLFile");
	
	// The XSL module needs all three libraries, not only the XSL processor.
	if (yesXML4j && yesXSLP && yesFESI) 
	    ((ExecToEditor)tc).defineModuleAlias
		("processViaXSL","org.mitre.pam.aggregator.ProcessViaXSL");
	else
	  ((ExecCallbacks)tc).getExecAsAgent().getReporter().warning("Can't load processViaXSL");


	if (yesFESI) 
	    ((ExecToEditor)tc).defineModuleAlias
		("processViaECMAScript","org.mitre.pam.aggregator.ProcessViaECMA");
	else
	    ((ExecCallbacks)tc).getExecAsAgent().getReporter().warning("Can't load processViaECMAScript");

      }
      catch(Exception e) {
	((ExecCallbacks)tc).getExecAsAgent().getReporter().reportException(e);
      }
    }

   /**
    * A missing class only produces a warning and still returns true; false is returned only when
    * an Error escapes while the classes are being loaded.
    */
   public static boolean isOkToLoad(ExecToController tc, String[] args) 
   {
     try {
       try {
	 Class.forName("com.ibm.xml.parser.Parser");
       } catch (ClassNotFoundException e) 
	 {
	   yesXML4j = false;
	   ((ExecCallbacks)tc).getExecAsAgent().getReporter().warning("Can't find xml parser; Is xml4j in the classpath?");
	 }
       
       try {
	 Class.forName("FESI.Interpreter.Evaluator");
       } catch (ClassNotFoundException e) {
	 yesFESI = false;
	 ((ExecCallbacks)tc).getExecAsAgent().getReporter().warning("Can't find ECMAScript interpreter; Is FESI in the classpath?");
       }

       try {
	 Class.forName("com.kav.xsl.XSLProcessor");
       } catch (ClassNotFoundException e) {
	 yesXSLP = false;
	 ((ExecCallbacks)tc).getExecAsAgent().getReporter().warning("Can't find xsl:p interpreter; Is xslp in the classpath?");
       }

       return true;
     } catch (Error e) {
       ((ExecCallbacks)tc).getExecAsAgent().getReporter().reportException(e); 
       return false;
     }
   } 

 public static void makeSupportDirIfNeeded(ExecToController p_EInt,
					   File p_Jar)
     {
       // Both support directories are made from the same jar with the same version arguments.
       StreamCopy.makeASupportDir (p_EInt, SUP_DIR, "2", "version.txt", 
				   p_Jar);
       StreamCopy.makeASupportDir (p_EInt, SUP_DIR2, "2", "version.txt", 
				   p_Jar);
     }
 
 public static String getImplementationVersion () { return "1.0.2"; }
 
}
