package com.linecorp.yuki.content.android.util;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;

/**
 * What the media and effect engines need to know about the device: its network and carrier, its
 * codecs, its performance tier and memory, and whether it is rooted.
 */
public final class DeviceInfo {
    private static DeviceInfo instance;

    private final int processorCount;
    private final long maxMemory;

    private DeviceInfo() {
        processorCount = Runtime.getRuntime().availableProcessors();
        maxMemory = Runtime.getRuntime().maxMemory();
    }

    public static synchronized DeviceInfo instance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * The performance tier from the processor count and the memory the app may use.
     */
    public static QualityLevel buildDeviceLevel() {
        DeviceInfo info = instance();
        long memoryMb = info.maxMemory / (1024 * 1024);
        if (info.processorCount >= 8 && memoryMb >= 256) {
            return QualityLevel.A_HIGH;
        }
        if (info.processorCount >= 4 && memoryMb >= 192) {
            return QualityLevel.B_MID;
        }
        if (info.processorCount >= 2) {
            return QualityLevel.C_LOW;
        }
        return QualityLevel.D_VERY_LOW;
    }

    public static String getDeviceInfoString(QualityLevel level) {
        return Build.MANUFACTURER + " " + Build.MODEL + " (API " + Build.VERSION.SDK_INT + ", cpu:"
                + instance().processorCount + ", level:" + (level == null ? "-" : level.name()) + ")";
    }

    /**
     * Devices of the lowest tier preview and encode at a reduced frame rate.
     */
    public static boolean isUseLowFpsDevices() {
        return buildDeviceLevel() == QualityLevel.D_VERY_LOW;
    }

    /**
     * Encoders of API 18 and later take their input from a Surface.
     */
    public static boolean isUseInputSurfaceOnVideoEncoding() {
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * Semi-planar input is sent as NV12 unless the device's encoder wants NV21.
     */
    public static boolean isUseNV21OnVideoEncoding() {
        return false;
    }

    /**
     * Whether a codec of mimeType (an encoder unless isDecoder) supports the AVC profile.
     */
    public static boolean checkProfileSupported(String mimeType, boolean isDecoder, int profile) {
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder() == isDecoder) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                for (MediaCodecInfo.CodecProfileLevel level : info.getCapabilitiesForType(type).profileLevels) {
                    if (level.profile == profile) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isDeviceRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static String getMemoryUsageInfo() {
        Runtime runtime = Runtime.getRuntime();
        long usedMb = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
        return usedMb + "MB/" + (runtime.maxMemory() / (1024 * 1024)) + "MB";
    }

    public static String getDeviceStatus() {
        return "cpu:" + instance().processorCount + " mem:" + getMemoryUsageInfo();
    }

    /** The mobile country code of the network operator, or "" when there is none. */
    public static String getMCC(Context context) {
        String operator = getNetworkOperator(context);
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /** The mobile network code of the network operator, or "" when there is none. */
    public static String getMNC(Context context) {
        String operator = getNetworkOperator(context);
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    private static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return TextUtils.isEmpty(operator) ? "" : operator;
    }

    /** "wifi", "2g", "3g", "4g", "5g", "mobile" or "none". */
    public static String getNetworkClass(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName().toLowerCase();
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    /** The network's type and subtype names, e.g. "MOBILE/LTE", or "none". */
    public static String getNetworkDetail(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "none";
        }
        String subtype = info.getSubtypeName();
        return TextUtils.isEmpty(subtype) ? info.getTypeName() : info.getTypeName() + "/" + subtype;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
