/*
 * Starts one executive in this JVM with windows and the tool picker. Its flow has src making
 * content, a periodic relay named pull feeding the windowed putters dim1 and qdim, and a
 * standalone relay whose note is edited. Each test opens a tool by its picker label and drives its
 * AWT components. Where a programmatic select or setState posts no event, the test dispatches the
 * item event or calls the handler itself. Results are checked on the live agents through
 * ExecGlobal or in the checkpoint file. All tests share the executive and the checkpoint file, so
 * a test waits for fresh content instead of assuming a clean state.
 */
package org.mitre.pam.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.IPAM;
import org.mitre.pam.PamRun;
import org.mitre.pam.Ui;
import org.mitre.pam.bert.Bert;
import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.Agent;
import org.mitre.pam.interfaces.ExecToMonitor;
import org.mitre.pam.monitor.watcher.Watcher;
import org.mitre.pam.util.pdifHashtables.PDIFRead;

import com.sun.net.httpserver.HttpServer;

/**
 * The windows, opened as a user opens them (the tool picker of a running executive, under Xvfb),
 * each doing its work on that executive.
 */
class WindowsIT
{
    static PamRun files;
    static ToolPicker picker;
    /**
     * Relative to the working directory. It is deleted before waits so that an older checkpoint
     * cannot satisfy them.
     */
    static final File CKPT = new File("0checkpts/ckpt.txt");

    @BeforeAll
    static void start() throws Exception
    {
        files = new PamRun("windows");
        CKPT.delete();
        IPAM.main(new String[] { files.file(files.config(
            "(getPIM1 src (content \"hello windows\")) (PassThru pull (schedule periodic) (period 3))"
            + " (putDIM1 dim1 (sleepTimeMillis 0)) (putQueuedDIM qdim) (passThru relay (schedule none) (note before))",
            "(getPIM1.from src (PassThru.to pull)) (PassThru.from pull (putDIM1.to dim1)) (PassThru.from pull (putQueuedDIM.to qdim))")).getPath() });
        // The picker is looked up once, and every test opens its tool through it.
        picker = Ui.window(ToolPicker.class, p -> true, 10);
    }

    static Agent agent(String id)
    {
        // Only agents the executive currently holds as active can be returned by id.
        return ((ExecToMonitor) ExecGlobal.getExec()).getActiveAgent(id);
    }

    static <T extends Frame> T open(String label, Class<T> type) throws Exception
    {
        // The label's index in the picker's list selects the tool; the window is then awaited for
        // up to 10 seconds.
        picker.showTool(Arrays.asList(((java.awt.List) picker.getComponent(0)).getItems()).indexOf(label));
        return Ui.window(type, w -> true, 10);
    }

