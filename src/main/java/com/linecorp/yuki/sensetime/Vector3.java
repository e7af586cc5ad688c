/*
 * A three-float vector with in-place normalize and lerp, and read-only length, dot product and
 * distance. buildCenter averages selected points from a flat x, y, z array.
 */
package com.linecorp.yuki.sensetime;

public class Vector3 {
    public static final int SIZE = 3;

    public float[] v = new float[SIZE]; // x, y, z

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        v[0] = x;
        v[1] = y;
        v[2] = z;
    }

    public Vector3(Vector3 src) {
        v[0] = src.v[0];
        v[1] = src.v[1];
        v[2] = src.v[2];
    }

    public void normalize() {
        // A zero-length vector is left as it is rather than divided by zero.
        if (length() == 0)
            return;

        float scale = 1.0f / length();

        v[0] *= scale;
        v[1] *= scale;
        v[2] *= scale;
    }

    public float length() {
        return (float) Math.sqrt(v[0] * v[0]
                + v[1] * v[1]
                + v[2] * v[2]);
    }

    public void lerp(Vector3 to, float t) {
        for (int i = 0; i < 3; i++) {
            // t is not clamped. 0 keeps this vector, 1 gives to, 0.5 gives the midpoint, and
            // values outside 0..1 extrapolate.
            v[i] = v[i] + t * (to.v[i] - v[i]);
        }
    }

    public float dotProduct(Vector3 src) {
        float dot = 0;
        for (int i = 0; i < 3; i++) {
            dot += this.v[i] * src.v[i];
        }

        return dot;
    }

    public float getDistance(Vector3 dst) {
        float x = this.v[0] - dst.v[0];
        float y = this.v[1] - dst.v[1];
        float z = this.v[2] - dst.v[2];
        return (float)Math.sqrt(x * x + y * y + z * z);
    }

    public static Vector3 buildCenter(float[] points, int[] indexArray, int offset, int length) {
        Vector3 output = new Vector3();
        for(int i = 0; i < length; i++) {
            // Point k occupies points[3k..3k+2]. With points (0,0,0), (9,9,9), (2,4,6) and indexes
            // {0, 2}, the center is (1, 2, 3).
            int index = indexArray[offset + i];
            output.v[0] += points[index * SIZE + 0];
            output.v[1] += points[index * SIZE + 1];
            output.v[2] += points[index * SIZE + 2];
        }

        // A length of 0 divides 0 by 0 and gives NaN components.
        output.v[0] /= length;
        output.v[1] /= length;
        output.v[2] /= length;

        return output;
    }
}
