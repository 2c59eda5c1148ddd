import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.IPamPlugin;

/**
 * PAMSmart is a plugin that adds a reasoner to the PAM Daemon 
 * and a couple of flavors of useful daemon modules.
 */
public class PAMSmart implements IPamPlugin {
	/**
	 * PAM plugin API: tell PAMEditor about the extra modules in this plugin
	 */
	public static void defineModules(ExecToController exec) {
		// The cast requires that the controller passed to this plugin also implements
		// ExecToEditor; any other controller throws ClassCastException here.
		ExecToEditor execToEd = (ExecToEditor) exec;
		// Each alias maps a short module name to the fully qualified class that implements it.
		execToEd.defineModuleAlias("infer", "org.mitre.pam.daemon.rules.Infer");
		execToEd.defineModuleAlias("delayedSetProperty", "org.mitre.pam.daemon.DelayedSetProperty");
		execToEd.defineModuleAlias("propertyTimer", "org.mitre.pam.daemon.PropertyTimer");
	}

	/**
	 * PAM plugin API: tell PAMDaemon if the plugin can be safely loaded.
	 * At the moment this just checks for the presence of the JESS classes.
	 */
	public static boolean isOkToLoad( ExecToController exec, String[] cmdLineArgs ) {
		ExecCallbacks execCb = (ExecCallbacks) exec;
		try {
			// The class is loaded only to probe the classpath. If JESS is absent, the plugin is
			// refused with a warning rather than failing later when the reasoner is used.
			Class.forName("jess.Jesp");
		} catch (ClassNotFoundException e) {
			execCb.getExecAsAgent().getReporter().warning("Can't find JESS classes in the classpath");
			return(false);
		}		
		return(true);
	}
	
	/**
	 * PAM plugin API: return implementation version to daemon
	 * @return implementation version
	 */
	public static String getImplementationVersion() {
		return("1.0.2");
	}
}
