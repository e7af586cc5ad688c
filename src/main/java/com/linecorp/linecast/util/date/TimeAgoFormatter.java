/*
 * Turns the age of a timestamp into a localized "N units ago" string. The constructor captures the
 * current time and the resources once. formatTimeAgo measures against that captured time and walks
 * unitMillis from the largest unit down, then uses the plural resource at the same index in
 * pluralResIds.
 */
package com.linecorp.linecast.util.date;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.live.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class TimeAgoFormatter {
    /**
     * Ordered largest first and parallel to pluralResIds, so both arrays must keep the same order
     * and length. Months count as 31 days and years as 365.
     */
    private static final long[] unitMillis = {
            TimeUnit.DAYS.toMillis(365),
            TimeUnit.DAYS.toMillis(31),
            TimeUnit.DAYS.toMillis(7),
            TimeUnit.DAYS.toMillis(1),
            TimeUnit.HOURS.toMillis(1),
            TimeUnit.MINUTES.toMillis(1)
    };

    private static final int[] pluralResIds = {
            R.plurals.common_time_years_ago,
            R.plurals.common_time_months_ago,
            R.plurals.common_time_weeks_ago,
            R.plurals.common_time_days_ago,
            R.plurals.common_time_hours_ago,
            R.plurals.common_time_minutes_ago
    };

    /**
     * Fixed at construction, so a long-lived instance keeps measuring from the moment it was
     * created.
     */
    private final long nowMillis;
    private final Resources resources;

    public TimeAgoFormatter() {
        this.nowMillis = Calendar.getInstance().getTimeInMillis();
        this.resources = LineCastApp.getInstance().getResources();
    }

    public final String formatTimeAgo(long createdAtMillis) {
        long millis = nowMillis - createdAtMillis;
        // A creation time later than nowMillis gives a negative difference and is shown as just
        // now.
        if (millis < 0) {
            return resources.getString(R.string.common_time_just_now);
        }

        for (int i = 0, length = unitMillis.length; i < length; ++i) {
            long unitMillis = TimeAgoFormatter.unitMillis[i];
            // Integer division picks the first unit that fits at least once. For example, 90
            // minutes gives 0 for days and every larger unit, then 1 for hours, which selects the
            // hours plural with quantity 1.
            int time = (int) (millis / unitMillis);
            if (time > 0) {
                // In RTL layouts the plural pattern is fetched unformatted and the count is filled
                // in with English rules; otherwise the resource system formats it with the default
                // locale.
                return isRtlLayout() ?
                        String.format(Locale.ENGLISH, resources.getQuantityString(pluralResIds[i], time), time) :
                        resources.getQuantityString(pluralResIds[i], time, time);
            }
        }
        // Reached only for differences under one minute.
        return resources.getString(R.string.common_time_just_now);
    }

    private static boolean isRtlLayout() {
        return Build.VERSION.SDK_INT >= 17 &&
                (LineCastApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL &&
                TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
