package org.mitre.pam;

import java.io.File;
import java.io.IOException;

import org.mitre.pam.executive.Exec;
import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.VersionInfo;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecToController;

/**
 * This is the main driver for all things iPAM.  All that is really required to
 * run iPAM is:
 * <br>
 * <code>
 * java org.mitre.pam.PAM <configfile>
 * </code>
 * <br>
 * <pre>
 * All command line arguments that start with "-" dash are taken to be flags.
 *   The first argument that doesn't start <br>
 * with a "-" is taken as a file name.  The first such file name is taken to be
 * the one that is used for loading the initial state of the iPAM executive.<br>
 *
 * Flags:<br>
 * -nogui  Skip showing the GUI.
 * </pre>
 *
 */

public class IPAM {

    /**
     * Never assigned here; echoVersionString builds its string in a local variable of the same
     * name.
     */
    static String versionString;

    /**
     * Arguments are read in order. Help and version requests return before any executive is
     * created or started. The first argument without a leading dash is the start file, and
     * scanning stops there, so "cfg -nogui" ignores -nogui.
     */
    public static void main(String[] args) {

      boolean faceless = false;
      String startFile = null;

      if (args != null) {

        for (int i = 0; i < args.length; i++) {

            if (args[i] != null) {

                if (args[i].equals("-?")) {

                    echoHelp();
                    return;

                } else if (args[i].equals("-version")) {

                    echoVersionString();
                    return;

                } else if (args[i].equals("-help")) {

                    echoHelp();
                    return;

                } else if (args[i].equals("-nogui")) {

                    faceless = true;

                } else if (!args[i].startsWith("-")) {

                    startFile = args[i];
                    break;
                }
            }
         }
      }

      // An executive already registered in ExecGlobal is reused; otherwise a new one is made. The
      // casts below require it to implement ExecToController and ExecCallbacks.
      Object exec = ExecGlobal.getExec();

      if (exec == null) {
          exec = new Exec();
      }

      try {

        if (startFile == null) {

            // With no start file, the default checkpoint is used only if it exists; otherwise the
            // executive starts with a null configuration. The full argument array is always passed
            // on.
            File configFile = ((ExecToController) exec).getDefaultCheckPointFile();

            if (configFile.exists()) {

                ((ExecToController) exec).startFromConfig(configFile, !faceless, args);

            } else {

                ((ExecToController) exec).startFromConfig(null, !faceless, args);
            }

        } else {

            ((ExecToController) exec).startFromConfig(new File(startFile), !faceless, args);
        }

      } catch (Exception e) {

        // Any startup failure ends the process with status 1 before the GUI or web listener
        // starts.
        System.err.println(e.getMessage());
        System.err.println("Could not create initial configuration");
        e.printStackTrace(System.err);
        Runtime.getRuntime().exit(1);
      }

      if (!faceless) {

        ((ExecToController) exec).setToolPickerVisibility(true);
      }

      // Failing to open the web listener is reported through the agent's reporter and exits with
      // status 1.
      try {

        ((ExecToController) exec).listenForWebConnections();

      } catch (IOException e) {

        ((ExecCallbacks) exec).getExecAsAgent().getReporter().reportException(e);
        System.exit(1);
      }
    }

    protected static void echoHelp() {
        System.out.println("jre -classpath <classpath> org.mitre.pam.IPAM "
                         + "[-help] [-nogui] [startfile]");
    }

    /**
     * The build numbers are printed in the order 1, 2, 0. For example, values 12, 3 and 4 at
     * indexes 0, 1 and 2 print "iPAM 3.4.12".
     */
    protected static void echoVersionString() {
        int major = VersionInfo.getBuildNumber(1);
        int minor = VersionInfo.getBuildNumber(2);
        int build = VersionInfo.getBuildNumber(0);

        String versionString = new StringBuffer("iPAM ")
                                    .append(Integer.toString(major))
                                    .append(".")
                                    .append(Integer.toString(minor))
                                    .append(".")
                                    .append(Integer.toString(build)).toString();

        System.out.println(versionString);
    }
}
