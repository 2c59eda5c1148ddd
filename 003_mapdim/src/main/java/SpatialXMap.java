import java.io.File;
import java.util.Properties;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.IPamPlugin;
import org.mitre.pam.util.StreamCopy;

/**
 * Plugin entry point for the map output module. The executive calls these static hooks, and they
 * hold no instance state.
 */
public class SpatialXMap implements IPamPlugin
{
    // Name of our own support subdir
    static final String SUPPORT_DIR = "localofxdim";

    /**
     * Module 'Define' routine
     *
     * Appends the support dir to the class path and defines the module alias.
     */
    public static void defineModules(ExecToController controller)
    {
        try {
            File ofxSupportDirFile = ExecGlobal.getSupportDir(SUPPORT_DIR);
    
            Properties sysProps = System.getProperties();
            String cp = sysProps.getProperty("java.class.path", "");
            // The support dir is appended after the existing entries. If the property is empty,
            // the result starts with the path separator.
            cp += File.pathSeparator + ofxSupportDirFile.getAbsolutePath();
            sysProps.put("java.class.path", cp);
    
            ExecToEditor controllerAsEditor = (ExecToEditor) controller;
    
            // Scripts name the module "putOnLocalMap"; the alias resolves to MapDIM.
            controllerAsEditor.defineModuleAlias("putOnLocalMap",
                    "org.mitre.pam.putter.mapdim.MapDIM");
        } catch (Exception e) {
            ((ExecCallbacks) controller).getExecAsAgent().getReporter().reportException(e);
        }
    }

    //---------------------------------------------------------
    /**
     * Determine if it is safe to load this module, i.e. whether the SpatialX
     * class library can be found.
     *
     * @param controller the executive
     * @param argv the command line arguments
     *
     * @return true iff it safe to load the module
     */
    public static boolean isOkToLoad(ExecToController controller,
            String[] argv)
    {
        try {
            // This probes a single class from the library, which is enough to tell whether the jar
            // is reachable.
            Class.forName("com.ofx.geometry.SxGeometryInterface");
            return true;
        } catch (ClassNotFoundException e) {
            ((ExecCallbacks) controller).getExecAsAgent().getReporter().log(
                    "Map output dim not loaded, can't find ofx.spatialx.jar");
        } catch (Error e) {
            ((ExecCallbacks) controller).getExecAsAgent().getReporter().reportException(e);
        }
        // Reached only through one of the catches; either failure keeps the module from loading.
        return false;
    }

    public static void makeSupportDirIfNeeded(ExecToController controller,
            File zipFileToRead)
    {
        // Uses the same SUPPORT_DIR name that defineModules appends to the class path.
        StreamCopy.makeASupportDir(controller, SUPPORT_DIR, "1", "version.txt",
                zipFileToRead);
    }

    public static String getImplementationVersion()
    {
        // Should get this right from the jar file...
        return "1.0.0";
    }
}
