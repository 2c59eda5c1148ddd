/*
 * Runs the mains of two window programs. For Bert, it first runs the main in a separate JVM to
 * compare the output of its two info flags, then calls it in-process and waits for its window.
 * AgentStateFrame's main is called in-process and must open its window even with no executive in
 * this JVM.
 */
package org.mitre.pam.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.mitre.pam.PamRun;
import org.mitre.pam.Ui;
import org.mitre.pam.bert.Bert;

/**
 * The window programs' own mains: Bert's flags and window, AgentStateFrame's window.
 */
class WindowMainsIT
{
    @Test
    void bertFlagsPrintTheBuildAndItsMainOpensItsWindow() throws Exception
    {
        try (PamRun run = new PamRun("bertmain"))
        {
            String version = run.runMain("org.mitre.pam.bert.Bert", "-version").trim();
            // "-?" must print the same build line as "-version".
            assertEquals(version, run.runMain("org.mitre.pam.bert.Bert", "-?").trim());
            assertEquals(true, version.matches("Bert Build \\d+"), version);
        }
        // The in-process main needs no arguments; Ui.window waits up to 10 seconds for a Bert
        // frame.
        Bert.main(new String[0]);
        Ui.window(Bert.class, b -> true, 10);
    }

    @Test
    void agentStateFrameMainOpensWithoutAnExecutive() throws Exception
    {
        AgentStateFrame.main(new String[0]);
        Ui.window(AgentStateFrame.class, f -> true, 10);
    }
}
