package com.linecorp.linecast.util;

import android.content.Context;

/** Device identity helpers under the names the login and player log code calls; see {@link DeviceUtils}. */
public final class DeviceUtils2 {

    private DeviceUtils2() {
    }

    /** SHA-256 of the Android ID in hex, null when there is none. */
    public static String getAndroidIdHash(Context context) {
        return DeviceUtils.getHashedAndroidId(context);
    }

    /** The SIM's MCC+MNC. */
    public static String getSimOperator(Context context) {
        return DeviceUtils.getSimOperator(context);
    }
}
