/*
 * Starts one PAM process on a config of infer, timer, delayed-set, checkpoint and file-relay
 * agents, plus a local SMTP server, before any test runs. The tests then only watch what that run
 * leaves behind: log lines, files the rules write, the mail the server receives and the
 * checkpoint. All tests share the static run and server, so each waits on its own evidence instead
 * of starting anything. stop() kills the process before the server, so no mail is sent to a
 * stopped server.
 */
package org.mitre.pam.daemon.rules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.Flows;
import org.mitre.pam.PamRun;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * PAMSmart in an executive started on a config: infer runs a rule file on the executive's agents
 * (through the Jess stand-in) and acts on them, propertyTimer rings the timers the rules set,
 * delayedSetProperty sets its property; the mistakes their code checks for are logged.
 */
class InferIT
{
    static PamRun pam;
    static GreenMail mail;

    @BeforeAll
    static void start() throws Exception
    {
        // Listens on the standard SMTP port on loopback, which the rules' sendMail and the exec's
        // defaultSmtpHostName both name as localhost.
        mail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        mail.start();
        pam = new PamRun("infer");
        // Timer times are given in epoch seconds, so ping is due about 3 s after start and later
        // about an hour after, long after the tests end.
        long now = System.currentTimeMillis() / 1000;
        pam.write("in/a.txt", "hello");
        // addTimer with only three arguments is expected to fail, which the rule logs as "timer
        // refused". The build rule asserts (built) first so it fires once, and the more rule
        // retracts it.
        pam.write("rules.clp", String.join("\n",
            "; rules for the running executive",
            "(defrule inbox-seen (pamAgent (kind getDirectory) (id ?id)) =>",
            "  (writeToLog log (str-cat \"rule saw \" ?id))",
            "  (editAgent ?id setProperty ruleMark seen))",
            "(defrule connected (pamConnection ?from ?to) => (writeToLog log \"connection\" ?from \"->\" ?to))",
            "(defrule marked (pamAgent3 ?id ruleMark seen) =>",
            "  (writeToLog log \"marked\" ?id)",
            "  (addTimer timer ping " + (now + 3) + " pong)",
            "  (addTimer timer later " + (now + 3600) + " kept)",
            "  (if (not (addTimer timer empty 5)) then (writeToLog log \"timer refused\")))",
            "(defrule alarm (pamAgent3 ?t user_alarm.ping pong) => (writeToLog log \"alarm rang on\" ?t))",
            "(defrule build (pamAgent (id \"outbox\")) (not (built)) =>",
            "  (assert (built))",
            "  (bind ?n (buildUniqueAgent putDirectory spare))",
            "  (writeToLog log \"built\" ?n)",
            "  (editAgent ?n setProperty localTargetDirectory out2))",
            "(defrule more ?b <- (built) =>",
            "  (retract ?b)",
            "  (if (and (agentExists outbox) (not (agentExists nosuch))) then (writeToLog log \"outbox exists, nosuch not\"))",
            "  (writeToLog log \"starts with\" (factStartsWith pamAgent3 \"inbox\" sourceDirectory))",
            "  (writeToLog log \"found\" (findFact pamConnection \"inbox\" \"relay\"))",
            "  (copyFile in/a.txt copied.txt)",
            "  (editAgent outbox removeProperty makeIndexPage)",
            "  (editAgent extra createOfType putDirectory)",
            "  (editAgent relay connectOutputTo extra)",
            "  (editAgent relay disconnectOutputTo extra)",
            "  (editAgent extra destroy)",
            "  (editAgent timer activateASAP)",
            "  (retractAgent relay)",
            "  (sendMail \"rules say hi\" \"from the rules\" ops@localhost brain@localhost localhost)",
            "  (dump-facts facts.txt))",
            "(reset)",
            "(assertAgentOfKind getDirectory)",
            "(assertAgentAndConnections relay)",
            "(assertReportAgent timer)",
            "(assertAgentWithAttribute localTargetDirectory out)",
            "(run)"));
        // Only edits an agent that does not exist, so its log line is the one checked in
        // anUnknownAgentAndASyntaxErrorAreReported.
        pam.write("unknown.clp", "(editAgent nosuch setProperty a b)");
        // The rule lacks its closing parenthesis, so loading it ends in the parser's end-of-input
        // error.
        pam.write("broken.clp", "(defrule half (foo) => (printout t \"x\" crlf)");
        Flows f = new Flows();
        f.node("infer", "brain", "(startingRuleFile rules.clp)");
        f.node("infer", "unknown", "(startingRuleFile unknown.clp)");
        f.node("infer", "broken", "(startingRuleFile broken.clp)");
        f.node("propertyTimer", "timer", "(period 2)");
        // Has a set time and string, so its target is expected to become "fired". notime has no
        // setTime, so it logs that the alarm time is missing.
        f.node("delayedSetProperty", "later", "(setTime 1000) (setString fired) (period 2)");
        f.node("delayedSetProperty", "notime", "(period 2)");
        // Saves 0checkpts/ckpt.txt and ckpt.ps every 4 s, the files the tests read for agents and
        // pending timers.
        f.node("checkpoint", "saver", "(period 4) (lastUpdateLong 0)");
        // Gives the connected rule two links to log: inbox to relay and relay to outbox.
        f.wire(f.node("getDirectory", "inbox", "(sourceDirectory in)"), f.node("passThru", "relay", "(schedule periodic) (period 3)"));
        f.wire("passThru relay", f.node("putDirectory", "outbox", "(localTargetDirectory out)"));
        pam.config("(defaultSmtpHostName localhost)", f.nodes(), f.connectors());
        pam.start("-nogui", "cfg.pdif");
    }

