package marimba.channel;

import java.applet.Applet;
import java.awt.Event;
import java.io.File;

/**
 * Example host for a channel, doing the tuner's part and no more (the tuner itself is not
 * rebuilt): puts the channel's applet in an ApplicationFrame with a context whose base is a
 * folder, starts it, and when the file given changes in that folder (an update arrived) tells
 * the channel its data is available. Usage: ChannelHost APPLET_CLASS FOLDER FILE
 */
public class ChannelHost
{
    public static void main(String[] args) throws Exception
    {
        File folder = new File(args[1]).getAbsoluteFile();
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        ApplicationContext context = new ApplicationContext(folder.toURI().toURL());
        File watched = new File(folder, args[2]);
        long seen = watched.lastModified();
        ApplicationFrame frame = new ApplicationFrame(applet, context);
        applet.init();
        applet.start();
        frame.setVisible(true);
        applet.postEvent(new Event(applet, ApplicationContext.START, null));
        while (frame.isDisplayable())
        {
            Thread.sleep(1000);
            if (watched.lastModified() != seen)
            {
                seen = watched.lastModified();
                applet.postEvent(new Event(applet, ApplicationContext.DATA_AVAILABLE, null));
            }
        }
    }
}
