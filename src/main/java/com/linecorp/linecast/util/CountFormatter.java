/*
 * Converts counts between long values and display strings: full locale-grouped numbers, or compact
 * forms with a K, M or G suffix truncated to one decimal, plus a parser that reverses both. Every
 * path checks isRtlLayout and switches to English number formatting when the app supports RTL and
 * the default locale is RTL. The formatCountUpTo family picks the full or compact form by a
 * threshold.
 */
package com.linecorp.linecast.util;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.UiThread;

import com.linecorp.linecast.LineCastApp;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public final class CountFormatter {
    /**
     * Groups digits by locale, so 1234567 becomes "1,234,567" in English; in RTL layouts English
     * formatting is used instead of the default locale.
     */
    @UiThread
    public static String formatCount(long count) {
        return isRtlLayout() ?
                NumberFormat.getNumberInstance(Locale.ENGLISH).format(count) :
                NumberFormat.getNumberInstance().format(count);
    }

    /**
     * Reverses formatCount and formatCompactCount output: "1.2K" parses to 1.2, then 1.2 * 1000 =
     * 1200, because the fraction is kept until the multiplier is applied.
     */
    public static long parseCount(String count) {
        // Null or empty input returns 0 before charAt could throw.
        if (TextUtils.isEmpty(count)) {
            return 0;
        }
        long multiplier = 1;
        // Only a suffix in the last position selects a multiplier; replace then removes that
        // letter wherever it occurs.
        switch (count.charAt(count.length() - 1)) {
            case 'K':
                count = count.replace("K", "");
                multiplier = 1000;
                break;
            case 'M':
                count = count.replace("M", "");
                multiplier = 1000000;
                break;
            case 'G':
                count = count.replace("G", "");
                multiplier = 1000000000;
                break;
        }

        // Stays 0 if parsing fails, so unparsable text yields 0 after the exception is printed.
        Number number = 0;
        try {
            if (isRtlLayout()) {
                number = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(count);
            } else {
                number = NumberFormat.getNumberInstance().parse(count);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Unsuffixed values use longValue, which truncates any fraction. Suffixed values are
        // rounded, e.g. "2.5M" gives 2.5 * 1000000 = 2500000.
        return multiplier == 1 ? number.longValue() : Math.round(number.doubleValue() * multiplier);
    }

    public static String formatCompactCount(long count) {
        // Counts below 1000, including negatives, come back as plain digits with no grouping or
        // locale.
        if (count < 1000) {
            return String.valueOf(count);
        }

        double doubleCount = count;
        double truncatedCount;
        String countString;
        // truncate to one decimal place of the chosen unit
        if (count >= 1000000000) {
            // Scaling to tenths of the unit and flooring truncates rather than rounds:
            // 1,999,999,999 * 1e-08 = 19.99..., floored to 19, times 0.1 gives 1.9G.
            truncatedCount = Math.floor(doubleCount * 1e-08) * 0.1;
            countString = "G";
        } else if (count >= 1000000) {
            truncatedCount = Math.floor(doubleCount * 1e-05) * 0.1;
            countString = "M";
        } else {
            // Values up to 999,999 stay in K, e.g. 999,999 gives 999.9K and 1,500 gives 1.5K.
            truncatedCount = Math.floor(doubleCount * 0.01) * 0.1;
            countString = "K";
        }

        if (isRtlLayout()) {
            // A zero tenths digit drops the decimal, so 2,000 prints as 2K rather than 2.0K.
            if (((int) (truncatedCount * 10) % 10 == 0)) {
                return String.format(Locale.ENGLISH, "%.0f", (truncatedCount)) + countString;
            } else {
                return String.format(Locale.ENGLISH, "%.1f", (truncatedCount)) + countString;
            }
        } else {
            // Outside RTL, String.format uses the default locale, so the decimal separator follows
            // it.
            if (((int) (truncatedCount * 10) % 10 == 0)) {
                return String.format("%.0f", (truncatedCount)) + countString;
            } else {
                return String.format("%.1f", (truncatedCount)) + countString;
            }
        }
    }

    /**
     * True for compact strings like "1.2K"; an empty string makes charAt throw.
     */
    public static boolean endsWithNonDigit(String count) {
        return !Character.isDigit(count.charAt(count.length() - 1));
    }

    public static String formatCountUpTo(long count, long threshold) {
        // Below threshold the full grouped number is shown, otherwise the compact form. In
        // English, formatTenThousands(9999) gives "9,999" and formatTenThousands(12345) gives
        // "12.3K".
        if (count < threshold) {
            return formatCount(count);
        } else {
            return formatCompactCount(count);
        }
    }

    public static String formatTenThousands(long count) {
        return formatCountUpTo(count, 10000);
    }

    public static String formatMillions(long count) {
        return formatCountUpTo(count, 1000000);
    }

    public static String formatHundredMillions(long count) {
        return formatCountUpTo(count, 100000000);
    }

    public static boolean isRtlLayout() {
        // Returns true only when the API level is 17 or higher, the app's ApplicationInfo carries
        // FLAG_SUPPORTS_RTL, and the default locale lays out right to left.
        if (Build.VERSION.SDK_INT >= 17) {
            final int languageIndependentMask = ApplicationInfo.FLAG_SUPPORTS_RTL;
            if ((LineCastApp.getInstance().getApplicationInfo().flags & languageIndependentMask) ==
                    languageIndependentMask) {
                return (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                        View.LAYOUT_DIRECTION_RTL);
            }
        }
        return false;
    }
}
