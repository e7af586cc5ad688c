package com.alvanex.sdk.core.device;

import android.telephony.TelephonyManager;

import com.e.a.a.device.StringUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device locale and root status information
 */
public final class DeviceInfo2 {
    private static RootDetector rootDetector = new RootDetector();

    /**
     * Gets country code
     *
     * @param telephonyManager TelephonyManager instance
     * @return country code
     */
    public static String getCountryCode(TelephonyManager telephonyManager) {
        // With no TelephonyManager the country is reported as "Unknown" instead of throwing.
        if (telephonyManager == null) {
            return "Unknown";
        }
        return StringUtils.defaultIfEmpty(telephonyManager.getNetworkCountryIso(), "Unknown");
    }

    /**
     * Gets language name
     *
     * @return name of language
     */
    public static String getLanguage2() {
        // Locale.getDefault() is read on every call, so a changed default locale shows up in later
        // results.
        return StringUtils.defaultIfEmpty(Locale.getDefault().getLanguage(), "Unknown");
    }

    /**
     * Device of rooted status returns
     *
     * @return if true is rooted (true = rooted / false = not rooted)
     */
    public static boolean isRooted() {
        return RootDetector.isDeviceRooted();
    }

    /**
     * The locale and root status as log fields ("Locale", "Rooted"), read once by the log client
     * at init.
     */
    public static Map<String, String> collect() {
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("Locale", getLanguage2());
        info.put("Rooted", isRooted() ? "Rooted" : "Not Rooted");
        return info;
    }
}
