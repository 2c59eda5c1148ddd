package marimba.channel;

/**
 * Stand-in for the Marimba Castanet tuner (a host program, not rebuilt; outside code that no
 * registry serves): a channel the tuner runs.
 */
public interface Application
{
    void setContext(ApplicationContext context);
}
