/*
 * Hosts the Notifier channel the way the tuner would, through ChannelHost.main on its own thread,
 * over a fresh folder holding the shipped links and help files. The channel is found as the first
 * component of its ApplicationFrame. Tests read its private fields through Ui.field and drive it
 * with AWT 1.0 Events. All tests share the static channel and its links file, so the append in
 * aReloadPutsNewLinksInRecent changes what the others see afterwards. Modal dialogs are opened
 * from the event thread so the test thread stays free to find and fill them.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mitre.pam.PamRun;
import org.mitre.pam.Ui;

import marimba.channel.ApplicationContext;
import marimba.channel.ApplicationFrame;
import marimba.channel.ChannelHost;

/**
 * The Notifier channel, hosted by the example host as the tuner would (under Xvfb), with its
 * shipped links and help files.
 */
class NotifierIT
{
    static PamRun files;
    static Notifier notifier;

    @BeforeAll
    static void start() throws Exception
    {
        files = new PamRun("notifier");
        // pam.root is the project root, where the channel's shipped support files live.
        File shipped = new File(System.getProperty("pam.root"), "002_pam/src/main/resources/0supportDir/CastanetNotifier");
        for (String f : new String[] { "castnotifier.links", "help.txt" })
            Files.copy(new File(shipped, f).toPath(), files.file(f).toPath());
        new Thread(() -> {
            try
            {
                // The arguments are the channel's name, its base folder and the links file it
                // reads.
                ChannelHost.main(new String[] { "Notifier", files.dir.getPath(), "castnotifier.links" });
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }).start();
        // Waits up to 10 s for the host's frame; its first component is the channel.
        notifier = (Notifier) Ui.window(ApplicationFrame.class, f -> true, 10).getComponent(0);
    }

    static int size(String vector) throws Exception
    {
        // Reads a private Vector field by name and counts its entries.
        return ((Vector) Ui.field(notifier, vector)).size();
    }

    static void action(String button)
    {
        // Posts an action event whose argument is the button's label, as pressing that button
        // would.
        notifier.postEvent(new Event(notifier, Event.ACTION_EVENT, button));
    }

    @Test
    void scrollsItsLinksInArchivesAndRecentModes() throws Exception
    {
        // Three entries are expected from the shipped links file.
        assertEquals(3, size("allLinksVector"));
        action("Archives");
        // The Archives button sets the mode to "All".
        assertEquals("All", Ui.field(notifier, "mode"));
        // A failed field read counts as not yet shown, so the wait goes on.
        files.await("a link shown", 10, () -> {
            try
            {
                return Ui.field(notifier, "currentLink") != null;
            }
            catch (Exception e)
            {
                return false;
            }
        });
        action("Recent");
        assertEquals("Recent", Ui.field(notifier, "mode"));
    }

    @Test
    void aReloadPutsNewLinksInRecent() throws Exception
    {
        // One "title=url" line appended; the reload is expected to give four links in all and this
        // one alone as recent.
        Files.writeString(files.file("castnotifier.links").toPath(), "Fresh report=fresh.html\n",
            java.nio.file.StandardOpenOption.APPEND);
        files.await("the new link", 10, () -> {
            try
            {
                return size("allLinksVector") == 4 && size("recentLinksVector") == 1;
            }
            catch (Exception e)
            {
                return false;
            }
        });
    }

    @Test
    void aClickFollowsTheLink() throws Exception
    {
        ApplicationContext context = Ui.field(notifier, "context");
        // A Message leads nowhere, so the wait is for another kind of link whose width has been
        // measured.
        files.await("a link that leads somewhere shown", 30, () -> {
            try
            {
                Link link = Ui.field(notifier, "currentLink");
                return link != null && !link.getType().equals("Message") && (int) Ui.field(notifier, "stringWidth") > 0;
            }
            catch (Exception e)
            {
                return false;
            }
        });
        Link link = Ui.field(notifier, "currentLink");
        int x = Ui.field(notifier, "x"), y = Ui.field(notifier, "y");
        // A mouse-up one pixel right of and above the stored x and y is where the test expects the
        // link's text to be.
        notifier.handleEvent(new Event(notifier, 0, Event.MOUSE_UP, x + 1, y - 1, 0, 0));
        // The host records the last shown URL; the link is expected to resolve against the
        // channel's base, as Link.show does.
        assertEquals(new java.net.URL(context.getBase(), link.getUrl()), context.lastShown);
    }

    @Test
    void helpShowsTheHelpTextAndPrefsChangeTheSettings() throws Exception
    {
        // modal dialogs: the events go to the event thread, as a user's do
        EventQueue.invokeLater(() -> action("Help"));
        Dialog help = Ui.window(HelpDialog.class, d -> true, 10);
        files.await("the help text", 10, () -> Ui.all(help, TextArea.class).get(0).getText().contains("scrolls the links"));
        EventQueue.invokeLater(() -> help.setVisible(false));

        // A double-click on the channel is expected to open the preferences dialog.
        Event doubleClick = new Event(notifier, 0, Event.MOUSE_DOWN, 5, 5, 0, 0);
        doubleClick.clickCount = 2;
        EventQueue.invokeLater(() -> notifier.postEvent(doubleClick));
        PrefsDialog prefs = Ui.window(PrefsDialog.class, d -> true, 10);
        java.util.List<TextField> fields = Ui.all(prefs, TextField.class);
        // Sets every field to 20, so the pause and buffer values can both be checked.
        fields.forEach(f -> f.setText("20"));
        java.awt.Button ok = Ui.all(prefs, java.awt.Button.class).get(0);
        // Posted on the event thread because the dialog is modal.
        EventQueue.invokeLater(() -> ok.postEvent(new Event(ok, Event.ACTION_EVENT, "OK")));
        files.await("the new settings", 10, () -> notifier.getPauseValue() == 20 && notifier.getBufferValue() == 20);
    }

    @Test
    void aMissingLinksFileLeavesTheChannelEmpty() throws Exception
    {
        // A folder with no links file in it.
        File empty = files.file("empty");
        empty.mkdirs();
        new Thread(() -> {
            try
            {
                ChannelHost.main(new String[] { "Notifier", empty.getPath(), "castnotifier.links" });
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }).start();
        // Picks this channel's frame by its document base, since the first channel's frame is
        // still open.
        ApplicationFrame frame = Ui.window(ApplicationFrame.class, f -> f.getDocumentBase().getPath().endsWith("/empty/"), 10);
        Notifier channel = (Notifier) frame.getComponent(0);
        assertEquals(0, ((Vector) Ui.field(channel, "allLinksVector")).size());
        assertTrue(Ui.field(channel, "currentLink") == null);
    }
}
