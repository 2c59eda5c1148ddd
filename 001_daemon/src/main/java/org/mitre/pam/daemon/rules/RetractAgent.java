/*
 * Jess function retractAgent. It looks up a running agent by the name in its first argument
 * through the global executive. It then hands that agent to the shared AssertAgent and returns
 * whatever that call returns.
 */
package org.mitre.pam.daemon.rules;

import jess.Context;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.ExecToMonitor;

/**
 * retract an agent by name
 */
class RetractAgent implements Userfunction
{
    private String funcName = "retractAgent";
    ExecToEditor exec;
    AssertAgent assertAgent;
    
    RetractAgent(AssertAgent assertAgent) {
	this.assertAgent = assertAgent;
	// The executive comes from ExecGlobal, not from an argument, and is cast to ExecToMonitor at
	// each lookup.
	this.exec = ExecGlobal.getExec();
    }

    public String name() {
	return funcName;
    }

    public Value call(ValueVector vv, Context context)    throws ReteException
    {
	String agentId;

	// 0:function name
	// 1:agent name
	agentId = vv.get(1).stringValue();
	if(agentId ==  null)
	    throw new ReteException("retractAgent",
				    "arg 1 must not be null",
				    "");
	Agent agent = ((ExecToMonitor)exec).getActiveAgent(agentId);

	// An unknown name raises a ReteException with the name as detail, so the rule call fails
	// instead of returning a value.
	if(agent == null)
	    throw new ReteException("retractAgent", "no such agent", agentId);
	return assertAgent.retractAgent(agent);
    }
}
