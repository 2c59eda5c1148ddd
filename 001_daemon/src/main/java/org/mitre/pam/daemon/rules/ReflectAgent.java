/*
 * Collects the rule functions this daemon gives a Jess engine. Infer passes it to addUserpackage,
 * which calls add with the engine. add registers one shared AssertAgent as a function and as a
 * clear and reset listener, then adds helper functions built on that agent, the executive or the
 * reporter.
 */
package org.mitre.pam.daemon.rules;

import jess.Rete;
import jess.Userpackage;

import org.mitre.pam.interfaces.ExecToEditor;
import org.mitre.pam.interfaces.Reporter;

////////////////////////////////////////////////////////////////////////
class ReflectAgent implements Userpackage
{
    AssertAgent aa;
    ExecToEditor exec;
    Reporter reporter;
    ReflectAgent( ExecToEditor exec, Reporter reporter,
		  SyncSemaphore triggerObject) {
	// One AssertAgent per ReflectAgent; every function built in add that takes it gets this same
	// instance.
	this.aa = new AssertAgent(exec, reporter,triggerObject);
	this.exec = exec;
	this.reporter = reporter;
    }

    // register the agent and utility functions with the engine
    public void add( Rete engine ) {
	AssertKind ak;
	// The engine is handed to the AssertAgent before registration, so it has it before any rule
	// can call it.
	aa.setEngine(engine);

	engine.addUserfunction(aa);
	engine.addClearable(aa);
	engine.addResetable(aa);

	// AssertKind is added as a reset listener only, unlike the AssertAgent, which also hears
	// clear.
	ak = new AssertKind(aa);
	engine.addUserfunction(ak);
	engine.addResetable(ak);
	
	engine.addUserfunction(new RetractAgent(aa));
	engine.addUserfunction(new AssertAllAgents(aa));
	engine.addUserfunction(new AssertAgentAndConnections(aa,reporter,exec));

	engine.addUserfunction(new AssertReport(exec,aa));

	engine.addUserfunction(new AssertAgentAttributes(aa,reporter,exec));
	engine.addUserfunction(new DumpFacts(engine));
	engine.addUserfunction(new EditAgent());
	engine.addUserfunction(new SendEMail());
	engine.addUserfunction(new CopyFile(reporter));
	engine.addUserfunction(new AgentExists(reporter,exec));
        engine.addUserfunction(new AddTimer(reporter,exec));
	engine.addUserfunction(new WriteToLog(reporter,exec));
        engine.addUserfunction(new FactStartsWith(engine));
	engine.addUserfunction(new FindFact(engine));
	engine.addUserfunction(new BuildUniqueAgent(reporter,exec));
    }
}
