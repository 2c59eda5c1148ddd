/*
 * Starts an executive in this JVM with its windows and finds them among all open AWT frames. It
 * checks that the log window and the tool picker are both shown. It then hides the log and brings
 * it back with the picker's "Log" entry, whose index is read from the picker's list. The config
 * holds one periodic passThru so the executive has an agent to run.
 */
package org.mitre.pam.monitor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.mitre.pam.IPAM;
import org.mitre.pam.PamRun;
import org.mitre.pam.util.alarm.AlarmFrame;

/**
 * The start with windows (under Xvfb): the log window and the tool picker appear, and the picker's
 * "Log" entry shows the log window again.
 */
class ToolPickerIT
{
    /**
     * Returns the first open frame of the given type, in the order Frame.getFrames lists them, or
     * null if none is open; it does not wait.
     */
    static Frame find(Class type)
    {
        return Arrays.stream(Frame.getFrames()).filter(type::isInstance).findFirst().orElse(null);
    }

    @Test
    void startShowsLogAndToolPicker() throws Exception
    {
        PamRun files = new PamRun("toolpicker");
        // Runs the executive's main in-process with the written config's path, so its frames are
        // found by Frame.getFrames here.
        IPAM.main(new String[] { files.file(files.config("(passThru relay (schedule periodic) (period 600))", "")).getPath() });
        Frame log = find(AlarmFrame.class);
        ToolPicker picker = (ToolPicker) find(ToolPicker.class);
        assertNotNull(log);
        assertNotNull(picker);
        assertTrue(log.isVisible() && picker.isVisible());

        log.setVisible(false);
        // The picker's first component is expected to be its list of tools.
        java.awt.List list = (java.awt.List) picker.getComponent(0);
        assertTrue(Arrays.asList(list.getItems()).containsAll(Arrays.asList("Log", "Administration", "Channels (Bert)")));
        assertFalse(log.isVisible());
        // The tool is chosen by its position in the list, found from the label.
        picker.showTool(Arrays.asList(list.getItems()).indexOf("Log"));
        assertTrue(log.isVisible());
    }
}
