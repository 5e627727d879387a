/*
 * Formats dates and times for display and answers calendar questions about the current moment.
 * Most formatting uses the default locale's short or medium styles. formatDateTime instead uses a
 * fixed pattern with Locale.ENGLISH. isInTimeRange places an hour-and-minute window on today's
 * date and compares the current time with it, treating windows that do not run forward as crossing
 * midnight.
 */
package com.prisazo.phonenumberlookup.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String formatTime(Date date) {
        // Short style follows the default locale, e.g. 2:30 PM or 14:30.
        return SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    public static Weekday getWeekday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 maps Sunday to 0
        // and Saturday to 6.
        switch (calendar.get(Calendar.DAY_OF_WEEK) - 1) {
            case 0:
                return Weekday.SUNDAY;
            case 1:
                return Weekday.MONDAY;
            case 2:
                return Weekday.TUESDAY;
            case 3:
                return Weekday.WEDNESDAY;
            case 4:
                return Weekday.THURSDAY;
            case 5:
                return Weekday.FRIDAY;
            case 6:
                return Weekday.SATURDAY;
            default:
                return null;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(long milliseconds) {
        // Uses the default time zone; Locale.ENGLISH keeps the output independent of the device
        // language, e.g. 0 ms in UTC gives 1970-01-01 00:00:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return sdf.format(new Date(milliseconds));
    }

    public static String formatDate(Date date) {
        return SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static boolean is24HourFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    /**
     * Both ends are inclusive. When from is not before to, equal times included, the window is
     * taken to cross midnight.
     */
    public static boolean isInTimeRange(int hourFrom, int minuteFrom, int hourTo, int minuteTo) {
        long now = System.currentTimeMillis();

        Time thisTime = new Time();
        thisTime.set(now);

        Time from = new Time();
        from.set(now);
        from.hour = hourFrom;
        from.minute = minuteFrom;

        Time to = new Time();
        to.set(now);
        to.hour = hourTo;
        to.minute = minuteTo;

        if (from.before(to)) {
            return (!thisTime.before(from) && !thisTime.after(to));
        } else {
            // Across midnight
            boolean rst = false;

            // Example 22:00 to 06:00 at 05:00: from moves back to yesterday 22:00, and 05:00 today
            // lies between that and today 06:00, so rst becomes true.
            from.set(from.toMillis(true) - DateUtils.DAY_IN_MILLIS);
            if ((!thisTime.before(from) && !thisTime.after(to))) {
                rst = true;
            }

            Time startTime = new Time();
            // Adding a day back gives today's start. At 23:30 the first check fails because 23:30
            // is after 06:00, but 23:30 is not before 22:00, so rst is true.
            startTime.set(from.toMillis(true) + DateUtils.DAY_IN_MILLIS);
            if (!thisTime.before(startTime)) {
                rst = true;
            }

            return rst;
        }
    }

    public static String formatClock(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // The date, seconds and other fields keep their current values; the short format then
        // shows only the hour and minute.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);

        return SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(c.getTime());
    }

    /**
     * Numbering here runs from 1 for Monday to 7 for Sunday, unlike getWeekday, which starts at
     * Sunday; values outside 1 to 7 return null.
     */
    public static String getWeekdayName(int weekday) {
        switch (weekday) {
            case 1:
                return Weekday.MONDAY.getDisplayName();
            case 2:
                return Weekday.TUESDAY.getDisplayName();
            case 3:
                return Weekday.WEDNESDAY.getDisplayName();
            case 4:
                return Weekday.THURSDAY.getDisplayName();
            case 5:
                return Weekday.FRIDAY.getDisplayName();
            case 6:
                return Weekday.SATURDAY.getDisplayName();
            case 7:
                return Weekday.SUNDAY.getDisplayName();
            default:
                return null;
        }
    }
}
