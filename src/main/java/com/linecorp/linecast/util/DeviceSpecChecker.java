package com.linecorp.linecast.util;

import com.linecorp.yuki.content.android.util.QualityLevel;

/** Whether the device is too weak for heavy features such as a guest call; see {@link DeviceUtils#getDeviceLevel()}. */
public final class DeviceSpecChecker {

    private static final DeviceSpecChecker instance = new DeviceSpecChecker();

    public static DeviceSpecChecker getInstance() {
        return instance;
    }

    private DeviceSpecChecker() {
    }

    /** A very low or low device level. */
    public boolean isLowSpec() {
        QualityLevel level = DeviceUtils.getDeviceLevel();
        return level == QualityLevel.D_VERY_LOW || level == QualityLevel.C_LOW;
    }
}
