/*
 * Locks an activity to portrait and reports whether its requested orientation is a portrait one,
 * doing nothing for activities that FragmentUtils rejects.
 */
package com.linecorp.linecast.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.linecorp.linecast.logging.Logger;

public final class ScreenOrientationUtils {
    public static void lockPortrait(Activity a) {
        if (FragmentUtils.isValidActivity(a)) {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Only the three portrait constants count, so unspecified or sensor-driven requests return
     * false; a rejected activity is reported as portrait.
     */
    public static boolean isPortrait(Activity a) {
        if (FragmentUtils.isValidActivity(a)) {
            int orientation = a.getRequestedOrientation();
            boolean isPortrait =
                    orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                    orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ||
                    orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

            Logger.logMessage("ScreenOrientationUtils", "orientation: " + orientation + " isPortrait:" + isPortrait);
            return isPortrait;
        }
        return true;
    }
}
