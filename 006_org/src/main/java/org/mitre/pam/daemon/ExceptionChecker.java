/*
 * Periodically mails the exceptions logged over a configurable lookback window. Each run turns
 * hoursBack and minutesBack into milliseconds and has the executive write the matching exceptions
 * into exceptionLog.txt in the working directory. That file is sent as an attachment to
 * mailExceptionsTo only when it is non-empty.
 */
package org.mitre.pam.daemon;

import java.io.File;
import java.io.IOException;

import org.mitre.pam.executive.Module;
import org.mitre.pam.interfaces.ExecToController;
import org.mitre.pam.util.smtp.MIMEc;
import org.mitre.pam.util.smtp.SendMail;

/**
 * Daemon that mails recent exceptions from the log.
 *
 */
public class ExceptionChecker extends DaemonBase {
    protected static final String MAIL_TO = "mailExceptionsTo";
    protected static final String HOUR = "hoursBack";
    protected static final String MINUTE = "minutesBack";

    /**
     * Sets the default properties and period.
     */
    public ExceptionChecker() {
        setProperty(MAIL_TO, "");
        setProperty(HOUR, "1");
        setProperty(MINUTE, "0");
        setPeriod(60 * 60);
    }

    /**
     * Filters the exceptions of the configured time span into a file and mails it if it is not empty.
     */
    public void doDaemonTask() {
        long hour = getIntegerProperty(HOUR, 1);
        long minute = getIntegerProperty(MINUTE, 0);
        // Zero hours and zero minutes switch the check off, so nothing is sent.
        if ((hour == 0) && (minute == 0)) {
            return;
        }
        String mailTo = getStringProperty(MAIL_TO, "");
        int pos = mailTo.indexOf('@');
        // An address without '@' throws; doCommittedTask catches and reports the exception, and
        // the run ends.
        if (pos == -1) {
            throw new IllegalArgumentException(
                    "Invalid email address in mailExceptionsTo");
        }
        String mailHost = getSmtpHostName();
        SendMail mailer = new SendMail(mailHost);

        File tempFile = new File(getWorkingDir() + File.separator + "exceptionLog.txt");
        if (tempFile.exists()) {
            tempFile.delete(); //just overwrite if it's there
        }
        // For example, hour=1 and minute=30 give (60+30)*60*1000 = 5,400,000 ms.
        long longTime = ((60 * hour) + minute) * 60 * 1000;
        ((ExecToController) Module.exec).filterExceptions(longTime, tempFile);
        // An empty file means no matching exceptions, so no mail is sent.
        if (tempFile.length() > 0) {
            MIMEc message = new MIMEc();
            message.setTo(mailTo);
            message.setFrom("ExceptionChecker");
            message.setSubject("Log exceptions");
            message.setBody("Exceptions found in the log file (enclosed)");
            message.addAttachment("text/plain", tempFile);
            try {
                mailer.sendMail((MIMEc) message);
            } catch (IOException ioe) {
                // A send failure is only reported; the daemon still ends normally.
                reportException(ioe);
            }
        }
    }
}