    static void awaitCheckpointWith(String text) throws Exception
    {
        // Polls for up to 30 seconds. A read that throws, such as while the file is being
        // replaced, counts as not yet.
        files.await("checkpoint with " + text, 30, () -> {
            try
            {
                return CKPT.exists() && Files.readString(CKPT.toPath()).contains(text);
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    @Test
    void testPuttersShowTheProductInTheirWindows() throws Exception
    {
        // Pairs each putter window, found by its title, with the text its area must come to show:
        // the content for dim1, and a line naming the source for qdim.
        String[][] shown = { { "dim1", "hello windows" }, { "qdim", "1 --> src" } };
        for (String[] s : shown)
        {
            Frame w = Ui.window(Frame.class, f -> s[0].equals(f.getTitle()), 30);
            // The first TextArea in the window is taken as the product display.
            files.await(s[0] + " shows the product", 30, () -> Ui.all(w, TextArea.class).get(0).getText().contains(s[1]));
        }
    }

    @Test
    void administrationListsAgentsAndCheckpoints() throws Exception
    {
        MonitorFrame mf = open("Administration", MonitorFrame.class);
        java.awt.Choice view = Ui.field(mf, "displayChoice");
        view.select("Inputs");
        // Choice.select posts no item event, so the change is dispatched by hand to switch the
        // view to the input agents.
        view.dispatchEvent(new ItemEvent(view, ItemEvent.ITEM_STATE_CHANGED, "Inputs", ItemEvent.SELECTED));
        files.await("the agents listed", 20, () -> Ui.all(mf, java.awt.List.class).stream()
            .anyMatch(l -> Arrays.asList(l.getItems()).contains("src")));
        // Deleted before the button is pressed, so only a checkpoint written by it can match.
        CKPT.delete();
        Ui.press(mf, "Ckpt");
        awaitCheckpointWith("(passThru relay");

        // the property editor of a listed agent
        java.awt.List modules = Ui.field(mf, "moduleList");
        modules.select(Arrays.asList(modules.getItems()).indexOf("src"));
        // The edit handler ignores its event here and opens the editor for the selected module.
        mf.btnEditModule_ActionPerformed(null);
        Ui.window(org.mitre.pam.util.pdifHashtables.NodeEditor.class, w -> true, 10);

        // debug keys, switched on in the log through Alarm
        view.select("Debug Keys");
        view.dispatchEvent(new ItemEvent(view, ItemEvent.ITEM_STATE_CHANGED, "Debug Keys", ItemEvent.SELECTED));
        // Filling the debug-key checkboxes is called directly after switching the view.
        mf.updateDebugKeys();
        java.awt.Checkbox key = Ui.all(mf, java.awt.Checkbox.class).stream()
            .filter(c -> "debugMessageFlow".equals(c.getLabel())).findFirst().get();
        key.setState(true);
        // setState alone posts no event, so the checked event is dispatched to switch the key on
        // through Alarm.
        key.dispatchEvent(new ItemEvent(key, ItemEvent.ITEM_STATE_CHANGED, key, ItemEvent.SELECTED));
        assertTrue(org.mitre.pam.util.alarm.Alarm.isDebugKey("debugMessageFlow"));
    }

    @Test
    void propertyChangeSetsAPropertyThatTheCheckpointKeeps() throws Exception
    {
        SimpleAdminFrame saf = open("Property Change", SimpleAdminFrame.class);
        saf.choiceForAgent.select("relay");
        // The handler is called directly because select posts nothing; it fills the property
        // choice for relay before "note" is picked.
        saf.choiceForAgent_ItemStateChanged(new ItemEvent(saf.choiceForAgent, ItemEvent.ITEM_STATE_CHANGED, "relay", ItemEvent.SELECTED));
        saf.choiceForProperty.select("note");
        saf.choiceForProperty_ItemStateChanged(new ItemEvent(saf.choiceForProperty, ItemEvent.ITEM_STATE_CHANGED, "note", ItemEvent.SELECTED));
        saf.textFieldForValue.setText("changed in window");
        Ui.press(saf, "Change Property");
        assertEquals("changed in window", agent("relay").getProperty("note"));
        // The checkpoint is forced here instead of waited for, then the file must hold the new
        // value.
        ExecGlobal.getExec().checkPoint();
        awaitCheckpointWith("(note \"changed in window\")");
    }

    static long pimThreads()
    {
        // Counts live threads whose names are "P" followed by digits, which is how the executive's
        // PIM threads are named here.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().matches("P\\d+")).count();
    }

    @Test
    void aSmallerPIMThreadCountEndsTheIdleThreads() throws Exception
    {
        // Raising the count to 6 first means lowering it to 2 must end four idle threads within 5
        // seconds.
        agent("exec").setProperty("PIMThreadCount", "6");
        files.await("six PIM threads", 10, () -> pimThreads() == 6);
        agent("exec").setProperty("PIMThreadCount", "2");
        files.await("two PIM threads", 5, () -> pimThreads() == 2);
    }

    @Test
    void agentEnablesSwitchesAnAgentOff() throws Exception
    {
        AgentStateFrame asf = open("Agent enables", AgentStateFrame.class);
        asf.displayAgent("relay");
        java.awt.Checkbox box = Ui.field(asf, "curAgentCheckbox");
        assertTrue(box.getState());
        // Only the item event is sent, without changing the box's state. DESELECTED must disable
        // the agent, and SELECTED must enable it again.
        box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, ItemEvent.DESELECTED));
        assertFalse(agent("relay").isEnabled());
        box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, ItemEvent.SELECTED));
        assertTrue(agent("relay").isEnabled());
    }

    @Test
    void agentStateFrameMainOpensAWindowOnTheRunningExecutive() throws Exception
    {
        // With an executive already running in this JVM, the main must still open a window.
        AgentStateFrame.main(new String[0]);
        Ui.window(AgentStateFrame.class, f -> true, 10);
    }

    @Test
    void dynamicMonitorWatchesTheAgents() throws Exception
    {
        Watcher w = open("Dynamic monitor", Watcher.class);
        assertTrue(w.isVisible());
    }

    /** Picks the file in the run's folder, as the user does in the file dialog. */
    static void choose(FileDialog dialog, String name) throws Exception
    {
        // The trailing separator keeps the directory from being read as a file name. Hiding the
        // dialog on the event thread ends its modal show with these choices kept.
        dialog.setDirectory(files.dir.getPath() + File.separator);
        dialog.setFile(name);
        EventQueue.invokeLater(() -> dialog.setVisible(false));
    }

