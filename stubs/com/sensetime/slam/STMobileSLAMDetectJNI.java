/*
 * Stand-in for the SenseTime SLAM SDK's JNI entry points (proprietary, library stmobile_jni, on no
 * registry). No instance can be created; a run leaves the result without camera pose.
 */
package com.sensetime.slam;

public class STMobileSLAMDetectJNI {
    private static final int ST_E_FAIL = -1;

    public static int createInstance(int width, int height, double fovX, double zNear, double zFar, int orientation) {
        return ST_E_FAIL;
    }

    public static int setInitPos(float x, float y) {
        return ST_E_FAIL;
    }

    public static int run(byte[] image, double timestamp, SLAMData.IMU[] imus, SLAMData.Attitude attitude,
                          int format, int width, int height, int stride, SLAMData.SLAMResult result) {
        return ST_E_FAIL;
    }

    public static int reset() {
        return ST_E_FAIL;
    }

    public static int destroy() {
        return 0;
    }
}
