package Acme;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for Acme's utilities (outside code that no registry serves): the two the directory
 * listing calls.
 */
public class Utils
{
    public static void sortStrings(String[] strings)
    {
        Arrays.sort(strings);
    }

    /** A date as "ls -l" shows it: the time for the last half year, else the year. */
    public static String lsDateStr(Date date)
    {
        long halfYear = 182L * 24 * 60 * 60 * 1000;
        boolean recent = Math.abs(System.currentTimeMillis() - date.getTime()) < halfYear;
        return new SimpleDateFormat(recent ? "MMM dd HH:mm" : "MMM dd  yyyy", Locale.US).format(date);
    }
}
