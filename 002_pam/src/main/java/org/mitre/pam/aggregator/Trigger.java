/*
 * Reacts to any input by acting on the agents wired to its outputs rather than passing data along.
 * Depending on its boolean properties it enables or disables the output agents, then schedules
 * each schedulable output agent to activate after a configurable delay. buildProduct returns null
 * on both paths, so nothing flows downstream.
 */
package org.mitre.pam.aggregator;

import java.util.Enumeration;

import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.Product;
import org.mitre.pam.interfaces.Schedulable;

public class Trigger extends NoSchedBase {
	protected static final String DELAY	= "activateDelayInSeconds";
	protected static final String ACTIVATE_OUTPUTS = "activateOutputs";
	protected static final String ENABLE_OUTPUTS = "enableOutputs";
	protected static final String DISABLE_OUTPUTS = "disableOutputs";
	public Trigger() {
		setDescription("When an input is present, agents at the output are activated");
		metaIntegerInfo(DELAY,0,"Number of seconds to delay before taking action");
		metaBooleanInfo(ACTIVATE_OUTPUTS,true,"Activate handlers connected to output");
		metaBooleanInfo(ENABLE_OUTPUTS,false,"Enable handlers connected to output (overrides disableOutputs)");
		metaBooleanInfo(DISABLE_OUTPUTS,false,"Disable handlers connected to output");
	}
	protected Product buildProduct(Product inProduct) {
		// We ignore the inputs, rather, when they are sent, the corresponding outputs
		// are activated
		boolean activate = getBooleanProperty(ACTIVATE_OUTPUTS,true);
		boolean enable = getBooleanProperty(ENABLE_OUTPUTS,false);
		boolean disable = getBooleanProperty(DISABLE_OUTPUTS,false);
		
		// Enabling wins over disabling: when both are set, disableOutputs is cleared in the stored
		// properties, so later runs see only enable.
		if (enable && disable) 
			setProperty(DISABLE_OUTPUTS,false);
		if (enable || disable) {
			Enumeration sinks = this.getFullSinkElementEnumeration();
			while (sinks.hasMoreElements()) {
				Agent agentToEnable = (Agent) sinks.nextElement();
				if (logActivity) {
					if(enable)
						reporter.log(new StringBuffer("\"").append(agentToEnable.getId()).append("\" enabled").toString());
					else
						reporter.log(new StringBuffer("\"").append(agentToEnable.getId()).append("\" disabled").toString());
				}
					
				// One flag drives every sink, so enable=true turns them all on and enable=false
				// (reached only when disable is set) turns them all off.
				agentToEnable.setEnabled(enable);
			}
		}
			
		if (activate) {
			// All sinks share one fire time, computed once before the loop; a delay of 30 gives
			// now plus 30000 ms.
			long timeToTrigger = System.currentTimeMillis() + (1000L*getIntegerProperty(DELAY,0));
			Enumeration sinks = getSinkList().elements();
			while (sinks.hasMoreElements()) {
				Agent agentToTrigger = (Agent) sinks.nextElement();
				if (agentToTrigger instanceof Schedulable) {
					if (logActivity)
						reporter.log(new StringBuffer("\"").append(agentToTrigger.getId()).append("\" triggered").toString());
					((Schedulable)agentToTrigger).activateAt(timeToTrigger);
				}
				else {
					reporter.error(new StringBuffer("Can not trigger agent \"").append(agentToTrigger).append("\" because it is not scheduleable").toString());
				}
			}
			return null;
		}
		return null; // Pass all activation information directly to destination.
	}
}
