/*
 * Stand-in for the SenseTime SLAM SDK's data holders (proprietary, on no registry).
 */
package com.sensetime.slam;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holders: a Frame bundles an image, IMU samples and an attitude; a result holds a pose and
 * confidence.
 */
public class SLAMData {
    public static class Image {
        public byte[] data;
        public double timestamp;
    }

    public static class IMU {
        public double linearAccelerationX;
        public double linearAccelerationY;
        public double linearAccelerationZ;
        public double gyroscopeX;
        public double gyroscopeY;
        public double gyroscopeZ;
        public double timestamp;
    }

    public static class Attitude {
        public double rotationVectorX;
        public double rotationVectorY;
        public double rotationVectorZ;
        public double rotationVectorW;
        public double gravityX;
        public double gravityY;
        public double gravityZ;
        public double timestamp;
    }

    public static class Frame {
        public Image image;
        public List<IMU> imus = new ArrayList<>();
        public Attitude attitude;
    }

    public static class CameraPara {
        public float[] translation = new float[3];
        public float[] quaternion = new float[4];
    }

    public static class SLAMResult {
        public CameraPara cameraPara;
        public int trackConfidence;
    }
}
