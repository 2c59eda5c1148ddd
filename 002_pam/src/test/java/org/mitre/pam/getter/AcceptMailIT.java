package org.mitre.pam.getter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.Flows;
import org.mitre.pam.PamRun;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * acceptSMTPMail: the executive's own SMTP server (port 25) takes mail for its mailing list and
 * turns each message into a product; acceptTableOfContents keeps the messages mailed to it and
 * answers mailed get commands.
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
        f.wire(f.node("acceptTableOfContents", "toc", "(emailIn tocbox)"), f.node("passAsHTMLIndex", "tocpage", "(serveRemotely false)"));
        f.wire("passAsHTMLIndex tocpage", f.node("putDirectory", "put_toc", "(localTargetDirectory out/toc)"));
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

    @Test
    void tableOfContentsKeepsMessagesAndAnswersCommands() throws Exception
    {
        mail("first story", "story one");
        mail("second story", "story two");
        mail("cmd", "get -table");
        String table = reply("second story");
        Matcher first = Pattern.compile("\\((b\\d{4})\\)[^\n]*first story").matcher(table);
        Matcher second = Pattern.compile("\\((b\\d{4})\\)[^\n]*second story").matcher(table);
        assertTrue(first.find() && second.find(), table);
        mail("cmd", "get " + first.group(1));
        reply("story one");
        mail("cmd", "get -list\n2. (" + second.group(1) + ")  Subject: second story");
        reply("story two");
        // no message has this id: the mail is not a command and is kept as a message
        mail("not there", "get b0000");
        mail("cmd", "get -table");
        reply("Subject: not there");
    }

    private static void mail(String subject, String body) throws InterruptedException
    {
        GreenMailUtil.sendTextEmail("tocbox@localhost", "writer@localhost", subject, body, new ServerSetup(25, "127.0.0.1", "smtp"));
        Thread.sleep(1000);
    }

    /** The text of the reply in out/toc that holds the text. */
    private static String reply(String text) throws Exception
    {
        String[] found = { null };
        pam.await("a reply holding " + text, 60, () -> {
            File[] replies = pam.file("out/toc").listFiles();
            for (int i = 0; replies != null && i < replies.length; i++)
                try
                {
                    String s = Files.readString(replies[i].toPath());
                    if (s.contains(text)) found[0] = s;
                }
                catch (IOException e)
                {
                }
            return found[0] != null;
        });
        return found[0];
    }
}
