/*
 * Loads two native libraries and then reports device, network and encoder details to native
 * logging code. initialize returns early, leaving initialized false, if either library fails to
 * load; sendPlayerLog sends nothing until then. Encoder profile support is probed on first use and
 * cached in static fields.
 */
package com.linecorp.yuki.live.android;

import android.content.Context;

import androidx.annotation.Keep;

import com.linecorp.yuki.content.android.util.DeviceInfo;

import java.util.Map;

public class YukiLiveLogService {
    /**
     * Null means not yet probed. sendPlayerLog fills each on first use and reuses the stored value
     * afterwards.
     */
    private static Boolean encoderHighSupported = null;
    private static Boolean encoderBaselineSupported = null;
    private static boolean initialized = false;

    /**
     * First tries the full path under the app's native library directory, e.g. dir +
     * "/libyuki-live.so" for "yuki-live". If that fails or the directory is null or empty, it
     * loads by name. Throwables from both attempts are swallowed, so failure shows only in the
     * return value.
     */
    private static boolean loadNativeLibrary(String nativeLibraryDir, String library){
        boolean isLoaded = false;
        if (nativeLibraryDir != null && !nativeLibraryDir.isEmpty()) {
            try {
                System.load(String.format("%s/lib%s.so", nativeLibraryDir, library));
                isLoaded = true;
            } catch (Throwable ignored) {}
        }

        if (!isLoaded) {
            try {
                System.loadLibrary(library);
                isLoaded = true;
            } catch (Throwable ignored) {}
        }
        return isLoaded;
    }

    @Keep
    public static void initialize(Context context) {
        String applicationLibraryDir = context.getApplicationInfo().nativeLibraryDir;
        // Loaded in this order; the loop stops at the first failure, skipping the native
        // initialize call.
        String[] libraries = {"yuki-effect", "yuki-live"};

        for (String library : libraries) {
            if (!loadNativeLibrary(applicationLibraryDir, library)) {
                return;
            }
        }

        initialized = true;
        String mcc = DeviceInfo.getMCC(context);
        String mnc = DeviceInfo.getMNC(context);
        String networkClass = DeviceInfo.getNetworkClass(context);
        String networkDetail = DeviceInfo.getNetworkDetail(context);
        YukiLiveLogService.initialize_native(context, networkClass, networkDetail, mcc, mnc);
    }

    private static native void initialize_native(Context pContext, String pNetworkClass, String pNetworkDetail, String pMCC, String pMNC);
    private static native void setEncodeCapability_native(String encodeCaps);
    private static native void sendPlayerLog_native(String playerCaps, boolean encoderBaselineSupported, boolean encoderHighSupported, boolean isRooted);

    @Keep
    public static void setEncodeCapability(String encodeCaps)
    {
        YukiLiveLogService.setEncodeCapability_native(encodeCaps);
    }

    @Keep
    public static void sendPlayerLog(Context pContext, String playerCaps)
    {
        // Without loaded libraries the native call below could not run, so the call is dropped
        // silently.
        if (!initialized) {
            return;
        }

        if (pContext != null) {
            YukiLiveNativeService.updateNetworkType(pContext);
        }

        boolean isRooted = DeviceInfo.isDeviceRooted();
        if (encoderBaselineSupported == null) {
            encoderBaselineSupported = DeviceInfo.checkProfileSupported("video/avc", false, 1);
        }
        if (encoderHighSupported == null) {
            encoderHighSupported = DeviceInfo.checkProfileSupported("video/avc", false, 8);
        }

        YukiLiveLogService.sendPlayerLog_native(playerCaps, encoderBaselineSupported, encoderHighSupported, isRooted);
    }

    private static native String getEncodeCapability_native();

    @Keep
    public static String getEncodeCapability()
    {
        return YukiLiveLogService.getEncodeCapability_native();
    }

    private static native void sendCustomLog_native(String pCategory, String pName, String pRole, String[] pKeys, String[] pValues);

    /**
     * Sends nothing when the name is null or the map is empty; the map itself must not be null,
     * since its size is read first. Entries are flattened in the map's iteration order into
     * parallel arrays, so keys[i] pairs with values[i].
     */
    public static void sendCustomLog(LogCategory category, String string, LogRole role, Map<String, String> map)
    {
        if (string != null && map.size() > 0) {
            String[] keys = new String[map.size()];
            String[] values = new String[map.size()];
            int index = 0;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                keys[index] = entry.getKey();
                values[index] = entry.getValue();
                ++index;
            }
            YukiLiveLogService.sendCustomLog_native(category.value, string, role.value, keys, values);
        }
    }

    /**
     * Each constant carries the exact string handed to native code as the category.
     */
    public enum LogCategory {
        LIVE ("live"),
        PLAYER ("PLAYER");
        LogCategory(String v) { value = v; };
        final String value;
    }

    /**
     * Each role is sent as its string value, e.g. ENCODER as "10".
     */
    public enum LogRole {
        ENCODER("10"),
        DECODER("11");
        LogRole(String v) { value = v; };
        final String value;
    }
}
