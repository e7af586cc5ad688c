package com.linecorp.linecast.util;

/**
 * Count formatting under the names the counters, animators and gift screens call; the work is
 * {@link CountFormatter}'s. {@link NumberFormatUtils} and {@link NumberFormatter} are the same
 * class under other names.
 */
public class CountFormatUtils {

    protected CountFormatUtils() {
    }

    /** With grouping, e.g. 12,345. */
    public static String formatCount(long count) {
        return CountFormatter.formatCount(count);
    }

    public static String format(long count) {
        return CountFormatter.formatCount(count);
    }

    /** Compact, e.g. 1.2K or 3M. */
    public static String formatCountCompact(long count) {
        return CountFormatter.formatCompactCount(count);
    }

    /** In full below the threshold, compact from it on. */
    public static String formatCountUpTo(long count, long threshold) {
        return CountFormatter.formatCountUpTo(count, threshold);
    }

    public static String formatNumber10K(long count) {
        return CountFormatter.formatTenThousands(count);
    }

    public static String formatNumber1M(long count) {
        return CountFormatter.formatMillions(count);
    }

    public static String formatNumber100M(long count) {
        return CountFormatter.formatHundredMillions(count);
    }

    /** Reads back what the format methods write. */
    public static long parseCount(String text) {
        return CountFormatter.parseCount(text);
    }

    public static long parse(String text) {
        return CountFormatter.parseCount(text);
    }

    public static boolean endsWithNonDigit(String text) {
        return CountFormatter.endsWithNonDigit(text);
    }
}
