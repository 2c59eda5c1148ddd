/*
 * Integration tests that start one executive on a generated config and check what its putters,
 * daemons and resource pool leave behind. The setup seeds input folders, pre-existing outputs,
 * server files and log entries. It then builds the flows and nodes with Flows and starts the
 * program once for the whole class. Each test waits on files, log lines or HTTP answers from that
 * shared run, so tests don't depend on each other's order. Only the exception-checker test starts
 * a second executive, of its own.
 */
package org.mitre.pam.putter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.Flows;
import org.mitre.pam.PamRun;

/**
 * Putters that deliver to this machine (with the stand-ins for the programs they call), the
 * daemons and the resource services, in one executive started on a config; and the small mains.
 */
class DeliveryIT
{
    /**
     * Shared by every test; it is started once in start() and closed in stop().
     */
    static PamRun pam;
    /**
     * Used by two nodes; the period of 3 is what the subscription-page test reads back as "updates
     * every 3 seconds".
     */
    static final String PERIODIC = "(schedule periodic) (period 3)";

    /**
     * Resolves a helper program or file under the folder given by the pam.root system property, as
     * an absolute path, so it still works when handed to the executive.
     */
    static String stub(String path)
    {
        return new File(System.getProperty("pam.root"), "stubs/" + path).getAbsolutePath();
    }

