/*
 * String constants for schedule property keys and the values they take, plus day names, a
 * date-time pattern and millisecond spans for schedule arithmetic.
 */
package org.mitre.pam.interfaces;

public interface ScheduleAttributes
{
    /**
     * Index 0 is Sunday through index 6 Saturday, seven entries in all.
     */
    public final static String[] dayNames =
            {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    public static final String PERIOD = "period";
    public static final String NEXT_UPDATE_TIME     = "nextUpdateTime";
    public static final String NEXT_UPDATE_LONG     = "nextUpdateLong";
    public static final String LAST_UPDATE_LONG     = "lastUpdateLong";
    public static final String LAST_UPDATE_TIME     = "lastUpdateTime";

    // values for the schedule parameter
    public static final String SCHEDULE_VERB        = "schedule";
    /**
     * Values that can be stored under the SCHEDULE_VERB key, as opposed to key names.
     */
    public static final String SCHEDULE_PERIODIC    = "periodic";
    public static final String SCHEDULE_DAILY       = "daily";
    public static final String SCHEDULE_MONTHLY     = "monthly";
    public static final String SCHEDULE_WEEKLY      = "weekly";
    public static final String SCHEDULE_HOURLY      = "hourly";
    public static final String SCHEDULE_NONE        = "none";
    public static final String SCHEDULE_ONCE        = "once";
    public static final String ALREADY_RAN_ONCE     = "already ran once";

    /**
     * A SimpleDateFormat-style pattern: four-digit year, two-digit month and day, a space, then
     * 24-hour hour, minute and second.
     */
    public static final String DEFAULT_DATE_TIME_FORMAT = "yyyyMMdd HHmmss";

    // values for the hourOfDay parameter
    public static final String HOUR_OF_DAY          = "hourOfDay";

    // values for the dayOfWeek parameter
    public static final String DAY_OF_WEEK          = "dayOfWeek";

    // values for the minuteOfHour parameter
    public static final String MINUTE_OF_HOUR       = "minuteOfHour";


    // number of milliseconds in a period
    public static final long ONE_MINUTE             = 60*1000;
    /**
     * Long arithmetic: 60 * 60,000 gives 3,600,000 ms.
     */
    public static final long ONE_HOUR               = 60*ONE_MINUTE;
    /**
     * 24 * 3,600,000 gives 86,400,000 ms.
     */
    public static final long ONE_DAY                = 24*ONE_HOUR;

    /**
     * Gathers the key constants declared above, not the schedule values such as periodic or daily.
     */
    public static final String[] attributeList =
            {
                PERIOD, NEXT_UPDATE_TIME, NEXT_UPDATE_LONG, LAST_UPDATE_LONG, LAST_UPDATE_TIME,
                SCHEDULE_VERB, HOUR_OF_DAY, DAY_OF_WEEK, MINUTE_OF_HOUR, SCHEDULE_VERB
            };
}
