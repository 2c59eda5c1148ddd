/*
 * Extends Date with formatters that turn a time into digit strings, month-day text or
 * month-day-year text, plus a one-day advance. The formatters read local-time fields through
 * Date's deprecated getters, while the advance goes through one static calendar shared by all
 * instances.
 */
package org.mitre.pam.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/***
 * extend date to include support for dates as numbers and
 * strings made up of numbers
 */

public class PAMDate extends Date {

    /**
     * Shared and mutable across all instances, so it is only used inside a block synchronized on
     * itself.
     */
    static GregorianCalendar calendar = new GregorianCalendar();

    public PAMDate() {
        super();
    }

    public PAMDate(long time) {
        super(time);
    }

    public String asNumberString() {
        return toNumberString(this);
    }

    public String as8CharString() {
        return to8CharString(this);
    }

    public static String to8CharString(Date when) {
        StringBuffer result = new StringBuffer(20);
        String s = when.toString();

        // Slices Date.toString, whose form is day name, month, day, time, zone, year: positions 4
        // to 9 hold the month abbreviation and day, and from 23 on is the space and year when the
        // zone name has three letters.
        result.append(s.substring(4, 10));
        result.append(",");
        result.append(s.substring(23));

        return result.toString();
    }

    public String asMonthDay() {
        return toMonthDay(this);
    }

    public static String toMonthDay(Date when) {
        StringBuffer result = new StringBuffer(20);

        // getMonth counts from 0, hence the +1; neither part is padded, so month index 2 and day 7
        // give "3-7".
        int mo = when.getMonth() + 1;
        int dy = when.getDate();

        result.append(Integer.toString(mo));
        result.append("-");
        result.append(Integer.toString(dy));

        return result.toString();
    }

    /***
     * get the date as a numeric string using the local timezone,
     * as in year, month, day, hours, etc with no separators
     */

    public static String toNumberString(Date when) {
        StringBuffer result = new StringBuffer(20);

        int yr = when.getYear() + 1900;
        int mo = when.getMonth() + 1;
        int dy = when.getDate();
        int hr = when.getHours();
        int mi = when.getMinutes();
        int se = when.getSeconds();

        result.append(Integer.toString(yr));

        // One-digit fields are padded to two, so month 3, day 7 at 9:05:02 yield "yyyy0307
        // 090502", with the year left unpadded.
        if (mo <= 9)
            result.append('0');
        result.append(Integer.toString(mo));

        if (dy <= 9)
            result.append('0');
        result.append(Integer.toString(dy));

        result.append(' ');

        if (hr <= 9)
            result.append('0');
        result.append(Integer.toString(hr));

        if (mi <= 9)
            result.append('0');
        result.append(Integer.toString(mi));

        if (se <= 9)
            result.append('0');
        result.append(Integer.toString(se));

        return result.toString();
    }

    // these should help hide the deprecation of them all

    public void setMinutes(int i) {
        super.setMinutes(i);
    }

    public void setHours(int s) {
        super.setHours(s);
    }

    public int getYear() {
        return super.getYear();
    }
    public int getMonth() {
        return super.getMonth();
    }
    public int getDate() {
        return super.getDate();
    }
    public int getDay() {
        return super.getDay();
    }

    void incrementOneDays() {
        synchronized (calendar) {
            calendar.setTime(this);
            // Adding through the calendar rolls past month and year ends, so the last day of a
            // month advances to the first of the next.
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            setTime(calendar.getTime().getTime());
        }
    }
}