    /**
     * The long literal makes the multiplication 64-bit, so old(4) is now minus 345600000 ms,
     * formatted like the log's own timestamps.
     */
    static String old(int days)
    {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @BeforeAll
    static void start() throws Exception
    {
        pam = new PamRun("delivery");
        // Each input holds its name, a space and 200 x's; the CDF test later checks that a fetched
        // file starts with "cdf/c1 ".
        for (String n : new String[] { "idx/a", "pub/p1", "pub/p2", "sb/s1", "sb/s2", "bw/b1", "cdf/c1", "bad/x1", "badpub/y1" })
            pam.write("in/" + n + ".txt", n + " " + "x".repeat(200));
        // Already in the publisher's target folder; the publisher test asserts that delivery
        // leaves its content as "kept".
        pam.write("out/pub/properties.txt", "kept");
        // A plain file where a folder is expected, used by the config rewrite below.
        pam.write("out/notadir", "a file where a folder should be");
        for (String f : new String[] { "bin/insert_prs", "data/client_accessible/segrules" })
        {
            pam.file("bw/" + f).getParentFile().mkdirs();
            // These two files give putBackWebLocal the server layout it works in, under the folder
            // named by backWebServerDir.
            Files.copy(new File(stub("backweb/" + f)).toPath(), pam.file("bw/" + f).toPath());
        }
        // Set after the copy, because Files.copy with no options is not required to carry
        // permissions.
        pam.file("bw/bin/insert_prs").setExecutable(true);
        // Two tab-separated entries, both four days old: logFilter must drop the plain one and
        // keep the one that mentions an Exception.
        pam.write("0checkpts/log.txt", old(4) + "\tseed\tplain and old\n" + old(4) + "\tseed\tException - old but kept\n");

        Flows f = new Flows();
        f.flow("idx", "getDirectory (sourceDirectory in/idx)", "putDirectory (localTargetDirectory out/idx) (makeIndexPage true)");
        f.flow("bad", "getDirectory (sourceDirectory in/bad)");
        f.flow("cdf", "getDirectory (sourceDirectory in/cdf)", "putCDF");
        f.flow("pub", "getDirectory (sourceDirectory in/pub)", "putLocalPublisher (localTargetDirectory out/pub) (commandProgram "
            + stub("bin/castanet-publish") + ") (commandLineOptions " + pam.file("published").getPath() + ")");
        // /bin/echo never reports completion, which the publisher test expects to be logged as
        // "assertion failed: no-done".
        f.flow("badpub", "getDirectory (sourceDirectory in/badpub)", "putLocalPublisher (localTargetDirectory out/badpub) (commandProgram /bin/echo) (commandLineOptions no-done)");
        f.flow("sb", "getDirectory (sourceDirectory in/sb)", "putStarBurstCLI (commandProgram " + stub("bin/mftp") + ") (transferDataRate 64)");
        f.flow("bw", "getDirectory (sourceDirectory in/bw)", "putBackWebLocal (backWebServerDir " + pam.file("bw").getPath() + ")");
        f.node("makeBackWebSubscriptionPage", "bwpage", PERIODIC);
        f.node("logFilter", "lf", "(period 5) (lastUpdateLong 0)");
        f.node("memo", "notes", "(text \"remember me\")");
        f.node("checkpoint", "saver", "(period 4) (lastUpdateLong 0)");
        f.node("passThru", "oneshot", "(schedule once)");
        // The dependent node is never scheduled itself; the reaper should delete it once oneshot
        // has run, which the deletion test waits for.
        f.node("passThru", "dependent", "(schedule none) (deleteAfterAgentRunsOnce oneshot)");
        f.node("deleteExpiredAgents", "reaper", PERIODIC + " (logDeletions true)");
        f.flow("dict", "getPIMDictionary", "passThru");
        f.node("bytesPerMinuteResourcePool", "budget", "(bytesPerMinuteBudget 300)");
        // The 400-byte content exceeds the pool's 300 bytes per minute, so the throttle has to
        // delay the product.
        f.flow("thr", "getPIM1 (content " + "x".repeat(400) + ")", "throttleBytesPerMinute (bytesPerMinutePoolId budget)");

        // The exec node listens on the run's port and gets 6 threads for each kind of agent, plus
        // a default SMTP host.
        String cfg = "(pdif (node (exec exec (serverPortNumber " + pam.port + ") (PIMThreadCount 6) (DIMThreadCount 6)"
            + " (defaultSmtpHostName localhost))\n" + f.nodes() + ") (connector " + f.connectors() + "))";
        // The closing parenthesis in the pattern keeps it from matching out/badpub. Any
        // "(localTargetDirectory out/bad)" in the generated nodes is pointed at the plain file
        // instead.
        pam.write("cfg.pdif", cfg.replace("(localTargetDirectory out/bad)", "(localTargetDirectory out/notadir)"));
        pam.start("-nogui", "cfg.pdif");
    }

    @AfterAll
    static void stop()
    {
        pam.close();
    }

    @Test
    void putDirectoryWithIndexPageAndAFileInTheWay() throws Exception
    {
        assertTrue(pam.read("out/idx/index.html").contains("a.txt"));
        assertTrue(pam.file("out/idx/a.txt").exists() && pam.file("out/idx/spacer.gif").exists());
        // The error comes from the delivery aimed at the plain file.
        pam.awaitLog("Destination directory must be a valid directory path", 60);
    }

    @Test
    void putCDFWritesChannelFileIndexAndSubscriptionPage() throws Exception
    {
        assertTrue(pam.read("0supportDir/CDFsubscriptions/channels.html").contains(".cdf"));
        // Takes the first working folder whose name contains "cdf"; exactly one is expected.
        File[] dirs = pam.file("0workingDir").listFiles(d -> d.getName().contains("cdf"));
        String[] cdf = dirs[0].list((d, n) -> n.endsWith(".cdf"));
        String channel = Files.readString(new File(dirs[0], cdf[0]).toPath());
        assertTrue(channel.contains("<CHANNEL") && channel.contains("Title=\"pull_cdf\""), channel);
        // the index page links the delivered file, copied into the working folder, and the link answers
        String page = pam.holding("0workingDir/" + dirs[0].getName(), "c1.txt</A>", 60);
        // Captures only the path after the host, so the fetch below goes to the run's own server.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("HREF=\"http://[^/]+(/[^\"]+/c1\\.txt)\"").matcher(page);
        assertTrue(link.find(), page);
        // Element 1 of the answer is the body; it must be the seeded input's content.
        assertTrue(pam.get(link.group(1), null)[1].startsWith("cdf/c1 "));
    }

    @Test
    void putLocalPublisherPublishesKeepsItsFilesAndChecksForDone() throws Exception
    {
        // The first log line shows the stubbed publish program ran; the files it wrote are checked
        // next.
        pam.awaitLog("published successfully", 60);
        assertTrue(pam.file("published/pub/p1.txt").exists() && pam.file("published/pub/p2.txt").exists());
        assertEquals("kept", Files.readString(pam.file("out/pub/properties.txt").toPath()));
        pam.awaitLog("Error - assertion failed: no-done", 60);
    }

    @Test
    void putStarBurstCLIWritesItsFilesAndSendsEachFile() throws Exception
    {
        pam.await("a transfer of each file", 60, () -> {
            try
            {
                // Both files must have gone at the configured rate of 64; a missing log file
                // counts as not yet.
                return Files.readAllLines(pam.file("mftp-transfers.log").toPath()).containsAll(java.util.List.of("sent s1.txt rate=64", "sent s2.txt rate=64"));
            }
            catch (Exception e)
            {
                return false;
            }
        });
        // The same rate of 64 must also appear in the config file the putter writes for the
        // transfer program.
        assertTrue(pam.read("0workingDir/mftp.cfg").contains("server_data_rate= 64"));
        assertTrue(pam.file("0workingDir/mftp.grp").exists() && pam.file("mftp-received/s2.txt").exists());
    }

    @Test
    void putBackWebLocalBuildsAnInfoPakAndInsertsIt() throws Exception
    {
        // The whole log must be one entry naming the flow's id and source.
        assertTrue(pam.read("bw/data/published.log").matches("CDA/PAM bw-\\d+ src_bw .*\\s*"));
        File[] paks = pam.file("bw/data/published").listFiles();
        assertTrue(new File(paks[0], "info.iad").exists());
        // The first info pack folder must hold info.iad and exactly one .bis file.
        assertTrue(paks[0].list((d, n) -> n.endsWith(".bis")).length == 1);
    }

    @Test
    void makeBackWebSubscriptionPageListsTheChannels() throws Exception
    {
        pam.awaitText("0supportDir/BackWebSubscribe/channels.html", "pull_bw", 60);
        assertTrue(pam.read("0supportDir/BackWebSubscribe/channels.html").contains("updates every 3 seconds"));
    }

    @Test
    void logFilterDropsOldPlainEntriesAndKeepsOldExceptions() throws Exception
    {
        pam.await("the old plain entry filtered out", 60, () -> {
            try
            {
                // A log not yet readable counts as the entry still being there.
                return !pam.log().contains("plain and old");
            }
            catch (Exception e)
            {
                return false;
            }
        });
        assertTrue(pam.log().contains("Exception - old but kept"));
    }

    @Test
    void exceptionCheckerCollectsRecentExceptionsAndRefusesABadAddress() throws Exception
    {
        // its own executive: after collecting, it mails, and retries for minutes without a server
        try (PamRun ec = new PamRun("exceptionchecker"))
        {
            // A day-old entry, which the checker is expected to leave out.
            ec.write("0checkpts/log.txt", old(1) + "\tseed\tException - yesterday\n");
            ec.start("-nogui", ec.config("(exceptionChecker ec (period 5) (lastUpdateLong 0) (mailExceptionsTo ops@localhost))"
                + " (exceptionChecker ecbad (period 5) (lastUpdateLong 0) (mailExceptionsTo nobody))", ""));
            ec.awaitLog("Invalid email address in mailExceptionsTo", 60);
            File found = ec.file("0workingDir/ecptec/exceptionLog.txt");
            // The file is created before it is written, so the wait is for non-zero length rather
            // than existence.
            ec.await("the exception log", 60, () -> found.length() > 0);
            String text = Files.readString(found.toPath());
            assertTrue(text.contains("IllegalArgumentException: Invalid email address") && !text.contains("yesterday"), text);
        }
    }

    @Test
    void memoKeepsItsPropertiesInTheCheckpoint() throws Exception
    {
        pam.awaitText("0checkpts/ckpt.txt", "(text \"remember me\")", 60);
    }

    @Test
    void dictionaryIsMadeForTheAgentThatAsks() throws Exception
    {
        pam.await("testDictionary among the daemons", 60, () -> {
            try
            {
                // Queries the run's list of active daemons with an any:any credential; errors
                // while the server starts count as not yet.
                return pam.get("/PAM/List.query?active_daemons", "any:any")[1].contains("agent=testDictionary");
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    @Test
    void deleteExpiredAgentsRemovesAgentsOfAOnceJugglerThatRan() throws Exception
    {
        pam.awaitLog("deleted agent\tdependent", 90);
        // Checked only after the deletion line is logged, so the agent must be gone from the full
        // list.
        assertFalse(pam.get("/PAM/List.query", "any:any")[1].contains("agent=dependent"));
    }

    @Test
    void throttleDelaysProductsOverThePoolBudget() throws Exception
    {
        // The 90-second limit leaves room for the pool to refill before the product is delayed.
        pam.awaitLog("delaying product by", 90);
    }

    @Test
    void downloadNumberAndTokenizerMains() throws Exception
    {
        pam.runMain("org.mitre.pam.util.DownloadNumber");
        org.mitre.pam.util.DownloadNumber dn = new org.mitre.pam.util.DownloadNumber();
        // A freshly made number must verify, and the all-zero one below must not.
        assertTrue(dn.verifyDownloadNumber(dn.makeDownloadNumber()));
        assertFalse(dn.verifyDownloadNumber("000000000000000000"));
        // The assertion below expects the tokenizer main to read this file and print each token,
        // ending with "done".
        pam.write("test.txt", "(pdif (node (passThru relay (period 10))))");
        String out = pam.runMain("org.mitre.pdif.eventParser.PStreamTokenizer");
        assertTrue(out.contains("token: relay") && out.trim().endsWith("done"), out);
    }
}
