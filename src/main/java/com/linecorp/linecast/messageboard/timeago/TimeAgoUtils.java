/*
 * Holds the tables for phrasing a past time as a count of years, months, weeks, days, hours or
 * minutes, plus a check for right-to-left layout. millisPerUnit and unitPluralIds are parallel
 * arrays ordered from the largest unit to the smallest, so index i pairs a unit length with its
 * plural string resource. Each instance records the time it was built and the app's Resources.
 */
package com.linecorp.linecast.messageboard.timeago;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.live.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class TimeAgoUtils {
    /**
     * A month counts as 31 days and a year as 365; for example, index 1 is 31 × 86,400,000 =
     * 2,678,400,000 ms.
     */
    @NonNull
    public static final long[] millisPerUnit = new long[] {
        TimeUnit.DAYS.toMillis(365),
        TimeUnit.DAYS.toMillis(31),
        TimeUnit.DAYS.toMillis(7), // 1 week
        TimeUnit.DAYS.toMillis(1),
        TimeUnit.HOURS.toMillis(1),
        TimeUnit.MINUTES.toMillis(1),
    };

    /**
     * Must keep the same length and order as millisPerUnit, because an index into one selects the
     * matching entry in the other.
     */
    @NonNull
    public static final int[] unitPluralIds = new int[] {
        R.plurals.liveglobal_chat_desc_yearsago,
        R.plurals.liveglobal_chat_desc_monthsago,
        R.plurals.liveglobal_chat_desc_weeksago,
        R.plurals.liveglobal_chat_desc_daysago,
        R.plurals.liveglobal_chat_desc_hoursago_one,
        R.plurals.liveglobal_chat_desc_minutesago,
    };

    public final long createdTimeMillis;

    @NonNull
    public final Resources resources;

    public TimeAgoUtils() {
        this.createdTimeMillis = Calendar.getInstance().getTimeInMillis();
        this.resources = LineCastApp.getInstance().getResources();
    }

    /**
     * @return true if the app supports RTL and the current locale's layout direction is right-to-left.
     */
    public static boolean isRtl() {
        // Below API 17 this returns false without calling the helper, because the flag and
        // locale-direction calls that the helper uses only exist from that level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isRtlPostJellyBeanMR1();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isRtlPostJellyBeanMR1() {
        // Both must hold: the app declares RTL support in its manifest flags, and the default
        // locale lays out right-to-left.
        return (LineCastApp.getInstance().getApplicationInfo().flags &
                ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL
               && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
