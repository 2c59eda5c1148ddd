package marimba.channel;

import java.awt.Component;
import java.awt.Event;
import java.net.URL;

/**
 * Stand-in for the Marimba Castanet tuner (a host program, not rebuilt; outside code that no
 * registry serves): what the tuner tells a channel (its base, where its files are) and does for it
 * (installing an update's data, showing a document).
 */
public class ApplicationContext
{
    /** The events the tuner sends a channel: start, update data available, data installed. */
    public static final int START = 3285287, DATA_AVAILABLE = 3285288, DATA_INSTALLED = 3285289;

    private final URL base;
    Component channel;
    public URL lastShown;

    public ApplicationContext(URL base)
    {
        this.base = base;
    }

    public URL getBase()
    {
        return base;
    }

    /** Installs the update's data (the files under the base are the data) and tells the channel. */
    public void installData(String dir)
    {
        channel.postEvent(new Event(channel, DATA_INSTALLED, dir));
    }

    public void showDocument(URL url)
    {
        lastShown = url;
        System.out.println("showDocument " + url);
    }
}
