package org.mitre.pam.getter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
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
        // The list name pamin is the address part the test mails to, pamin@localhost;
        // pushMailUponReceipt is true on both mail sources.
        f.wire(f.node("acceptSMTPMail", "inbox", "(mailingList pamin) (pushMailUponReceipt true)"), f.node("passAsHTMLIndex", "page", "(serveRemotely false)"));
        f.wire("passAsHTMLIndex page", f.node("putDirectory", "put_mail", "(localTargetDirectory out/mail)"));
        f.wire(f.node("acceptSMTPMail", "filesin", "(mailingList pamfiles) (pushMailUponReceipt true)"), f.node("passAsHTMLIndex", "filespage", "(serveRemotely false)"));
        f.wire("passAsHTMLIndex filespage", f.node("putDirectory", "put_files", "(localTargetDirectory out/files)"));
        f.wire(f.node("acceptTableOfContents", "toc", "(emailIn tocbox)"), f.node("passAsHTMLIndex", "tocpage", "(serveRemotely false)"));
        f.wire("passAsHTMLIndex tocpage", f.node("putDirectory", "put_toc", "(localTargetDirectory out/toc)"));
        pam.config("", f.nodes(), f.connectors());
        pam.start("-nogui", "cfg.pdif");
        // The executive is running before this point, but tests only send mail after this log line
        // has appeared.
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
        // Passes if either the subject or the body reached the page.
        assertTrue(page.contains("weekly news") || page.contains("all is well"), page);
    }

    @Test
    void aMailWithAnAttachmentKeepsItsBodyAndItsFileApart() throws Exception
    {
        GreenMailUtil.sendAttachmentEmail("pamfiles@localhost", "writer@localhost", "with file", "the body words", "att text".getBytes(), "text/plain", "a.txt", "an attachment", new ServerSetup(25, "127.0.0.1", "smtp"));
        // Waits up to 60 for the page in out/files that holds the subject "with file", then checks
        // that body and attachment name are both on it.
        String page = pam.holding("out/files", "with file", 60);
        assertTrue(page.contains("the body words") && page.contains("a.txt"), page);
        // the attachment's part header is not read as body text
        assertFalse(page.contains("Content-Disposition"), page);
    }

    @Test
    void tableOfContentsKeepsMessagesAndAnswersCommands() throws Exception
    {
        mail("first story", "story one");
        mail("second story", "story two");
        mail("cmd", "get -table");
        String table = pam.holding("out/toc", "second story", 60);
        // An id is a b followed by four digits, in parentheses; [^\n]* keeps the match on the same
        // line as the subject, so each id pairs with its own message.
        Matcher first = Pattern.compile("\\((b\\d{4})\\)[^\n]*first story").matcher(table);
        Matcher second = Pattern.compile("\\((b\\d{4})\\)[^\n]*second story").matcher(table);
        assertTrue(first.find() && second.find(), table);
        // A get with one id should bring back that message's body, "story one".
        mail("cmd", "get " + first.group(1));
        pam.holding("out/toc", "story one", 60);
        // A second line in the form of a listing line, number then id then subject, is enough for
        // the get to find "story two".
        mail("cmd", "get -list\n2. (" + second.group(1) + ")  Subject: second story");
        pam.holding("out/toc", "story two", 60);
        // no message has this id: the mail is not a command and is kept as a message
        mail("not there", "get b0000");
        mail("cmd", "get -table");
        // The table now lists the message "not there", while no kept message has the subject cmd.
        String last = pam.holding("out/toc", "Subject: not there", 60);
        // the get -list mail was a command, so it is not kept
        assertFalse(last.contains("Subject: cmd"), last);
    }

    @Test
    void clientsThatLeaveBeforeAnyCommandDoNotStopTheServer() throws Exception
    {
        // one client per connection thread reads the greeting and hangs up
        for (int i = 0; i < 2; i++)
        {
            // Each client reads the greeting and closes right away, without sending any command.
            try (Socket s = new Socket("127.0.0.1", 25))
            {
                greeting(s);
            }
        }
        try (Socket s = new Socket("127.0.0.1", 25))
        {
            // 220 is the SMTP reply code of a server ready for a session; the third connection
            // still gets it.
            assertTrue(greeting(s).startsWith("220"));
        }
    }

    private static String greeting(Socket s) throws Exception
    {
        // A 15000 ms read timeout, so readLine throws instead of blocking for ever if no greeting
        // comes.
        s.setSoTimeout(15000);
        return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
    }

    private static void mail(String subject, String body) throws InterruptedException
    {
        GreenMailUtil.sendTextEmail("tocbox@localhost", "writer@localhost", subject, body, new ServerSetup(25, "127.0.0.1", "smtp"));
        // Each send is followed by a one-second pause before the caller's next step.
        Thread.sleep(1000);
    }
}
