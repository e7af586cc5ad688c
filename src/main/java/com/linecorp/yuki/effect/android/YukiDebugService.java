/*
 * Pushes logging settings to native code: applyDebugProperties records the flag, then, if the
 * native library is loaded, sends four properties when enabling or only a LogMode of "0" when
 * disabling.
 */
package com.linecorp.yuki.effect.android;

import android.os.Build;

public final class YukiDebugService {

    private static YukiDebugService instance = new YukiDebugService();

    private native void setDebugProperty_native(String key, String value);

    private boolean enabled = false;
    private String logMode = YukiLogger.defaultLogMode;
    private String logLevel = "3";
    /**
     * These defaults, log level "3" and a loopback address on port 12500, are the values sent on
     * enable; nothing in this class changes them.
     */
    private String remoteAddress = "127.0.0.1" + ":" + "12500";

    private YukiDebugService() {}

    static void applyDebugProperties(boolean enabled) {
        instance.enabled = enabled;

        // The flag is stored before this check, so isEnabled reports it even when nothing reached
        // native code.
        if (!YukiNativeLoader.isLibLoaded()) return;

        final String keyLogMode = "LogMode";
        final String keyLogLevel = "LogLevel";
        final String keyLogRemoteAddr = "LogRemoteAddr";
        final String keyDeviceId = "LogDeviceId";

        if (enabled) {
            instance.setDebugProperty_native(keyLogMode, instance.logMode);
            instance.setDebugProperty_native(keyLogLevel, instance.logLevel);
            instance.setDebugProperty_native(keyLogRemoteAddr, instance.remoteAddress);
            instance.setDebugProperty_native(keyDeviceId, Build.DEVICE);
        } else {
            instance.setDebugProperty_native(keyLogMode, "0");
        }
    }

    public static boolean isEnabled() {
        return instance.enabled;
    }
}