    static void awaitIdle(Bert bert) throws Exception
    {
        files.await("Bert idle", 30, () -> {
            try
            {
                // The field is null while no load or post is running. A read that throws counts as
                // busy.
                return Ui.field(bert, "loadPostThread") == null;
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    static PDIFRead state(Bert bert)
    {
        // The cast through Object lets the result be treated as a PDIFRead whatever type the
        // method declares.
        return (PDIFRead) (Object) bert.getStateStructure();
    }

    @Test
    void bertSendsItsPasswordInAHeaderAndNotInTheURL() throws Exception
    {
        // a server between Bert and the executive sees what Bert sends
        List<String> seen = new ArrayList<>();
        // A relay server on a free port records each request's URI and Authorization header and
        // answers it with the executive's reply to the same path.
        HttpServer between = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        between.createContext("/", x -> {
            seen.add(x.getRequestURI() + " " + x.getRequestHeaders().getFirst("Authorization"));
            // The relay uses its own fixed login for the executive, so the test does not depend on
            // what Bert forwards.
            byte[] state = files.get(x.getRequestURI().toString(), "Administrator:any")[1].getBytes(StandardCharsets.ISO_8859_1);
            x.sendResponseHeaders(200, state.length);
            x.getResponseBody().write(state);
            x.close();
        });
        between.start();
        try
        {
            Bert bert = open("Channels (Bert)", Bert.class);
            awaitIdle(bert);
            java.awt.MenuItem openItem = Ui.field(bert, "fileMenuOPEN_PAM_SERV");
            bert.actionPerformed(new ActionEvent(bert, ActionEvent.ACTION_PERFORMED, openItem.getLabel()));
            // The open dialog's fields, in order: user, password, host and port. The port points
            // Bert at the relay instead of the executive.
            Ui.answer(Ui.window(MultipleTextBoxDlg.class, d -> true, 10), "OK", "Administrator", "any", "localhost",
                Integer.toString(between.getAddress().getPort()));
            files.await("Bert's request", 30, () -> !seen.isEmpty());
            String login = Base64.getEncoder().encodeToString("Administrator:any".getBytes());
            // Split at the first space into the request URI and the header value recorded at the
            // relay.
            String[] request = seen.get(0).split(" ", 2);
            // The Base64 form of the login must not appear anywhere in the URI, and the header
            // must carry it exactly as Basic authentication.
            assertFalse(request[0].contains(login), request[0]);
            assertEquals("Basic " + login, request[1]);
            // Waits until Bert has finished loading before the relay is stopped in the finally
            // block.
            awaitIdle(bert);
        }
        finally
        {
            between.stop(0);
        }
    }

    @Test
    void bertReadsTheStateFromTheServerAndPostsAnEdit() throws Exception
    {
        Bert bert = open("Channels (Bert)", Bert.class);
        java.awt.MenuItem openItem = Ui.field(bert, "fileMenuOPEN_PAM_SERV");
        bert.actionPerformed(new ActionEvent(bert, ActionEvent.ACTION_PERFORMED, openItem.getLabel()));
        Ui.answer(Ui.window(MultipleTextBoxDlg.class, d -> true, 10), "OK", "Administrator", "any", "localhost", Integer.toString(files.port));
        // Waits until the state loaded from the executive holds relay, then checks the flow's
        // other four agents are present too.
        files.await("the state in Bert", 30, () -> state(bert) != null && state(bert).get("relay") != null);
        for (String id : new String[] { "src", "pull", "dim1", "qdim" }) assertTrue(state(bert).get(id) != null, id);

        files.await("the load finished", 30, () -> {
            try
            {
                return Ui.field(bert, "loadPostThread") == null;
            }
            catch (Exception e)
            {
                return false;
            }
        });
        // Changes only Bert's copy of the state; the executive sees it once it is saved to the
        // server.
        state(bert).get("relay").setProperty("note", "set in Bert");
        java.awt.MenuItem saveItem = Ui.field(bert, "fileMenuSAVE_PAM_SERV");
        // The save action runs on its own thread while this thread answers the dialog it opens.
        new Thread(() -> bert.actionPerformed(new ActionEvent(bert, ActionEvent.ACTION_PERFORMED, saveItem.getLabel()))).start();
        // The save dialog asks for password, host and port, with no user field.
        Ui.answer(Ui.window(MultipleTextBoxDlg.class, d -> true, 10), "OK", "any", "localhost", Integer.toString(files.port));
        files.await("the edit in the executive", 30, () -> "set in Bert".equals(agent("relay").getProperty("note")));

        // the state to a PDIF file and back
        awaitIdle(bert);
        java.awt.MenuItem saveFile = Ui.field(bert, "fileMenuSAVE_PAM_FILE");
        // Run on the event thread, so the file dialog can open while the test goes on to fill it
        // in.
        EventQueue.invokeLater(() -> bert.actionPerformed(new ActionEvent(bert, ActionEvent.ACTION_PERFORMED, saveFile.getLabel())));
        choose(Ui.window(FileDialog.class, d -> true, 10), "bert.pdif");
        File saved = files.file("bert.pdif");
        files.await("the state file", 30, () -> saved.length() > 0);
        assertTrue(Files.readString(saved.toPath()).contains("set in Bert"));
        awaitIdle(bert);
        // Changed after saving, so reading the file back must restore the saved note.
        state(bert).get("relay").setProperty("note", "changed after saving");
        java.awt.MenuItem openFile = Ui.field(bert, "fileMenuOPEN_PAM_FILE");
        EventQueue.invokeLater(() -> bert.actionPerformed(new ActionEvent(bert, ActionEvent.ACTION_PERFORMED, openFile.getLabel())));
        // Opening a file asks only for the user.
        Ui.answer(Ui.window(MultipleTextBoxDlg.class, d -> true, 10), "OK", "Administrator");
        choose(Ui.window(FileDialog.class, d -> true, 10), "bert.pdif");
        files.await("the file's state in Bert", 30, () -> "set in Bert".equals(state(bert).get("relay").getProperty("note")));
    }
}