    @AfterAll
    static void stop()
    {
        pam.close();
        mail.stop();
    }

    @Test
    void rulesFireOnTheAgentsAndActOnTheExecutive() throws Exception
    {
        // Waits for the rule engine to load before waiting for any rule's output.
        pam.awaitLog("loading PAMSmart", 30);
        // The unique agent's name, spareputDirectory1, joins the given prefix, the kind and a
        // counter.
        for (String line : new String[] { "rule saw inbox", "connection inbox -> relay", "connection relay -> outbox", "marked inbox",
            "timer refused", "built spareputDirectory1", "outbox exists, nosuch not", "starts with <Fact-", "found <Fact-" })
            pam.awaitLog(line, 30);
        pam.awaitText("copied.txt", "hello", 30);
        String facts = pam.read("facts.txt");
        // ruleMark set by editAgent appears as a pamAgent3 fact, and "For a total of" shows the
        // dump reached its end.
        assertTrue(facts.contains("(pamAgent3 \"inbox\" ruleMark \"seen\")") && facts.contains("For a total of"), facts);
        // retractAgent relay must have removed relay's passThru fact before the dump.
        assertFalse(facts.contains("(pamAgent (kind passThru)"), "relay retracted\n" + facts);
        pam.await("the mail the rules sent", 60, () -> Arrays.stream(mail.getReceivedMessages()).anyMatch(m -> GreenMailUtil.getBody(m).contains("rules say hi")));
        // Reads the checkpoint as soon as it is non-empty. The two waits after it cover later
        // saves that hold the built agent and its out2 target.
        String ckpt = pam.read("0checkpts/ckpt.txt");
        pam.awaitText("0checkpts/ckpt.txt", "spareputDirectory1", 30);
        pam.awaitText("0checkpts/ckpt.txt", "out2", 30);
        // extra is created and destroyed in the same rule, so the checkpoint is not expected to
        // keep it.
        assertFalse(ckpt.contains("(putDirectory extra"), ckpt);
    }

    @Test
    void timersRingAndSurviveTheCheckpoint() throws Exception
    {
        // Fires once the ping timer, due about 3 s after start, has rung and set user_alarm.ping
        // on the timer agent.
        pam.awaitLog("alarm rang on timer", 60);
        // the timer not yet due is saved with the checkpoint's products
        pam.awaitText("0checkpts/ckpt.ps", "(alarmfact kept)", 30);
    }

    @Test
    void delayedSetPropertySetsItsTargetOrSaysTheTimeIsMissing() throws Exception
    {
        // Expects the checkpoint to hold the property that later set.
        pam.awaitText("0checkpts/ckpt.txt", "(target fired)", 30);
        pam.awaitLog("DelayedSetProperty: Missing alarm time", 30);
    }

    @Test
    void anUnknownAgentAndASyntaxErrorAreReported() throws Exception
    {
        // Both come from the two bad rule files, each loaded by its own infer agent.
        pam.awaitLog("no such existing agent:  nosuch", 30);
        pam.awaitLog("unexpected end of input", 30);
    }
}
