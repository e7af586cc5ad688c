package com.linecorp.linecast.util;

/** Playback times as clock text, e.g. 02:05 or 1:02:03; the work is {@link TimeFormatUtils}'. */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(long millis) {
        return TimeFormatUtils.formatDuration(millis);
    }

    public static String formatDuration(long millis) {
        return TimeFormatUtils.formatDuration(millis);
    }
}
