package org.mitre.pdif.eventParser;

import java.util.Date;

/**
 * PDIFDate is a format wrapper class for Date.  Its internal representation is
 * exactly the same as Date. Methods are implemented to represent dates in
 * PDIF format.
 */
public class PDIFDate extends Date
{
    //-------------------------- public constructors -------------------------//
    /**
     * <blockquote><em>Constructs</em> a PDIFDate object. 
     * <blockquote><p>
     * A new PDIFDate is the same as a <code>new Date()</code>.
     * </p></blockquote>
     */
    public PDIFDate()
    {
        super();
    }

    /**
     * <blockquote><em>Constructs</em> a PDIFDate object. 
     * <blockquote>
     * </blockquote>
     * @param date The date. (<code>long</code>)
     */
    public PDIFDate(long date)
    {
        super(date);
    }

    /**
     * <blockquote><em>Constructs</em> a PDIFDate object. 
     * <blockquote><p>
     * The <code>PDIFDate(int yr, int mo, int dy)</code> constructor is based on 
     * the <code>Date(int year, int month, int date, int hrs, int min, int sec)
     * </code> constuctor. The remaining values are set to 0.
     * </p></blockquote>
     * @param year The given year.
     * @param month The given month.
     * @param date The given date.
     */
    public PDIFDate(int year, int month, int date)
    { 
        // As with Date, year counts from 1900 and month is 0-based: PDIFDate(100, 0, 1) is 1
        // January 2000, local time.
        super(year, month, date, 0, 0, 0); 
    }

    /**
     * <blockquote><em>Constructs</em> a PDIFDate object. 
     * <blockquote><p>
     * The <code>PDIFDate(int yr, int mo, int dy, int hr, int min)</code>
     * constructor is based on the <code>Date(int year, int month, int date, 
     * int hrs, int min, int sec)</code> constuctor. The remaining values are 
     * set to 0.
     * </p></blockquote>
     * @param year The given year
     * @param month The given month.
     * @param date The given date.
     * @param hrs The given hours.
     * @param min The given minutes.
     */
    public PDIFDate(int year, int month, int date, int hrs, int min)
    { 
        super(year, month, date, hrs, min, 0);
    }

    /**
     * <blockquote><em>Constructs</em> a PDIFDate object. 
     * <blockquote><p>
     * The <code>PDIFDate(int yr, int mo, int dy, int hr, int min, int sec)</code>
     * is based on the <code>Date(int year, int month, int date, int hrs, int 
     * min, int sec)</code> constuctor.
     * </p></blockquote>
     * @param year The given year
     * @param month The given month.
     * @param date The given date.
     * @param hrs The given hours.
     * @param min The given minutes.
     * @param sec The given seconds.
     */
    public PDIFDate(int year, int month, int date, int hrs, int min, int sec)
    {
        super(year, month, date, hrs, min, sec);
    }
    /**
     * <blockquote><em>Constructs</em> a PDIFDate object. 
     * <blockquote><p>
     * Constructor which takes a PDIF formatted string and uses it to initialize.
     * </p></blockquote>
     * @param dateStr The pdif string.
     * @throws BadPDIFException on bad format.
     */
    public PDIFDate(String dateStr)
        throws BadPDIFException
    {
        // super() has already set the current time; setFromPDIF then overwrites each field.
        setFromPDIF(dateStr);
    }
    //-------------------------- public constructors -------------------------//

    //----------------------------- concrete behaviors -----------------------//
    /**
     * setFromPDIF takes a PDIF-formatted <CODE>String</CODE> and sets this
     * <CODE>PDIFDate</CODE> from it.
     * 
     * @param when PDIF-formatted <CODE>String</CODE>
     * @throws BadPDIFException while attempting to set from PDIF style.
     * @pre1 when.length == 14
     * @post1 getYear = stoi(when[0:3]) - 1900
     * @post1 getMonth = stoi(when[4:5]) - 1
     * @post1 getDate = stoi(when[6:7])
     * @post1 getHrs = stoi(when[8:9]) 
     * @post1 getMin = stoi(when[10:11]) 
     * @post1 getSeconds = stoi(when[12:13])
     */
    public void setFromPDIF(String when) throws BadPDIFException
    {
        // parse the pdif date format
        try
        {
            // determine the year
            int yrs = stoi(sub(when, 0, 3)) - 1900;
            // sub's end index is inclusive. "20240315134502" gives year 2024 (stored 124), month
            // index 2, day 15, 13:45:02; characters past index 13 are ignored.
            // start from the first of the month so the year and month setters cannot roll over
            setDate(1);
            setYear(yrs);

            // determine the month
            int mos = stoi(sub(when, 4, 5));
            // The Date setters are lenient, so out-of-range fields such as month 13 roll over
            // rather than fail.
            setMonth(mos - 1);

            // determine the day
            int dys = stoi(sub(when, 6, 7));
            setDate(dys);

            // determine the hour
            int hrs = stoi(sub(when, 8, 9));
            setHours(hrs);

            // determine the minute
            int mis = stoi(sub(when, 10, 11));
            setMinutes(mis);

            // determine the second
            int ses = stoi(sub(when, 12, 13));
            setSeconds(ses);
        }
        catch (Exception e)
        {
            // Covers non-numeric text, a string shorter than 14 characters and a null input alike.
            throw new BadPDIFException("while parsing [" 
                + when + "] as PDIFDate");
        }
    }

    /**
     * Helper for int.
     * @param s The test string.
     * @return The integer value.
     */
    private int stoi(String s) { return Integer.parseInt(s); }

    /**
     * Helper.
     * @param s The test string.
     * @param from From.
     * @param to To.
     * @return substring s[from .. to]
     */
    private String sub(String s, int from, int to)
    { return s.substring(from, to + 1); }

    /**
     * @return a PDIF format <code>String</code> as described.
     */
    public String toString() { return toPDIF(); }

    /**
     * @return a PDIF format <code>String</code> as described.
     */
    public String toPDIF() { return toPDIF(this); }

    /**
     * @param date The Date being converted.
     * @return translation into PDIF format
     */
    public static String toPDIF(Date date)
    {
        String result = "";
        // Every field but the year is zero-padded to two digits: 5 March 2024 09:07:03 gives
        // "20240305090703". A year outside 1000 to 9999 changes the length, which setFromPDIF
        // cannot read back.
        int yr = date.getYear() + 1900;
        int mo = date.getMonth() + 1;
        int dy = date.getDate();
        int hr = date.getHours();
        int mi = date.getMinutes();
        int se = date.getSeconds();

        // determine the year
        result = Integer.toString(yr);

        // determine the month
        if (mo <= 9) result += '0'; 
        result += Integer.toString(mo);

        // determine the day
        if (dy <= 9) result += '0'; 
        result += Integer.toString(dy);

        // determine the hour
        if (hr <= 9) result += '0'; 
        result += Integer.toString(hr);

        // determine the minutes
        if (mi <= 9) result += '0'; 
        result += Integer.toString(mi);

        // determine the seconds
        if (se <= 9) result += '0'; 
        result += Integer.toString(se);

        return result;
    }

    /**
     * <blockquote><em>origin</em> <code>public</code> <code>void</code>
     * <code>touch()</code> 
     * <blockquote><p><em>purpose</em>
     * - sets the date to the current time.
     * </p></blockquote>
     */
    public void touch() { setTime(System.currentTimeMillis()); }

    //----------------------------- concrete behaviors -----------------------//
}
