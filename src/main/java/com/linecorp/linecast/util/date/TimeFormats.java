/*
 * Static formatting and calendar helpers for timestamps, mixing English digits with month names in
 * the default locale.
 */
package com.linecorp.linecast.util.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeFormats {
    public static String formatHourMinute(long timeInMillis) {
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(timeInMillis));
    }

    public static String formatDayAndMonth(long timeInMillis) {
        final SimpleDateFormat englishDayOfMonthFormat = new SimpleDateFormat("d", Locale.ENGLISH);
        // The day number uses English rules and the full month name uses the default locale, so
        // day 5 becomes "5 " followed by that month's full name.
        final SimpleDateFormat longForm = new SimpleDateFormat("MMMM", Locale.getDefault());

        return (englishDayOfMonthFormat.format(new Date(timeInMillis)) +
                " " +
                longForm.format(new Date(timeInMillis)));
    }

    // Whether the target time falls on the calendar day after the source time.
    public static boolean isOnNextDay(long targetTimeInMillis, long sourceTimeInMillis) {
        // Moves to midnight at the start of the day after the source, in the default time zone,
        // then accepts the target only if it falls before the following midnight. For example, a
        // source at 23:59 and a target at 00:30 of the next day gives true, while a target two
        // days later gives false.
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(sourceTimeInMillis);
        now.add(Calendar.DAY_OF_MONTH, 1);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        if (targetTimeInMillis >= now.getTimeInMillis()) {
            now.add(Calendar.DAY_OF_MONTH, 1);
            if (targetTimeInMillis < now.getTimeInMillis()) {
                return true;
            }
        }
        return false;
    }
}
