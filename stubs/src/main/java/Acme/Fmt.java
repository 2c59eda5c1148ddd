package Acme;

/**
 * Stand-in for Acme's formatter (outside code that no registry serves): a number right-justified
 * in a field.
 */
public class Fmt
{
    public static String fmt(long value, int width)
    {
        StringBuffer sb = new StringBuffer(Long.toString(value));
        while (sb.length() < width) sb.insert(0, ' ');
        return sb.toString();
    }
}
