/*
 * Periodically prunes the log and mails the resulting log.txt from the checkpoint directory. Each
 * run passes the day limits deleteAllAfterNDays and saveExceptionsOnlyAfterNDays to the
 * executive's filterLog. It then builds a mailing list from mailLogTo and sends one message to
 * each address.
 */
package org.mitre.pam.daemon;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.util.smtp.MIMEc;
import org.mitre.pam.util.smtp.SendMail;

/**
 * Daemon that filters the log and mails the new log file.
 *
 */
public class LogFilter extends DaemonBase {
    protected static final String MAIL_TO = "mailLogTo";
    protected static final String DELETE_ALL_AFTER_N_DAYS =
            "deleteAllAfterNDays";
    protected static final String SAVE_EXCEPTIONS_ONLY_AFTER_N_DAYS =
            "saveExceptionsOnlyAfterNDays";

    /**
     * Constructor
     */
    public LogFilter() {
        // The day limits default to 5 and 3. No mail goes out while the list built from mailLogTo
        // is empty.
        setProperty(MAIL_TO, "");
        setProperty(DELETE_ALL_AFTER_N_DAYS, "5");
        setProperty(SAVE_EXCEPTIONS_ONLY_AFTER_N_DAYS, "3");
        setPeriod(60 * 60 * 12);
    }

    /**
     *  Filters the log, then mails the log file to each address of the mailing list.
     */

    public void doDaemonTask() {
        try {
            // A missing or non-numeric limit throws NumberFormatException, which is reported and
            // ends the run before any filtering or mail.
            Integer deleteAll = new Integer(getProperty(DELETE_ALL_AFTER_N_DAYS));
            Integer saveExceptions = new Integer(getProperty(
                    SAVE_EXCEPTIONS_ONLY_AFTER_N_DAYS));
            ((ExecToController) Module.exec).filterLog(deleteAll, saveExceptions);
        } catch (NumberFormatException nfe) {
            reportException(nfe);
            return;
        }
        String mailHost = getSmtpHostName();
        Vector mailingList = SendMail.buildMailingList(getProperty(MAIL_TO),
                mailHost);
        if (mailingList.size() == 0) {
            return;
        }
        SendMail mailer = new SendMail(mailHost);
        File logFile = new File(ExecGlobal.getCheckPointDir(), "log.txt");
        // The message is built once and reused; only its recipient changes for each address.
        MIMEc message = new MIMEc();
        message.setFrom("LogFilter");
        message.setSubject("New log.txt");
        message.setBody("Enclosed");
        message.addAttachment("text/plain", logFile);
        for (int i = 0; i < mailingList.size(); i++) {
            String to = (String) mailingList.elementAt(i);
            message.setTo(to);
            try {
                mailer.sendMail((MIMEc) message);
            } catch (IOException ioe) {
                // A failed send is reported and the loop moves on to the next address.
                reporter.reportException(ioe);
            }
        }
    }
}
