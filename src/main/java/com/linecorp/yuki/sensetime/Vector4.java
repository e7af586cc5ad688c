package com.linecorp.yuki.sensetime;

/**
 * A homogeneous 4-component vector (x, y, z, w) that GLMatrix multiplies.
 */
public class Vector4 {
    public static final int SIZE = 4;

    /**
     * Direct access to x, y, z and w.
     */
    public float[] v = new float[SIZE];

    public Vector4() {
    }

    public Vector4(float x, float y, float z, float w) {
        v[0] = x;
        v[1] = y;
        v[2] = z;
        v[3] = w;
    }
}
