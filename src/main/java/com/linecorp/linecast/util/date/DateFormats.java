/*
 * Builds date and time formatters and formatted strings for display. Most methods ask isRtlLayout
 * first: in a right-to-left layout they format with English locale rules, otherwise with the
 * device default locale, and the pattern is the same either way. The range helpers go through
 * yearDateTimeFormat and, in right-to-left layouts, also put the end before the start. Each call
 * builds a new formatter, so callers never share a SimpleDateFormat, which is not thread-safe.
 */
package com.linecorp.linecast.util.date;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.linecorp.linecast.LineCastApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormats {

    private static final Locale[] japaneseLocales = { Locale.JAPANESE };

    private static final Locale englishLocale = Locale.ENGLISH;

    public static DateFormat monthDayTimeFormat() {
        return isRtlLayout() ?
                new SimpleDateFormat("MM.dd HH:mm", englishLocale) :
                new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());
    }

    public static DateFormat yearMonthDayFormat() {
        return isRtlLayout() ?
                new SimpleDateFormat("yyyy.MM.dd", englishLocale) :
                new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    }

    /**
     * English in every layout, so the abbreviated month name is always in English.
     */
    public static DateFormat monthNameDayYearFormat() {
        return new SimpleDateFormat("MMM d, yyyy", englishLocale);
    }

    /**
     * Fixed to English rules in every layout; the output is eight digits with no separators.
     */
    public static DateFormat compactDateFormat() {
        return new SimpleDateFormat("yyyyMMdd", englishLocale);
    }

    public static DateFormat numericDateFormat() {
        return isRtlLayout() ?
                new SimpleDateFormat("M.d.yyyy", englishLocale) :
                new SimpleDateFormat("M.d.yyyy", Locale.getDefault());
    }

    /**
     * Equivalent to the three-argument form with shouldAppendTime set to true.
     */
    public static String formatRange(long startTimeMillis, long endTimeMillis) {
        return isRtlLayout() ?
                yearDateTimeFormat(true).format(endTimeMillis) + " - " + yearDateTimeFormat(true).format(startTimeMillis) :
                yearDateTimeFormat(true).format(startTimeMillis) + " - " + yearDateTimeFormat(true).format(endTimeMillis);
    }

    /**
     * Each end gets its own new formatter, and without time both ends use only "yyyy.MM.dd". In
     * right-to-left layouts the end comes first and the time comes before the date, so the whole
     * string reads mirrored.
     */
    public static String formatRange(long startTimeMillis, long endTimeMillis, boolean shouldAppendTime) {
        return isRtlLayout() ?
                yearDateTimeFormat(shouldAppendTime).format(endTimeMillis) + " - " + yearDateTimeFormat(shouldAppendTime).format(startTimeMillis) :
                yearDateTimeFormat(shouldAppendTime).format(startTimeMillis) + " - " + yearDateTimeFormat(shouldAppendTime).format(endTimeMillis);
    }

    public static DateFormat timeFormat() {
        return isRtlLayout() ?
                new SimpleDateFormat("HH:mm", englishLocale) :
                new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    public static DateFormat shortDateTimeFormat() {
        return isRtlLayout() ?
                new SimpleDateFormat("MM.dd HH:mm", englishLocale) :
                new SimpleDateFormat("MM.dd HH:mm", Locale.getDefault());
    }

    public static DateFormat monthDayFormat() {
        return isRtlLayout() ?
                new SimpleDateFormat("MM.dd", englishLocale) :
                new SimpleDateFormat("MM.dd", Locale.getDefault());
    }

    private static DateFormat yearDateTimeFormat(boolean appendTime) {
        if (isRtlLayout()) {
            return appendTime ? new SimpleDateFormat("HH:mm yyyy.MM.dd", englishLocale) : new SimpleDateFormat("yyyy.MM.dd", englishLocale);
        } else {
            return appendTime ? new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()) : new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

        }
    }

    /**
     * Uses the English SHORT date and time styles instead of a fixed pattern, joined by one space,
     * and ignores layout direction.
     */
    public static String formatDateTime(long timeMillis) {
        return DateFormat.getDateInstance(DateFormat.SHORT, englishLocale).format(timeMillis)
                + " " + DateFormat.getTimeInstance(DateFormat.SHORT, englishLocale).format(timeMillis);
    }

    /**
     * True only when the platform is API 17 or later, the app's flags declare RTL support and the
     * default locale lays out right-to-left. The SDK check comes first, so the newer calls never
     * run on older platforms. Nothing is cached, so a locale change shows up in the next formatter
     * built.
     */
    private static boolean isRtlLayout() {
        return Build.VERSION.SDK_INT >= 17 &&
                (LineCastApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL &&
                TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
