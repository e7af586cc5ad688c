package com.linecorp.linecast.p7creator.util;

import com.linecorp.linecast.util.TimeFormatUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time text for the player and recording screens: elapsed play times as clock text (02:05,
 * 1:02:03) and points in time in a given pattern.
 */
public final class DateFormatUtil {

    private DateFormatUtil() {
    }

    /** An elapsed time in milliseconds as clock text. */
    public static String formatTime(long millis) {
        return TimeFormatUtils.formatDuration(millis);
    }

    /** An elapsed time in milliseconds as clock text. */
    public static String format(long millis) {
        return TimeFormatUtils.formatDuration(millis);
    }

    /** An elapsed time in milliseconds as clock text. */
    public static String formatElapsedTime(long millis) {
        return TimeFormatUtils.formatDuration(millis);
    }

    /** A point in time (epoch milliseconds) in the given pattern, e.g. "HH:mm". */
    public static String format(String pattern, Locale locale, long timeMillis) {
        return new SimpleDateFormat(pattern, locale).format(new Date(timeMillis));
    }
}
