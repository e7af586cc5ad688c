/*
 * Stores one boolean per tooltip key in a private preference file, under "key.TooltipPrefix." plus
 * the key, so unseen tooltips read false. apply updates memory at once, so hasSeenTooltip sees
 * true right after markTooltipSeen.
 */
package com.linecorp.linecast.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.linecast.LineCastApp;

public final class TooltipPrefs {

    public static SharedPreferences getPrefs() {
        return LineCastApp.getInstance().getSharedPreferences("TOOLTIP_HISTORY_PREFERENCE_NAME", Context.MODE_PRIVATE);
    }

    public static boolean hasSeenTooltip(String tooltipKey) {
        return getPrefs().getBoolean("key.TooltipPrefix." + tooltipKey, false);
    }

    public static void markTooltipSeen(String tooltipKey) {
        getPrefs().edit()
                .putBoolean("key.TooltipPrefix." + tooltipKey, true)
                .apply();
    }
}
