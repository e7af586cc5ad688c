/*
 * Gathers device facts: the SIM's MCC+MNC, a SHA-256 hex digest of the Android ID and a rendering
 * quality level, plus whether the screen counts as large. It also sets an activity's requested
 * orientation. The quality level comes from a feature flag when one is set. Otherwise it comes
 * from detection, which is cached in a preference that deviceLevelPref creates lazily and keeps
 * for the process.
 */
package com.linecorp.linecast.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.prefs.IntPref;
import com.linecorp.yuki.content.android.util.DeviceInfo;
import com.linecorp.yuki.content.android.util.QualityLevel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceUtils {

    /**
     * Holds the detected level's index into QualityLevel.values(). A value of 0 counts as not yet
     * detected.
     */
    private static IntPref deviceLevelPref;

    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String mccMnc = null;

        // Any exception, including one from a null TelephonyManager, is logged and leaves the
        // result null.
        try {
            mccMnc = telephonyManager.getSimOperator();

            Logger.info( "(MCC+MNC) : " + mccMnc );

        } catch ( NumberFormatException e ) {
            Logger.info( "Failed getting (MCC+MNC).. " + e.getMessage() );
        } catch ( Exception e ) {
            Logger.info( "Failed getting (MCC+MNC).. " + e.getMessage() );
        }

        return mccMnc;
    }

    /**
     * Generates a SHA-256 hash of the Android ID.
     *
     * @return the hex-encoded hash, or null if the Android ID is empty
     */
    public static @Nullable String getHashedAndroidId(@NonNull Context context) {
        String androidId = Settings.Secure
                .getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        if (!TextUtils.isEmpty(androidId)) {
            return sha256Hex(androidId);
        }
        return null;
    }

    /**
     * Each digest byte becomes two lowercase hex digits, giving 64 characters. The input is
     * encoded with the platform default charset. If SHA-256 is unavailable, the error is logged
     * and an empty string is returned.
     */
    private static String sha256Hex(@NonNull String s) {
        StringBuilder hexString = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] bytes = md.digest(s.getBytes());

            for (byte aHash : bytes) {
                hexString.append(String.format("%02x", aHash));
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
        }
        return hexString.toString();
    }

    public static QualityLevel getDeviceLevel() {
        // A non-empty flag must exactly match a QualityLevel constant name, or valueOf throws
        // IllegalArgumentException.
        if (!FeatureFlags.deviceLevel.getValue().equals("")) {
            Logger.debug("DeviceUtils", "DeviceLevel Overwritten: " + FeatureFlags.deviceLevel.getValue());
            return QualityLevel.valueOf(FeatureFlags.deviceLevel.getValue());
        }
        return detectDeviceLevel();
    }

    private static QualityLevel detectDeviceLevel() {
        // Devices below API 18 skip detection and always get C_LOW.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return QualityLevel.C_LOW;
        }
        if (deviceLevelPref == null) {
            deviceLevelPref = new IntPref("YUKI_DEVICE_LEVEL", 0);
        }
        QualityLevel[] deviceLevels = QualityLevel.values();
        // Detection runs whenever the stored value is 0. If the detected level is the first
        // constant, its index is also 0, so detection repeats on every call. If no constant
        // matches, the pref stays 0 and the first constant is returned.
        if (deviceLevelPref.getCachedValue() == 0) {
            QualityLevel deviceLevel = DeviceInfo.buildDeviceLevel();
            Logger.debug("DeviceUtils", "buildDeviceLevel:" + deviceLevel);
            for (int i = 0; i < deviceLevels.length; i++) {
                if (deviceLevels[i] == deviceLevel) {
                    deviceLevelPref.setCachedValue(i);
                    break;
                }
            }
        }
        return deviceLevels[deviceLevelPref.getCachedValue()];
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Lets the sensor turn the activity's screen.
     */
    public static void setSensorOrientation(android.app.Activity activity) {
        activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Holds the activity's screen in portrait.
     */
    public static void setPortraitOrientation(android.app.Activity activity) {
        activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
