/*
 * Maps the two camera facings to the Camera.CameraInfo facing constants, returned by
 * getCameraInfoFacingValue.
 */
package com.linecorp.yuki.camera.android;

import android.hardware.Camera.CameraInfo;

public enum CameraFacing {
    FRONT(CameraInfo.CAMERA_FACING_FRONT),
    BACK(CameraInfo.CAMERA_FACING_BACK);


    private final int cameraInfoFacingValue;

    private CameraFacing(int cameraInfoFacingValue) {
        this.cameraInfoFacingValue = cameraInfoFacingValue;
    }

    public final int getCameraInfoFacingValue() {
        return cameraInfoFacingValue;
    }

}
