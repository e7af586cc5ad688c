package com.linecorp.linecast.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/** Google Play services checks. */
public final class PlayServicesUtils {

    private PlayServicesUtils() {
    }

    /** Whether usable Play services are installed (needed for push messages and Google sign-in). */
    public static boolean isPlayServicesAvailable(Context context) {
        return context != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }
}
