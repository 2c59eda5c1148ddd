package marimba.channel;

/**
 * Stand-in for the Marimba Castanet tuner (a host program, not rebuilt; outside code that no
 * registry serves): the applet context of a channel, which leads to its application context.
 */
public interface AppletContext extends java.applet.AppletContext
{
    ApplicationContext getApplicationContext();
}
