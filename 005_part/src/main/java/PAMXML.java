import java.io.File;

import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.IPamPlugin;
import org.mitre.pam.util.StreamCopy;

public class PAMXML implements IPamPlugin {
    /**
     * The flags start true and only isOkToLoad clears them, so defineModules must run after it or
     * every alias is defined. Once cleared, a flag stays false for the life of the class.
     */
    private static boolean yesXSLP = true;
    private static boolean yesXML4j = true;
    private static boolean yesFESI = true;

    /**
     * Define the XML-related module aliases.
     * processViaXSL is only defined when both xml4j and XSL:P were found;
     * processViaECMAScript is only defined when FESI was found.
     *
     * @param eExec not null
     */
    public static void defineModules(ExecToController eExec) {
        // forwardAsXMLFile needs no optional library and is always tried first. An exception stops
        // the remaining aliases, but those already defined stay. eExec must implement both
        // ExecToEditor and ExecCallbacks.
        try {
            ((ExecToEditor) eExec).defineModuleAlias("forwardAsXMLFile", "org.mitre.pam.aggregator.ForwardAsXMLFile");
            // XSL processing needs both the xml4j parser and XSL:P.
            if (yesXML4j && yesXSLP) {
                ((ExecToEditor) eExec).defineModuleAlias("processViaXSL", "org.mitre.pam.aggregator.ProcessViaXSL");
            } else {
                ((ExecCallbacks) eExec).getExecAsAgent().getReporter().warning("Can\'t load processViaXSL");
            }
            if (yesFESI) {
                ((ExecToEditor) eExec).defineModuleAlias("processViaECMAScript", "org.mitre.pam.aggregator.ProcessViaECMA");
            } else {
                ((ExecCallbacks) eExec).getExecAsAgent().getReporter().warning("Can\'t load processViaECMAScript");
            }
        } catch (Exception ee2) {
            ((ExecCallbacks) eExec).getExecAsAgent().getReporter().reportException(ee2);
            return;
        }
        return;
    }

    /**
     * Checks which optional libraries are on the classpath.
     * An Error is reported rather than passed along, and the plugin is then not loaded.
     */
    public static boolean isOkToLoad(ExecToController eExec, String[] args) {
        // An Error from class loading returns false; flags cleared before it stay false.
        try {
            try {
                Class.forName("com.ibm.xml.parser.Parser");
            } catch (ClassNotFoundException e) {
                yesXML4j = false;
                ((ExecCallbacks) eExec).getExecAsAgent().getReporter().warning("Can\'t find xml parser; Is xml4j in the classpath?");
            }
            try {
                Class.forName("FESI.Interpreter.Evaluator");
            } catch (ClassNotFoundException e) {
                yesFESI = false;
                ((ExecCallbacks) eExec).getExecAsAgent().getReporter().warning("Can\'t find ECMAScript interpreter; Is FESI in the classpath?");
            }
            try {
                Class.forName("com.kav.xsl.XSLProcessor");
            } catch (ClassNotFoundException e) {
                yesXSLP = false;
                ((ExecCallbacks) eExec).getExecAsAgent().getReporter().warning("Can\'t find xsl:p interpreter; Is xslp in the classpath?");
            }
        } catch (Error ee) {
            ((ExecCallbacks) eExec).getExecAsAgent().getReporter().reportException(ee);
            return false;
        }
        return true;
    }

    /**
     * Make the support directories used by the XSL and ECMAScript modules, if needed.
     */
    public static void makeSupportDirIfNeeded(ExecToController eExec, File appFile) {
        StreamCopy.makeASupportDir(eExec, "viaXMLorXSL", "3", "version.txt", appFile);
        StreamCopy.makeASupportDir(eExec, "ECMAScriptLib", "2", "version.txt", appFile);
    }

    public static String getImplementationVersion() {
        // Yields "1.0.3".
        return ("1" + ".0" + ".3");
    }
}
