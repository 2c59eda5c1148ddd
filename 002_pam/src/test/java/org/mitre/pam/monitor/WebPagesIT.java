/*
 * Starts one executive with an access list and a small flow: files from in/appr pass through an
 * approver on their way to out, and a standalone relay carries a "note" property. The tests then
 * request each registered page over HTTP. Each request returns a pair of status code and body, and
 * the tests check both, with and without the right credentials. All tests share the run, so the
 * state change and the approvals persist for later tests.
 */
package org.mitre.pam.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.PamRun;

/**
 * Every page PAMStandard registers, asked for over HTTP from a running executive.
 */
class WebPagesIT
{
    static PamRun pam;
    /**
     * Must match the pamAccess entry in the config written in start().
     */
    static final String AUTH = "boss:secret";

    @BeforeAll
    static void start() throws Exception
    {
        pam = new PamRun("webpages");
        pam.write("in/appr/one.txt", "one");
        pam.write("in/appr/two.txt", "two");
        pam.write("0workingDir/listed.txt", "listed");
        // The executive's id "station" appears on the list and editor pages. The approver runs
        // every 3 seconds, and the relay is on no schedule, so its note changes only through the
        // pages.
        pam.write("cfg.pdif", "(pdif (node (exec exec (serverPortNumber " + pam.port + ") (pamAccess boss:secret) (id station))"
            + " (getDirectory src (sourceDirectory in/appr))"
            + " (approve gate (schedule periodic) (period 3))"
            + " (putDirectory out (localTargetDirectory out))"
            + " (passThru relay (schedule none) (note before)))"
            + " (connector (getDirectory.from src (approve.to gate)) (approve.from gate (putDirectory.to out))))");
        pam.start("-nogui", "cfg.pdif");
        // Every test assumes the web service is up once this line has appeared.
        pam.awaitLog("Web service access ok.", 30);
    }

    @AfterAll
    static void stop()
    {
        pam.close();
    }

    @Test
    void listShowsAgentsBySection() throws Exception
    {
        String all = pam.get("/PAM/List.query", AUTH)[1];
        assertTrue(all.contains("<H2>Inputs</H2>") && all.contains("agent=relay") && all.contains("on station"));
        // The active_dims query narrows the list to output agents, so "out" is present and the
        // Inputs section is absent.
        String dims = pam.get("/PAM/List.query?active_dims", AUTH)[1];
        assertTrue(dims.contains("agent=out") && !dims.contains("<H2>Inputs</H2>"));
        // Same path, wrong password: the page must refuse with 401.
        assertEquals("401", pam.get("/PAM/List.query", "boss:wrong")[0]);
    }

    @Test
    void agentEditorShowsAndChangesProperties() throws Exception
    {
        String form = pam.get("/PAM/AgentEdit.query?agent=relay&uid=1", AUTH)[1];
        assertTrue(form.contains("Agent relay on station"), form);
        assertTrue(form.contains("name=\"note\"") && form.contains("value=\"before\""), form);
        assertFalse(form.contains("name=\"mementoUid\""), "ignoreproperties.txt hides it");
        // The posted form names the agent, uid and timecode along with the new note; the reread
        // editor must show the new value.
        String done = pam.post("/PAM/AgentEdit.query", "agent=relay&uid=1&timecode=1&note=after", AUTH)[1];
        assertTrue(done.contains("Your changes have successfully been made."));
        assertTrue(pam.get("/PAM/AgentEdit.query?agent=relay&uid=1", AUTH)[1].contains("value=\"after\""));
        assertTrue(pam.get("/PAM/AgentEdit.query?agent=nobody&uid=1", AUTH)[1].contains("Agent: <b>nobody</b> doesn't exist."));
    }

