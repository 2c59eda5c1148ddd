/*
 * Builds a "get" task that stores the sink receiving its result and a put token, and refuses null
 * for either; two string forms serve tracing and labeling.
 */
package org.mitre.pam.executive;

import org.mitre.pam.interfaces.Doer;
import org.mitre.pam.interfaces.Sink;
import org.mitre.pam.interfaces.Task;
import org.mitre.pam.interfaces.Tasker;

/**
 * a "get" command whose result is delivered to a sink.
 * 
 */
public class GetCommand extends Command {

	/**
	 * constructor called by DIM implementor
	 */
	public GetCommand(Tasker tasker, Doer doer, Sink sink, Task putToken) {

		super(tasker, doer, "get");
		this.sinkArg = sink;
		this.putToken = putToken;
		// The key is checked first so that the short string is built only when message-flow
		// tracing is on.
		if (reporter.isDebugKey(ExecGlobal.TRACE_MSG_FLOW)) {
		    reporter.debugMsg(this, "new (),", this.toShortString(),
				null, ExecGlobal.TRACE_MSG_FLOW);
		}
		// These checks run after tracing, so a null sink still shows in the trace as "null".
		if (sink == null) {
			throw new RuntimeException("null sink");
		}
		if (putToken == null) {
			throw new RuntimeException("null putToken");
		}
	}

	public String toShortString() {
		return new StringBuffer("(").append(command).append(", from= ")
		.append(this.doer).append(", deliverTo= ").append(sinkArg).append(
			")").toString();
	}

	public String toString() {
		return new StringBuffer("GetCommand").append(Integer.toString(idNumber)).toString();
	}

}
