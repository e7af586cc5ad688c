/*
 * Turns a timestamp into a localized relative phrase, such as a count of hours or days ago,
 * measured against the server time read once when the formatter is built. format picks the largest
 * unit in UNIT_MILLIS that fits at least once and looks up the plural string at the same index in
 * UNIT_PLURALS. Negative deltas and deltas under a minute both give the just-now string.
 */
package com.linecorp.linecast.messageboard.time;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.live.R;

import java.util.Locale;

public final class TimeFormatter {
    private final Resources resources;
    private final long nowMillis;

    /**
     * Ordered from largest to smallest and index-aligned with UNIT_PLURALS, so a reorder here must
     * be mirrored there; a month counts as 31 days and a year as 365.
     */
    private static final long[] UNIT_MILLIS = {
            1000L * 60 * 60 * 24 * 365,
            1000L * 60 * 60 * 24 * 31,
            1000L * 60 * 60 * 24 * 7,
            1000L * 60 * 60 * 24,
            1000L * 60 * 60,
            1000L * 60,
    };

    private static final int[] UNIT_PLURALS = {
            R.plurals.common_time_years_ago,
            R.plurals.common_time_months_ago,
            R.plurals.common_time_weeks_ago,
            R.plurals.common_time_days_ago,
            R.plurals.common_time_hours_ago,
            R.plurals.common_time_minutes_ago,
    };

    public TimeFormatter() {
        nowMillis = GlobalConfigManager.getInstance().getServerTime2();
        resources = LineCastApp.getInstance().getResources();
    }

    public final String format(long timestampMillis) {
        long deltaMillis = nowMillis - timestampMillis;
        if (deltaMillis < 0L) {
            return resources.getString(R.string.common_time_just_now);
        }

        int units = UNIT_MILLIS.length;
        // Example: a delta of 5,400,000 ms gives 0 for years through days and 1 for hours, so the
        // loop returns the one-hour plural. Anything under 60,000 ms gives 0 for every unit and
        // falls through to just now.
        for (int unit = 0; unit < units; unit++) {
            int delta = (int) (deltaMillis / UNIT_MILLIS[unit]);
            if (delta > 0) {
                Context context = LineCastApp.getInstance();
                // True for any right-to-left default locale on API 17 and above, but only when the
                // app declares RTL support in its application flags.
                final boolean isArabic =
                        (Build.VERSION.SDK_INT >= 17)                     &&
                        (context.getApplicationInfo().flags              &
                                ApplicationInfo.FLAG_SUPPORTS_RTL) != 0 &&
                        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                                View.LAYOUT_DIRECTION_RTL;
                if (isArabic) {
                    // Fetches the raw pattern without arguments and formats it with
                    // Locale.ENGLISH, so the count is written with ASCII digits rather than the
                    // locale's own digits.
                    String pluralsStr = resources.getQuantityString(UNIT_PLURALS[unit], delta);
                    return String.format(Locale.ENGLISH, pluralsStr, delta);
                } else {
                    return resources.getQuantityString(UNIT_PLURALS[unit], delta, delta);
                }
            }
        }

        return resources.getString(R.string.common_time_just_now);
    }
}