    @Test
    void stateShowsPdifAndAppliesAPostedChange() throws Exception
    {
        assertTrue(pam.get("/PAM/State.query", AUTH)[1].contains("(passThru relay"));
        // The change is sent as a form field, so it is URL-encoded.
        String change = URLEncoder.encode("(pdif (node (passThru added (schedule none))))", "UTF-8");
        assertTrue(pam.post("/PAM/State.post", "changeText=" + change, AUTH)[1].contains("Change accepted"));
        assertTrue(pam.get("/PAM/List.query", AUTH)[1].contains("agent=added"));
        // A truncated PDIF text must not be accepted.
        assertFalse(pam.post("/PAM/State.post", "changeText=" + URLEncoder.encode("(pdif (node (", "UTF-8"), AUTH)[1].contains("Change accepted"));
    }

    @Test
    void approvePageHoldsProductsUntilApproved() throws Exception
    {
        // Polls until the approver's page offers "approve" choices for the held files. A failed
        // request counts as not ready yet.
        pam.await("products held by the approver", 60, () -> {
            try
            {
                return pam.get("/PAM/Approve.query?channel=gate", AUTH)[1].contains("VALUE=\"approve\"");
            }
            catch (Exception e)
            {
                return false;
            }
        });
        // Nothing reaches out before approval.
        assertFalse(pam.file("out").exists());
        String page = pam.get("/PAM/Approve.query?channel=gate", AUTH)[1];
        StringBuilder form = new StringBuilder("channel=gate");
        // Collects the field name of every "approve" choice so that both held files are approved
        // in one post.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("NAME=\"([^\"]+)\" VALUE=\"approve\"").matcher(page);
        while (m.find()) form.append('&').append(URLEncoder.encode(m.group(1), "UTF-8")).append("=approve");
        pam.post("/PAM/Approve.query", form.toString(), AUTH);
        pam.await("approved files in out", 60, () -> {
            try (var files = java.nio.file.Files.walk(pam.file("out").toPath()))
            {
                // Both approved files must arrive; the walk's stream is closed by the try block.
                return files.filter(f -> f.endsWith("one.txt") || f.endsWith("two.txt")).count() >= 2;
            }
            catch (Exception e)
            {
                return false;
            }
        });
        // An unknown channel still gets a page, which names it.
        assertTrue(pam.get("/PAM/Approve.query?channel=nogate", AUTH)[1].contains("nogate"));
    }

    @Test
    void backWebPages() throws Exception
    {
        assertTrue(pam.get("/PAM/BackWeb/sub.query", AUTH)[1].contains("BackWeb/iPAM Channels"));
        // The registration post carries no credentials, and its reply must record the channel as
        // subscribed.
        String reg = pam.post("/PAM/BackWeb/sub.post", "channel=news&bwHost=localhost&bwTCPPort=80&bwUDPPort=81&bwExposure=pam", null)[1];
        assertTrue(reg.contains("message_type=\"registration\"") && reg.contains("news=SD,\"subscribed\""), reg);
        assertTrue(pam.get("/PAM/BackWeb", null)[1].contains("Channel Subscription"));
        assertTrue(pam.get("/PAM/BackWeb/index.html", null)[1].contains("Channel Subscription"));
        // The version file's body, trimmed, is exactly "1".
        assertTrue(pam.get("/PAM/BackWeb/version.txt", null)[1].trim().equals("1"));
        assertEquals("404", pam.get("/PAM/BackWeb/missing.html", null)[0]);
    }

    @Test
    void logPageNeedsTheAccessList() throws Exception
    {
        // The log page refuses a wrong login with 401.
        assertEquals("401", pam.get("/PAM/Log.query", "boss:wrong")[0]);
        assertTrue(pam.get("/PAM/Log.query", AUTH)[1].contains("loading PAMStandard"));
    }

    @Test
    void workingAndSupportDirectoriesAreListedAndServed() throws Exception
    {
        // The working directory listing must show the file written in start(), and the file must
        // be served with exactly its contents.
        assertTrue(pam.get("/PAMWorkingDir/", AUTH)[1].contains("listed.txt"));
        assertEquals("listed", pam.get("/PAMWorkingDir/listed.txt", AUTH)[1]);
        assertTrue(pam.get("/PAMSupportDir/", AUTH)[1].contains("AgentEditServlet/"));
        assertTrue(pam.get("/PAMSupportDir/help/doNotDelete.txt", AUTH)[1].contains("do not delete"));
    }
}
