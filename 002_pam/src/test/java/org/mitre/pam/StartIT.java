/*
 * Runs the program as a separate process, one fresh run folder per test, closed by
 * try-with-resources even if an assertion fails. The tests cover the flags that print and return,
 * the shipped example flow with its checkpoint and a restart from it, and the web server's
 * answers.
 */
package org.mitre.pam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The program's start: its flags, the README's example flow, the checkpoint and its reload, and the
 * web server's answers.
 */
class StartIT
{
    @Test
    void versionAndHelpPrintAndReturn() throws Exception
    {
        try (PamRun pam = new PamRun("flags"))
        {
            // The version line must match exactly once trimmed.
            assertEquals("iPAM 2.4.91", pam.run("-version").trim());
            assertTrue(pam.run("-help").contains("[-help] [-nogui] [startfile]"));
        }
    }

    @Test
    void exampleRelaysFilesCheckpointsAndReloads() throws Exception
    {
        try (PamRun pam = new PamRun("example"))
        {
            String example = Files.readString(new File(System.getProperty("pam.root"), "example/relay.pdif").toPath());
            // Uses this run's free port instead of the example's, so runs cannot clash.
            pam.write("relay.pdif", example.replace("(serverPortNumber 19090)", "(serverPortNumber " + pam.port + ")"));
            pam.write("in/a.txt", "alpha");
            pam.write("in/b.txt", "beta");
            // Made before the start so the relay has somewhere to put files.
            pam.file("out").mkdirs();
            pam.start("-nogui", "relay.pdif");
            pam.await("a.txt and b.txt in out", 60, () -> pam.file("out/a.txt").exists() && pam.file("out/b.txt").exists());
            assertEquals("beta", Files.readString(pam.file("out/b.txt").toPath()));
            assertTrue(pam.log().contains("loading PAMStandard (2.4.91)"));
            pam.await("the checkpoint", 60, () -> pam.file("0checkpts/ckpt.txt").exists());
            assertTrue(pam.log().contains("Web service access ok."), "the start's self-test reads the support dir");

            // Kills the process. c.txt is written while nothing runs, so only the reloaded exec
            // can relay it.
            pam.close();
            pam.write("in/c.txt", "gamma");
            // No start file: the log line awaited next shows the exec reloaded from the
            // checkpoint.
            pam.start("-nogui");
            pam.awaitLog("Exec started from 0checkpts" + File.separator + "ckpt.txt", 30);
            pam.await("c.txt in out", 60, () -> pam.file("out/c.txt").exists());
        }
    }

    @Test
    void webServerAsksForAuthAnswersPagesAndRefusesUnknownPaths() throws Exception
    {
        try (PamRun pam = new PamRun("web"))
        {
            // A 600 s period keeps the relay idle while the pages are requested.
            pam.start("-nogui", pam.config("(passThru relay (schedule periodic) (period 600))", ""));
            pam.awaitLog("Web service access ok.", 30);
            // Without credentials the list page answers 401.
            assertEquals("401", pam.get("/PAM/List.query", null)[0]);
            String[] page = pam.get("/PAM/List.query", "Administrator:any");
            assertEquals("200", page[0]);
            assertTrue(page[1].contains("agent=relay"), page[1]);
            // An unknown path answers 400 and is logged as a bad request.
            assertEquals("400", pam.get("/no/such/page", null)[0]);
            assertTrue(pam.log().contains("SrvBadReq detected bad servlet request - /no/such/page"));
            // Files in the support directory are served without credentials.
            assertTrue(pam.get("/PAMSupportDir/help/doNotDelete.txt", null)[1].contains("do not delete"));
        }
    }
}
