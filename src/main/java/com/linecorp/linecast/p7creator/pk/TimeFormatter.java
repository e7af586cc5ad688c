/*
 * Formats elapsed time as mm:ss or hh:mm:ss and formats timestamps with English-locale date
 * patterns.
 */
package com.linecorp.linecast.p7creator.pk;

import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linecast.LineCastApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class TimeFormatter {


    /**
     * Negative input gives "00:00"; hours are not wrapped at 24.
     */
    public static String formatDuration(long milliSeconds) {
        if (milliSeconds < 0L) {
            return "00:00";
        }

        long hours = HOURS.convert(milliSeconds, MILLISECONDS);
        // Each unit subtracts the larger units: 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and
        // 3725 − 120 − 3600 = 5 seconds, shown as "01:02:05".
        long minutes = MINUTES.convert(milliSeconds, MILLISECONDS) - HOURS.toMinutes(hours);
        long seconds = SECONDS.convert(milliSeconds, MILLISECONDS) - MINUTES.toSeconds(minutes) - HOURS
                .toSeconds(hours);
        // Under an RTL layout, formatting uses Locale.ENGLISH so the digits stay ASCII; otherwise
        // the default locale's digits are used.
        if (isRtl()) {
            if (hours == 0) {
                return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
            } else {
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
            }
        } else {
            if (hours == 0) {
                return String.format("%02d:%02d", minutes, seconds);
            } else {
                return String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
        }
    }

    /**
     * Uses the device's default time zone through Calendar and English month and day names.
     */
    public static String formatDate(String format, long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        return sdf.format(cal.getTime());
    }


    /**
     * True only when the API level is at least 17, the app declares RTL support and the default
     * locale's layout direction is right-to-left.
     */
    private static boolean isRtl() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (LineCastApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
