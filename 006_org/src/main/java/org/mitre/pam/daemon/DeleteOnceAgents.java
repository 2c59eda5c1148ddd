/*
 * Removes agents tied to one-shot jugglers once those jugglers have run. Each run first collects,
 * by id, every active juggler whose schedule is "once" and whose nextUpdateTime reads "already ran
 * once". It then scans the active modules of each type in typesToCheck and deletes any agent whose
 * deleteAfterAgentRunsOnce property names a collected id. The expiredAgents table links the two
 * passes and is rebuilt on every run.
 */
package org.mitre.pam.daemon;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.Juggler;
import org.mitre.pam.store.IntegrityException;

public class DeleteOnceAgents extends DaemonBase{
	
	Hashtable expiredAgents= new Hashtable(200,100f);

	public DeleteOnceAgents(){
		this.setPeriod(303L);
		
			//Grace period - if a "once" agent is created, don't even think about deleting it for a while
		this.updateComputer.setLastUpdateTime( System.currentTimeMillis()+ 2*60*1000);
		
		// Deletion logging is off by default; the flag is read once per run, before the deletion
		// pass.
		this.setProperty(LOG_DELETIONS, "false");
		metaBooleanInfo(LOG_DELETIONS, false, "Make system log entry when an agent is deleted");
		
	}
	
	
	/**
	 * Deletes the agents that depend on a "once" juggler which has already run.
	 */
	public void doDaemonTask(){
		
		ExecToMonitor monitor= (ExecToMonitor)Module.exec;

		// Cleared first so that ids collected in an earlier run cannot cause deletions now.
		expiredAgents.clear();
		
		Enumeration alljugglers= monitor.getListOfActiveModules(3);
		while(alljugglers.hasMoreElements()){
			Object nextOb= alljugglers.nextElement();
			if( !(nextOb instanceof Juggler)) continue;
			Juggler nextJuggler= (Juggler)nextOb;
			String schedule= nextJuggler.getStringProperty( "schedule", "");
			if( schedule != "once") continue;
			
			String ntime= nextJuggler.getStringProperty("nextUpdateTime", "");
			if( ntime != "already ran once") continue;
			
			// Keyed by juggler id, the same value an agent stores in deleteAfterAgentRunsOnce.
			expiredAgents.put( nextJuggler.getId(), nextJuggler);
			reporter.debugMsg(this, "expired -", nextJuggler.getId(), null, DEBUG_KEY);
		}	
		if(expiredAgents.size()==0) return; //Nuttin to do
		

		boolean logGreyAndNotRes= this.getBooleanProperty(LOG_DELETIONS, false );
			
	
		ExecToEditor editor = (ExecToEditor)Module.exec;
		for(int jj=0; jj< typesToCheck.length; jj++){
			Enumeration allGateways= editor.getListOfActiveModules( typesToCheck[jj] );

			while(allGateways.hasMoreElements() ) {
			
				Agent nextAgent = (Agent)allGateways.nextElement();	
			
				String dependsOnName= nextAgent.getStringProperty( DEPENDS_ON,  DEFAULT_DEPENDENT );
				// An agent without the property gets "ignore" and is left alone.
				if( dependsOnName == DEFAULT_DEPENDENT) continue;
				
				if(! expiredAgents.containsKey( dependsOnName) ) continue;
				
				
				try{
					editor.deleteNode( nextAgent.getId() );
					if( logGreyAndNotRes)reporter.log("deleted agent\t"+ nextAgent.getId()  );
				} catch(IntegrityException ies){
					reporter.warning("can't delete agent\t"+ nextAgent.getId() );
				}
			}
		}
		

	}
	
	private static final String DEBUG_KEY="DeleteOnceAgents";
	public static String DEPENDS_ON= "deleteAfterAgentRunsOnce";
	
	private static int[] typesToCheck= new int[]{1,
		2, 
		3 };
	private final static String LOG_DELETIONS= "logDeletions";
	private final static String DEFAULT_DEPENDENT= "ignore";
	
}
