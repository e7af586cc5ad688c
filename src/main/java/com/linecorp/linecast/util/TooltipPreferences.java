package com.linecorp.linecast.util;

/** Which tooltips the user has seen; see {@link TooltipPrefs}. */
public final class TooltipPreferences {

    private TooltipPreferences() {
    }

    public static boolean isShown(String tooltipKey) {
        return TooltipPrefs.hasSeenTooltip(tooltipKey);
    }
}
