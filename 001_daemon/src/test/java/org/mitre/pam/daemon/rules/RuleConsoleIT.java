/*
 * Drives two rule-console windows inside the test's own JVM, so their AWT frames and the running
 * exec can be reached directly. type() fills the window's first text area and sends an Enter
 * key-release on the event thread. chooseEOF() fires the File menu's second item. The first test
 * runs IPAM in-process and checks that typed commands reach the engine, and that after a disable
 * and enable the new engine reads the console without the old facts. The second test captures
 * System.out to see ScrolledInputStream's echo and restores it afterwards.
 */
package org.mitre.pam.daemon.rules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.mitre.pam.IPAM;
import org.mitre.pam.PamRun;
import org.mitre.pam.Ui;
import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToMonitor;

/**
 * The rule console (under Xvfb): infer's input window takes typed commands, and
 * ScrolledInputStream's own main echoes a typed line until File > EOF.
 */
class RuleConsoleIT
{
    /** Types the line into the window's input and presses Enter. */
    static void type(Frame window, String line) throws Exception
    {
        // Takes the first text area as the input line.
        TextArea input = Ui.all(window, TextArea.class).get(0);
        // invokeAndWait makes the text and the key event take effect on the AWT thread before the
        // caller goes on.
        EventQueue.invokeAndWait(() -> {
            input.setText(line);
            input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
    }

    /** Chooses File > EOF in the window's menu. */
    static void chooseEOF(Frame window) throws Exception
    {
        // Menu 0, item 1 is the File menu's EOF entry.
        MenuItem eof = window.getMenuBar().getMenu(0).getItem(1);
        EventQueue.invokeAndWait(() -> eof.dispatchEvent(new ActionEvent(eof, ActionEvent.ACTION_PERFORMED, eof.getActionCommand())));
    }

    @Test
    void theInferConsoleRunsTypedCommands() throws Exception
    {
        PamRun files = new PamRun("console");
        File dump = files.file("typed-facts.txt");
        // Runs the program in this JVM rather than as a process, so its frames and ExecGlobal are
        // visible here. The config has one infer agent named brain whose input window is titled
        // Rules.
        IPAM.main(new String[] { "-nogui", files.file(files.config("(infer brain (showInputWindow true) (inputWindowTitle Rules))", "")).getPath() });
        Frame console = Ui.window(Frame.class, f -> "Rules".equals(f.getTitle()), 30);
        // Gives the console a second after it appears before the first line is typed.
        Thread.sleep(1000);
        // Quotes the absolute path so the engine writes the dump into the run's folder.
        type(console, "(assert (typed yes)) (dump-facts \"" + dump.getPath() + "\")");
        files.await("the dumped facts", 30, () -> dump.length() > 0);
        assertTrue(files.read("typed-facts.txt").contains("(typed yes)"));

        // disabled and enabled again, the daemon's new engine alone reads the console
        Agent brain = ((ExecToMonitor) ExecGlobal.getExec()).getActiveAgent("brain");
        brain.setProperty("enabled", "false");
        brain.setProperty("enabled", "true");
        // Four rounds, each dumping to its own file, check that the fact typed before the restart
        // never reappears.
        for (int i = 0; i < 4; i++)
        {
            File again = files.file("again" + i + ".txt");
            type(console, "(dump-facts \"" + again.getPath() + "\")");
            files.await("the new engine's facts", 30, () -> again.length() > 0);
            assertFalse(files.read(again.getName()).contains("(typed yes)"));
        }

        // File > EOF ends the console's thread
        chooseEOF(console);
        // The console runs on a thread named after the agent, so its end shows as no thread named
        // brain.
        files.await("the console thread's end", 30,
            () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("brain")));
    }

    @Test
    void scrolledInputStreamMainEchoesATypedLineUntilEOF() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        // Autoflush lets the echo reach the buffer as soon as it is printed.
        System.setOut(new PrintStream(out, true));
        try
        {
            Thread main = new Thread(() -> ScrolledInputStream.main(new String[0]));
            // A daemon thread cannot keep the JVM alive if the window never ends.
            main.setDaemon(true);
            main.start();
            Frame window = Ui.window(Frame.class, f -> "test input".equals(f.getTitle()) && f.isVisible(), 30);
            type(window, "(hello there)");
            // Serves only for its await helper.
            PamRun run = new PamRun("echo");
            run.await("the echo", 30, () -> out.toString().contains("(hello there)"));
            // File > EOF ends the input
            chooseEOF(window);
            run.await("the end of input", 30, () -> out.toString().contains("[EOF]"));
        }
        finally
        {
            // Restores standard output even if a wait fails.
            System.setOut(saved);
        }
    }
}
