package org.mitre.pam.getter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.Flows;
import org.mitre.pam.PamRun;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * acceptSMTPMail: the executive's own SMTP server (port 25) takes mail for its mailing list and
 * turns each message into a product.
 */
class AcceptMailIT
{
    static PamRun pam;

    @BeforeAll
    static void start() throws Exception
    {
        pam = new PamRun("acceptmail");
        Flows f = new Flows();
        f.wire(f.node("acceptSMTPMail", "inbox", "(mailingList pamin) (pushMailUponReceipt true)"), f.node("passAsHTMLIndex", "page", "(serveRemotely false)"));
        f.wire("passAsHTMLIndex page", f.node("putDirectory", "put_mail", "(localTargetDirectory out/mail)"));
        pam.config("", f.nodes(), f.connectors());
        pam.start("-nogui", "cfg.pdif");
        pam.awaitLog("Async services started", 30);
    }

    @AfterAll
    static void stop()
    {
        pam.close();
    }

    @Test
    void mailToTheListBecomesProducts() throws Exception
    {
        ServerSetup smtp = new ServerSetup(25, "127.0.0.1", "smtp");
        GreenMailUtil.sendTextEmail("pamin@localhost", "writer@localhost", "weekly news", "all is well", smtp);
        String page = pam.first("out/mail");
        assertTrue(page.contains("weekly news") || page.contains("all is well"), page);
    }
}
