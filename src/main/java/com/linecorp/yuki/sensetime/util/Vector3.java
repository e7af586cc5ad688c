/*
 * A mutable three-component float vector. normalize and lerp change v in place, length, dotProduct
 * and getDistance only read it, and buildCenter returns a new vector.
 */
package com.linecorp.yuki.sensetime.util;

public class Vector3 {

    public static final int SIZE = 3;
    public float[] v;

    public Vector3() {
        v = new float[] {0, 0, 0};
    }

    public Vector3(float x, float y, float z) {
        v = new float[] {x, y, z};
    }

    public Vector3(Vector3 other) {
        v = new float[] {other.v[0], other.v[1], other.v[2]};
    }

    /**
     * A zero-length vector is left unchanged instead of dividing by zero.
     */
    public void normalize(){
        if(length() == 0) return;
        float tmp =  1 / length();
        v[0] *= tmp;
        v[1] *= tmp;
        v[2] *= tmp;
    }

    public float length(){
        return (float) Math.sqrt(v[0] *v[0] + v[1] *v[1] + v[2] *v[2]);
    }

    /**
     * Moves the fraction scale of the way toward other: scale 0 keeps v, 1 copies other, and 0.25
     * from 0 toward 10 gives 2.5.
     */
    public void lerp(Vector3 other, float scale) {
        for (int i = 0; i < 3; i++) {
            v[i] = v[i] + (other.v[i] - v[i]) * scale;
        }
    }

    public float dotProduct(Vector3 other) {
        float ret = 0;
        for (int i= 0; i<3; i++) {
            ret += v[i] * other.v[i];
        }
        return ret;
    }

    public float getDistance(Vector3 other) {
        float dx = v[0] - other.v[0];
        float dy = v[1] - other.v[1];
        float dz = v[2] - other.v[2];
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Averages the vertices named by indices[startIndex] through indices[startIndex + indexCount -
     * 1], read from coords as packed x, y, z, so vertex 5 uses coords[15] to coords[17]. An
     * indexCount of 0 gives NaN components.
     */
    public static Vector3 buildCenter(float[] coords, int[] indices, int startIndex, int indexCount) {
        Vector3 center = new Vector3();
        for (int i = 0; i < indexCount; i++) {
            int vertexIdx = indices[startIndex + i];
            center.v[0] += coords[vertexIdx * SIZE];
            center.v[1] += coords[vertexIdx * SIZE + 1];
            center.v[2] += coords[vertexIdx * SIZE + 2];
        }
        center.v[0] /= indexCount;
        center.v[1] /= indexCount;
        center.v[2] /= indexCount;
        return center;
    }
}
