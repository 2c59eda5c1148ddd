/*
 * Integration tests for the mail and news modules of one executive. They use an in-process
 * GreenMail server with SMTP and POP3, and a NewsServer on loopback port 119 that keeps groups as
 * folders. The setup puts two messages in a mailbox and seeds input folders, the group folders and
 * a fresh log exception. It then starts the executive once. Each test polls the mail server, the
 * spool or the log until the expected effect appears.
 */
package org.mitre.pam.putter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.Flows;
import org.mitre.pam.PamRun;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import nntp.NewsServer;

/**
 * Mail modules against GreenMail on this machine (SMTP on port 25, which the program's SMTP
 * client uses, and POP3): putMail, getPOPMail, and the mailing halves of exceptionChecker and
 * logFilter; putNews against the NNTP stand-in on port 119.
 */
class MailIT
{
    static PamRun pam;
    /**
     * Started before the executive and stopped after it, so every module finds a server for its
     * whole run.
     */
    static GreenMail mail;

    @BeforeAll
    static void start() throws Exception
    {
        pam = new PamRun("mail");
        int pop;
        // Binding port 0 lets the system choose a free port, which is released again for
        // GreenMail's POP3 server.
        try (ServerSocket s = new ServerSocket(0))
        {
            pop = s.getLocalPort();
        }
        mail = new GreenMail(new ServerSetup[] { new ServerSetup(25, "127.0.0.1", "smtp"), new ServerSetup(pop, "127.0.0.1", "pop3") });
        mail.start();
        // The login and password match the getPOPMail node below; the mailbox is created before
        // the two messages are sent to it.
        mail.setUser("reader@localhost", "reader", "letmein");
        GreenMailUtil.sendTextEmail("reader@localhost", "writer@localhost", "first note", "hello from the first note", mail.getSmtp().getServerSetup());
        GreenMailUtil.sendTextEmail("reader@localhost", "writer@localhost", "second note", "hello again", mail.getSmtp().getServerSetup());
        pam.write("in/mail/report.txt", "the attached report");
        pam.write("in/news/story.txt", "the news story");
        pam.write("in/badnews/story.txt", "a story for no group");
        // Each folder under spool is a group the news server accepts; no.such.group has none, so
        // posting there is refused.
        pam.file("spool/pam.test").mkdirs();
        pam.file("spool/pam.misc").mkdirs();
        ServerSocket nntp = new ServerSocket(119, 50, InetAddress.getLoopbackAddress());
        Thread server = new Thread(() -> {
            try
            {
                // serve ends by throwing once the socket closes; the exception is dropped because
                // the thread is a daemon that only has to stop.
                new NewsServer(pam.file("spool")).serve(nntp);
            }
            catch (IOException e)
            {
            }
        });
        server.setDaemon(true);
        server.start();

        Flows f = new Flows();
        f.flow("pop", "getPOPMail (popAccountAndHost reader@localhost:" + pop + ") (password letmein)", "passAsHTMLIndex (serveRemotely false)");
        f.flow("send", "getDirectory (sourceDirectory in/mail)", "putMail (mailingList ops@localhost) (smtpHostName localhost)");
        // Registers putNews as a delivery type by class name before the news flows use it.
        f.node("dimType", "putNews", "(javaClass org.mitre.pam.putter.PutNews)");
        f.flow("news", "getDirectory (sourceDirectory in/news)", "putNews (newsServer localhost) (newsGroups pam.test pam.misc)");
        f.flow("badnews", "getDirectory (sourceDirectory in/badnews)", "putNews (newsServer localhost) (newsGroups no.such.group)");
        f.node("exceptionChecker", "ec", "(period 5) (lastUpdateLong 0) (mailExceptionsTo ops@localhost)");
        f.node("logFilter", "lf", "(period 5) (lastUpdateLong 0) (mailLogTo ops@localhost)");
        // The entry is timestamped now, so exceptionChecker counts it as recent and mails it.
        pam.write("0checkpts/log.txt", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date())
            + "\tseed\tException - something went wrong\n");
        pam.config("(defaultSmtpHostName localhost)", f.nodes(), f.connectors());
        pam.start("-nogui", "cfg.pdif");
    }

    @AfterAll
    static void stop()
    {
        // The executive stops first, so it doesn't retry mail against a stopped server.
        pam.close();
        mail.stop();
    }

    static void awaitMail(String subject) throws Exception
    {
        // Messages are matched by subject and first recipient; a message whose headers can't be
        // read counts as no match.
        pam.await("a mail '" + subject + "' to ops", 90, () -> Arrays.stream(mail.getReceivedMessagesForDomain("localhost")).anyMatch(m -> {
            try
            {
                return subject.equals(m.getSubject()) && "ops@localhost".equals(m.getAllRecipients()[0].toString());
            }
            catch (Exception e)
            {
                return false;
            }
        }));
    }

    @Test
    void getPOPMailFetchesAndDeletesTheMail() throws Exception
    {
        String page = pam.first("out/pop");
        // Either note may be fetched first, so the page needs only one of them.
        assertTrue(page.contains("first note") || page.contains("second note"), page);
        pam.await("the mailbox emptied", 60, () -> {
            try
            {
                // An empty inbox shows the fetched messages were deleted on the server; lookup
                // errors count as not yet.
                return mail.getManagers().getImapHostManager().getInbox(mail.getManagers().getUserManager().getUser("reader")).getMessageCount() == 0;
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    @Test
    void putMailSendsTheProductWithItsAttachment() throws Exception
    {
        pam.await("the product mailed", 90, () -> Arrays.stream(mail.getReceivedMessagesForDomain("localhost"))
            .anyMatch(m -> GreenMailUtil.getWholeMessage(m).contains("report.txt")));
    }

    @Test
    void putNewsPostsToEachGroupAndReportsARefusal() throws Exception
    {
        // Article 1 in each group folder means the story was posted once per group, cross-posted
        // under one Newsgroups header.
        assertTrue(pam.read("spool/pam.test/1").contains("story.txt"), pam.read("spool/pam.test/1"));
        assertTrue(pam.read("spool/pam.misc/1").contains("Newsgroups: pam.test,pam.misc"));
        // 441 is the NNTP reply for a refused post, here for the group with no folder.
        pam.awaitLog("441", 60);
    }

    @Test
    void exceptionCheckerAndLogFilterMailWhatTheyFound() throws Exception
    {
        awaitMail("Log exceptions");
        awaitMail("New log.txt");
    }
}
