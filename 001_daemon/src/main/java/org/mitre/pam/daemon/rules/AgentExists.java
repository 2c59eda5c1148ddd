package org.mitre.pam.daemon.rules;

import jess.Context;
import jess.Funcall;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.Reporter;

/**
 * This function returns true if the agent exists.
 * name of the agent: (agentExists agent_name );
 */
class AgentExists implements Userfunction {
	protected ExecToMonitor exec;
	protected Reporter reporter;

	AgentExists( Reporter reporter, ExecToMonitor exec ) {
		this.exec = exec;
		this.reporter = reporter;
	}

	public String name( ) {
		return "agentExists";
	}

	public Value call( ValueVector args, Context context ) {
		// exactly 2, for function name and agent name
		if ( args.size() != 2 ) {
			// A wrong argument count returns FALSE, the same as a missing agent, so the caller
			// cannot tell the two cases apart.
			return( Funcall.FALSE() );
		}

		try {
			String name = args.get(1).stringValue();
			// Only agents that are currently active count as existing.
			if ( exec.getActiveAgent(name) != null ) {
				return( Funcall.TRUE() );
			}

			return( Funcall.FALSE() );
		}
		catch ( ReteException re ) {
			// this should never happen unless something is wrong with the rules
			reporter.reportException(re);
		}

		return( Funcall.FALSE() );
	}
}
