/*
 * Integration tests that run the message-bus and instant-message modules in one executive. They
 * talk to an Rvd server and a TocServer, each served from a daemon thread on a loopback port the
 * system chooses. Files sent on one side must come out as files on the other. A receive node aimed
 * at a port with no listener must report that there is no daemon. A message to an unknown user and
 * a login with a wrong password must both be logged as errors.
 */
package org.mitre.pam.service.aim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.Flows;
import org.mitre.pam.PamRun;

import COM.TIBCO.rv.Rvd;
import toc.TocServer;

/**
 * The TIBCO and AIM modules in one executive, through the stand-ins for their servers on
 * loopback: the Rendezvous daemon and the TOC relay.
 */
class MessagingIT
{
    static PamRun pam;

    /**
     * Port 0 on loopback takes any free port, so parallel runs don't collide.
     */
    static ServerSocket loopback() throws Exception
    {
        return new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /**
     * Runs a server loop on a daemon thread; any exception just ends the thread, which doesn't
     * keep the JVM alive.
     */
    static void serve(ThrowingRunnable r)
    {
        Thread t = new Thread(() -> {
            try
            {
                r.run();
            }
            catch (Exception e)
            {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Lets the server lambdas throw checked exceptions, which Runnable doesn't allow.
     */
    interface ThrowingRunnable
    {
        void run() throws Exception;
    }

    @BeforeAll
    static void start() throws Exception
    {
        pam = new PamRun("messaging");
        ServerSocket rvd = loopback(), toc = loopback();
        int noDaemon;
        // The port is freed as soon as it is read, so nothing listens there when tibnone connects.
        try (ServerSocket s = loopback())
        {
            noDaemon = s.getLocalPort();
        }
        serve(() -> new Rvd().serve(rvd));
        TocServer tocServer = new TocServer();
        // Each entry is a name and password joined by a colon. pamwrong exists, but its node logs
        // in with another password, and nobody has no account.
        tocServer.addUser("pamsender:pw1");
        tocServer.addUser("pamreader:pw2");
        tocServer.addUser("pamwrong:pw3");
        serve(() -> tocServer.serve(toc));
        pam.write("in/tib/a.txt", "tibco a");
        pam.write("in/tib/b.txt", "tibco b");

        // Shared by the sender and both receivers, so they meet on the same daemon and subject
        // name.
        String rv = "(daemonHost localhost) (daemonPort " + rvd.getLocalPort() + ") (subjectName pam.news)";
        // The trailing space separates these options from the login options appended to them.
        String aim = "(AIMTOCServer localhost) (AIMTOCServerPort " + toc.getLocalPort() + ") (authorizationHost localhost) ";
        Flows f = new Flows();
        f.flow("tibsend", "getDirectory (sourceDirectory in/tib)", "putTIBCO " + rv);
        f.wire(f.node("acceptTIBCO", "tibin", rv), f.node("putDirectory", "put_tib", "(localTargetDirectory out/tib)"));
        f.node("acceptTIBCO", "tibnone", "(daemonHost localhost) (daemonPort " + noDaemon + ") (subjectName pam.news)");
        // The escaped quotes keep the link's attribute inside the content string; the receiving
        // test checks that the URL arrives intact.
        f.flow("aimsend", "getPIM1 (content \"news at <A HREF=\\\"http://news.example/today\\\">today</A>\")",
            "putAIM " + aim + "(loginName pamsender) (password pw1) (receiverList pamreader nobody)");
        f.wire(f.node("acceptAIM", "aimin", aim + "(loginName pamreader) (password pw2)"), f.node("passAsHTMLIndex", "aimpage", "(serveRemotely false)"));
        // Chains the index page into a directory putter, so each received message becomes a file
        // in out/aim.
        f.wire("passAsHTMLIndex aimpage", f.node("putDirectory", "put_aim", "(localTargetDirectory out/aim)"));
        f.node("acceptAIM", "aimwrong", aim + "(loginName pamwrong) (password not-it)");
        pam.config("", f.nodes(), f.connectors());
        pam.start("-nogui", "cfg.pdif");
    }

    @AfterAll
    static void stop()
    {
        pam.close();
    }

    @Test
    void putTIBCOToAcceptTIBCOAndNoDaemon() throws Exception
    {
        // Reading the files only after the plug-in's loading line avoids failing before the
        // executive is up.
        pam.awaitLog("loading PAMStandard", 30);
        assertEquals("tibco a", pam.read("out/tib/a.txt"));
        assertEquals("tibco b", pam.read("out/tib/b.txt"));
        pam.awaitLog("tibnone: create RvSession:  no daemon", 30);
    }

    @Test
    void putAIMToAcceptAIMWithAnUnknownReceiverAndAWrongPassword() throws Exception
    {
        File dir = pam.file("out/aim");
        // The list is checked for null because the folder doesn't exist until the first message
        // arrives.
        pam.await("an instant message as a product", 90, () -> dir.list() != null && dir.list().length > 0);
        String page = Files.readString(new File(dir, dir.list()[0]).toPath());
        assertTrue(page.contains("pamsender") && page.contains("news at"), page);
        assertTrue(page.contains("http://news.example/today"), page);
        pam.awaitLog("error 901: user \"nobody\" is unavailable", 30);
        pam.awaitLog("error 980: login error", 30);
    }
}
