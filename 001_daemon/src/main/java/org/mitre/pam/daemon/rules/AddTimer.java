package org.mitre.pam.daemon.rules;

import java.util.Vector;

import jess.Context;
import jess.Funcall;
import jess.ReteException;
import jess.Userfunction;
import jess.Value;
import jess.ValueVector;

import org.mitre.pam.daemon.PropertyTimer;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.interfaces.Reporter;

/**
 * This function adds a timer to a PropertyTimer agent and returns
 * true on success.  Arguments:
 * <ol>
 * <li>Agent name
 * <li>alarm name
 * <li>time (in seconds)
 * <li>values (<i>same as the old set_property fact </i>).  Many values are possible.
 * </ol>
 */
class AddTimer implements Userfunction {
	protected ExecToMonitor exec;
	protected Reporter reporter;

	AddTimer( Reporter reporter, ExecToMonitor exec ) {
		this.exec = exec;
		this.reporter = reporter;
	}

	public String name( ) {
		return "addTimer";
	}

	public Value call( ValueVector args, Context context ) {
		// at least 5, for function name, agent name, alarm name, time
		// and one value
		if ( args.size() < 5 ) {
			// Fewer than five arguments returns FALSE without reporting anything.
			return( Funcall.FALSE() );
		}

		try {
			String agentName = args.get(1).stringValue();
			Agent agent = exec.getActiveAgent(agentName);
			// The agent must be active and a PropertyTimer. Otherwise FALSE is returned silently.
			if ( agent == null || !(agent instanceof PropertyTimer) ) {
				return( Funcall.FALSE() );
			}

			String timerName = args.get(2).stringValue();
			PropertyTimer timer = (PropertyTimer) agent;
			// Multiplying by a long avoids int overflow, and the result is absolute milliseconds,
			// so the argument means seconds since the epoch. For example, 90 becomes 90000.
			long time = args.get(3).intValue()*1000L; // in sec
			Vector v = new Vector(args.size() - 4);
			for ( int i = 4; i < args.size(); i++ ) {
				Value value = args.get(i);
				// type 2 is a Jess string
				if ( value.type() == 2 ) {
					v.addElement(value.stringValue());
				} else { 
					v.addElement(value.toString());
				}
			}

			timer.addTimer(timerName,time,v);

			return( Funcall.TRUE() );
		}
		catch ( ReteException re ) {
			// this should never happen unless something is wrong with the rules
			reporter.reportException(re);
		}

		// Reached only after a ReteException, which has already been reported.
		return( Funcall.FALSE() );
	}
}
