/*
 * GUI tests of the start wizard, driven through Ui by pressing its buttons and filling its first
 * text field. The first test runs the program's main on its own thread with no checkpoint, answers
 * the id, host, port and mail host pages, clicks through the rest, and waits for those settings in
 * the checkpoint. The second runs the wizard's own main with standard output captured and checks
 * that it prints the mail host it was given.
 */
package org.mitre.pam.wizard;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.TextField;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.mitre.pam.IPAM;
import org.mitre.pam.PamRun;
import org.mitre.pam.Ui;

/**
 * A start with windows, no config and no checkpoint runs the start wizard; its answers become
 * the executive's settings and nodes, and a checkpoint.
 */
class StartWizardIT
{
    @Test
    void wizardAnswersLandInTheCheckpoint() throws Exception
    {
        // Not started: the run supplies the free port answered below and its await helper.
        PamRun files = new PamRun("wizard");
        File ckpt = new File("0checkpts/ckpt.txt");
        // With no checkpoint and no arguments, main opens the wizard.
        ckpt.delete();
        // main is on its own thread so this thread can drive the windows it opens.
        new Thread(() -> IPAM.main(new String[0])).start();
        StartWizard wizard = Ui.window(StartWizard.class, w -> true, 30);
        // intro, id, host, port, no firewall, mail host; then through to the end
        String[] answers = { null, "wizardpam", "localhost", Integer.toString(files.port), null, "localhost" };
        for (String answer : answers)
        {
            if (answer != null) Ui.all(wizard.currentFrame, TextField.class).get(0).setText(answer);
            Ui.press(wizard, "Next >>");
        }
        // Keeps pressing whatever label the next button has, since the last pages may rename it,
        // until the wizard hides itself.
        while (wizard.isVisible())
        {
            Ui.press(wizard, wizard.nextButton.getLabel());
            Thread.sleep(100);
        }
        files.await("the wizard's checkpoint", 30, () -> {
            try
            {
                String text = Files.readString(ckpt.toPath());
                // filterTheLogFile shows the wizard added its nodes as well as the exec settings.
                return text.contains("(id wizardpam)") && text.contains("(serverPortNumber " + files.port + ")")
                    && text.contains("(defaultSmtpHostName localhost)") && text.contains("filterTheLogFile");
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    @Test
    void wizardMainPrintsTheAnswers() throws Exception
    {
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        // autoflush makes each println reach the buffer without a flush.
        System.setOut(new java.io.PrintStream(printed, true));
        try
        {
            Thread main = new Thread(() -> StartWizard.main(new String[0]));
            main.start();
            StartWizard wizard = Ui.window(StartWizard.class, w -> true, 30);
            // Only the sixth page gets a value; all the others keep their defaults.
            for (String answer : new String[] { null, null, null, null, null, "mail.example" })
            {
                if (answer != null) Ui.all(wizard.currentFrame, TextField.class).get(0).setText(answer);
                Ui.press(wizard, "Next >>");
            }
            // Pressing stops once main's thread ends, which means the answers have been printed.
            while (main.isAlive())
            {
                if (wizard.isVisible()) Ui.press(wizard, wizard.nextButton.getLabel());
                Thread.sleep(100);
            }
        }
        finally
        {
            // Restored in finally, so a failure doesn't leave later tests writing into the buffer.
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("mail host: mail.example"), printed.toString());
    }
}
