/*
 * Defines the first-run wizard that collects this iPAM's id, host, port, optional HTTP proxy and
 * mail host, then applies them to the executive agent. buildScriptBody builds twelve steps in a
 * fixed order whose indices the yes/no steps jump to, and implementWizardResults reads each step's
 * getValue. With an executive present, it may also set up a small test pipeline, and it declares
 * checkpoint and log-maintenance agents before writing a checkpoint.
 */
package org.mitre.pam.wizard;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecCallbacks;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.HasProperties;
import org.mitre.pam.store.IntegrityException;

/** Creates a wizard to interview and allow the user to respond to questions.
 *
 */
public class StartWizard extends WizardBase1 {
	
	/**
	 * The steps are kept as fields so implementWizardResults can read their answers.
	 */
	private DisplayText intro;	
	private EnterTextLine id;
	private EnterTextLine thisHost;
	private EnterTextLine thisPort;
	private EnterYesNo pamNeedsFirewall;
	private EnterTextLine fireWallHost;
	private EnterTextLine fireWallPort;
	private EnterTextLine mailHost;
	private EnterYesNo createTest;
	private DisplayText infoTest;
	private DisplayText finale;
	private DisplayText finale2;
	
	
	public StartWizard() {
		super("Start Wizard");
	}
	
	
	protected WizardFrame[] buildScriptBody(ExecToController exec) {
		// now create the script we want to follow

		intro = new DisplayText(
			"iPAM can't find a startup file.  This wizard will create one."
			);

		id = new EnterTextLine(
			"Enter an informational id or name for this iPAM.",
			"unnamed"
			);
			
		thisHost = new EnterTextLine(
			"Enter this machines host name.",
			"a.b.c"
			);
			
		thisPort = new EnterTextLine(
			"Enter this iPAM's TCP/IP port number.",
			"19090"
			);
			
		// Steps are counted from zero in the script built below: yes goes to 5, the proxy host,
		// and no skips to 7, the mail host.
		pamNeedsFirewall = new EnterYesNo(
			"Does iPAM need to reach through an Http proxy?",
			false, 5,	7
			);
			
		fireWallHost = new EnterTextLine(
			"Enter the host name of the firewall.",
			"x.y.z"
			);
			
		fireWallPort = new EnterTextLine(
			"Enter the TCP/IP port number for the firewall.",
			"80"
			);
			
		mailHost = new EnterTextLine(
			"Enter the host name for a default SMTP outgoing mail server, such as: mail.example\n(You may leave this blank)",
			""
			);
			
		// Yes goes to step 9, the test description, and no goes to step 10, the first closing
		// message.
		createTest = new EnterYesNo(
			"Would you like the wizard to create a simple test configuration using a local source, and local output?",
			true, 9,	10
			);
			
		infoTest = new DisplayText(
			"The test configuration will create a fixed input every minute and display it to a local window."
			);
			
		finale = new DisplayText(
			"This completes the initial setup.\n" +
			"If you would like to change these settings in the future use a text editor to edit 0checkpts/ckpt.txt\n"
			);
			
		finale2 = new DisplayText(
			"This configuration will be saved within the next few seconds.\n" +
			"You can verify that it has been saved to a checkpoint file by looking at the log window.\n"
			);


		// This order must stay in step with the jump targets above, because inserting a step
		// shifts every later index.
		WizardFrame[] script = new WizardFrame[12];
		int i=0;
		script[i++] = intro;
		script[i++] = id;
		script[i++] = thisHost;
		script[i++] = thisPort;
		script[i++] = pamNeedsFirewall;
		script[i++] = fireWallHost;
		script[i++] = fireWallPort;
		script[i++] = mailHost;
		script[i++] = createTest;
		script[i++] = infoTest;
		script[i++] = finale;
		script[i++] = finale2;
		
		return script;
	}



