/*
 * Lists the camera backends, each with an id, hardware version, display name and minimum SDK. They
 * are ordered by id so that backward can step to the previous one.
 */
package com.linecorp.yuki.camera.android;

import androidx.annotation.Nullable;

public enum CameraType {
    CAMERA1(0, 1, "Camera1", 1), CAMERA2(1, 2, "Camera2", 23), SCAMERA(2, 2, "SCamera", 23);

    private int id;
    private int hardwareVersion;
    private String name;
    private int minSdk;

    CameraType(int id, int hardwareVersion, String name, int minSdk) {
        this.id = id;
        this.hardwareVersion = hardwareVersion;
        this.name = name;
        this.minSdk = minSdk;
    }

    public final int getId() {
        return this.id;
    }

    public final int getHardwareVersion() {
        return hardwareVersion;
    }

    public final String getName() {
        return this.name;
    }

    public final int getMinSdk() {
        return this.minSdk;
    }

    @Nullable
    public final CameraType backward() {
        // Searches by id - 1 rather than by ordinal: SCAMERA (2) gives CAMERA2 (1), CAMERA2 gives
        // CAMERA1 (0), and CAMERA1 returns null.
        if (this.id > 0) {
            for ( CameraType cameraType : CameraType.values()) {
                if (this.id - 1 == cameraType.getId()) {
                    return cameraType;
                }
            }
        }

        return null;
    }
}
