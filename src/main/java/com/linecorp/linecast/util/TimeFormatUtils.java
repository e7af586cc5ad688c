/*
 * Formats millisecond durations as clock strings and turns a sale's remaining time into a
 * localized message from string resources. Negative input is clamped to zero first. Each unit is
 * found by truncating the total and subtracting the larger units already taken.
 */
package com.linecorp.linecast.util;

import android.content.Context;

import androidx.core.util.Pair;

import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class TimeFormatUtils {

    private static final Pattern DURATION_PATTERN = Pattern.compile("^(\\d+(\\.\\d+)?h)?(\\d+(\\.\\d+)?m)?(\\d+(\\.\\d+)?s?)?$");
    private static final List<Pair<Pattern, Long>> UNIT_MULTIPLIERS = new ArrayList<>();

    static {
        UNIT_MULTIPLIERS.add(new Pair<>(Pattern.compile("(\\d+(?:\\.\\d+)?)h"), TimeUnit.HOURS.toMillis(1)));
        UNIT_MULTIPLIERS.add(new Pair<>(Pattern.compile("(\\d+(?:\\.\\d+)?)m"), TimeUnit.MINUTES.toMillis(1)));
        UNIT_MULTIPLIERS.add(new Pair<>(Pattern.compile("(\\d+(?:\\.\\d+)?)s?$"), TimeUnit.SECONDS.toMillis(1)));
    }

    public static String formatDuration(long durationMs) {
        return formatDurationOptions(durationMs, false);
    }

    /**
     * Hours do not wrap at 24. Example: 3,725,000 ms gives 1 h, 2 m, 5 s, printed "1:02:05", or
     * "01:02:05" with padHourPrefix. 125,000 ms gives "02:05". Locale.US keeps ASCII digits.
     */
    public static String formatDurationOptions(long durationMs, boolean padHourPrefix) {
        durationMs = Math.max(durationMs, 0);
        long hours = TimeUnit.MILLISECONDS.toHours(durationMs);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs) -
                TimeUnit.MINUTES.toSeconds(minutes) - TimeUnit.HOURS.toSeconds(hours);

        if (padHourPrefix) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    public static String formatSaleEnd(Context c, long eventRemainingTime) {
        eventRemainingTime = Math.max(eventRemainingTime, 0);
        // The days message is used only above 48 whole hours. 48 h 59 m truncates to 48 and falls
        // to the hours branch, while 49 h shows toDays = 2.
        if (TimeUnit.MILLISECONDS.toHours(eventRemainingTime) > 48) {
            String text = c.getResources().getString(R.string.liveglobal_itemshop_desc_daysuntilsaleends);
            return String.format(Locale.US, text, TimeUnit.MILLISECONDS.toDays(eventRemainingTime));
        } else {
            long hours = TimeUnit.MILLISECONDS.toHours(eventRemainingTime);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(eventRemainingTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(eventRemainingTime));
            // Minutes are taken within the current hour and seconds within the current minute, so
            // 1 h 2 m 3 s passes 1, 2, 3 to the resource's format string.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(eventRemainingTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(eventRemainingTime));

            String text = c.getResources().getString(R.string.liveglobal_itemshop_desc_lessthan2daysuntilsaleends);
            return String.format(Locale.US, text, hours, minutes, seconds);
        }
    }
}
