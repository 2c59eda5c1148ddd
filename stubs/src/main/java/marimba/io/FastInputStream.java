package marimba.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Stand-in for the Marimba Castanet tuner (a host program, not rebuilt; outside code that no
 * registry serves): a buffered input stream.
 */
public class FastInputStream extends BufferedInputStream
{
    public FastInputStream(InputStream in)
    {
        super(in);
    }
}
