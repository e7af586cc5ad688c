package com.linecorp.linecast.util;

import android.content.SharedPreferences;

/**
 * The player's guide tooltips, kept in the tooltip preferences of {@link TooltipPrefs}. Once the
 * user has seen one of the series, {@link #save()} closes the whole series (the "ALL" key that
 * the tooltip manager also sets), and no guide shows again.
 */
public final class AppPrefs {

    private static final String ALL_KEY = "key.TooltipPrefix.ALL";

    private AppPrefs() {
    }

    public static SharedPreferences getPreferences() {
        return TooltipPrefs.getPrefs();
    }

    public static void markTooltipShown(String tooltipKey) {
        TooltipPrefs.markTooltipSeen(tooltipKey);
    }

    /** The tooltip was seen while its series is still open. */
    public static boolean hasPendingChange(String tooltipKey) {
        return TooltipPrefs.hasSeenTooltip(tooltipKey) && !getPreferences().getBoolean(ALL_KEY, false);
    }

    /** Closes the tooltip series. */
    public static void save() {
        getPreferences().edit().putBoolean(ALL_KEY, true).apply();
    }
}