	/** Applies the answers to the exec and writes a checkpoint.
	 * Without an exec, the answers are only printed.
	 */
	protected void implementWizardResults(ExecToController exec) {
		// Without an exec, only the proxy, test and mail answers are printed; the id, host and
		// port are not.
		if(exec == null) {
			System.out.println("pam need firewall: " + pamNeedsFirewall.getValue());
			System.out.println(" firewall host: " + fireWallHost.getValue());
			System.out.println(" firewall port: " + fireWallPort.getValue());
			System.out.println("create test case: " + createTest.getValue());
			System.out.println("mail host: " + mailHost.getValue());
			return;
		}
		
		Agent theExec = ((ExecCallbacks)exec).getExecAsAgent();

		// common properties of the exec
		((HasProperties)theExec).setProperty("id",((String)id.getValue()));
		((HasProperties)theExec).setProperty("protocolAndHost",
				new StringBuffer("http://").append((String) thisHost.getValue()).toString());
		((HasProperties)theExec).setProperty("serverPortNumber", (String) thisPort.getValue());
		((HasProperties)theExec).setProperty("peerProtocolHostAndPort",
				new StringBuffer("http://").append((String) thisHost.getValue()).append(":").append((String) thisPort.getValue()).toString());

		((HasProperties)theExec).setProperty("debugKey", "logQueries");		

		// mail host is special case;
		String mailHostName = ((String)  mailHost.getValue());
		if( mailHostName != null && mailHostName.length() > 0 ) {
			// left at its default if empty
			((HasProperties)theExec).setProperty("defaultSmtpHostName",mailHostName);
		}
			
			// firewall stuff
			Boolean needsFireWall = ((Boolean) pamNeedsFirewall.getValue());
			// Proxy host and port are applied only on a yes; otherwise the typed values are
			// ignored.
			if(needsFireWall.booleanValue()) {
				((HasProperties)theExec).setProperty("proxyHost",((String) fireWallHost.getValue()));
				((HasProperties)theExec).setProperty("proxyPort",((String) fireWallPort.getValue()));
			}
			
			
			try {
				// test case?				
				Boolean wantTest = ((Boolean) createTest.getValue());
				// Names of the three test agents; the activator is connected to the output and the
				// source to the activator, giving a chain of source, activator, output.
				String pim="Test Source",juggler="test activator",dim="Test Output";
				if(wantTest.booleanValue()) {
					((ExecToEditor)exec).declareNode("getPIM1",pim,null);
					((ExecToEditor)exec).declareNode("putDIM1",dim,null);
					((ExecToEditor)exec).declareNode("passThru",juggler,null);					
					((ExecToEditor)exec).connectNodes(juggler,dim);
					((ExecToEditor)exec).connectNodes(pim,juggler);
					// A period of 60 matches the once-a-minute input described by the infoTest
					// step.
					Agent via = (Agent)((ExecToMonitor)exec).getActiveAgent(juggler);
					((HasProperties)via).setProperty("period","60");					
				}
				// checkpoint agent
				((ExecToEditor)exec).declareNode("checkpoint","ckpt",null);
				// The checkpoint agent gets a period of 600, ten times the test activator's.
				Agent via = (Agent)((ExecToMonitor)exec).getActiveAgent("ckpt");
				((HasProperties)via).setProperty("period","600");
					
				// log file daemons
				((ExecToEditor)exec).declareNode("logFilter","filterTheLogFile",null);
				Agent filter = (Agent)((ExecToMonitor)exec).getActiveAgent("filterTheLogFile");
				// The log filter is enabled to run daily at hour 1, keeping only exceptions after
				// 2 days and deleting everything after 7, with no mail recipient.
				filter.setEnabled(true);
				((HasProperties)filter).setProperty("schedule","daily");
				((HasProperties)filter).setProperty("hourOfDay","1");
				((HasProperties)filter).setProperty("saveExceptionsOnlyAfterNDays","2");
				((HasProperties)filter).setProperty("deleteAllAfterNDays","7");
				((HasProperties)filter).setProperty("mailLogTo","");
				
				
				((ExecToEditor)exec).declareNode("exceptionChecker","checkTheLogFile",null);
				Agent filter1 = (Agent)((ExecToMonitor)exec).getActiveAgent("checkTheLogFile");
				// The exception checker is declared but left disabled, set for minute 1 of each
				// hour with no recipient.
				filter1.setEnabled(false);
				((HasProperties)filter1).setProperty("schedule","hourly");
				((HasProperties)filter1).setProperty("minuteOfHour","1");
				((HasProperties)filter1).setProperty("mailExceptionsTo","");
				
							
				// no more automatic tweaks, lets write it
				exec.checkPoint();
							
			} catch (IntegrityException exception) {
				// A failed declaration skips the remaining setup and the checkpoint; the error is
				// printed, not rethrown.
				exception.printStackTrace(System.err);
			} 
	}
	
	
	/**
	 * Runs the wizard standalone with no executive, so implementWizardResults, if reached, only
	 * prints the answers.
	 */
	public static void main(String[] args) {
		StartWizard wiz = new StartWizard();
		wiz.buildScript(null);
		wiz.runScript(null);
	}
	

}
