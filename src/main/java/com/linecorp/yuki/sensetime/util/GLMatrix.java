/*
 * Keeps a column-major 4x4 float matrix and edits it in place with android.opengl.Matrix helpers.
 * The post methods multiply a new transform on the left, so it acts after the existing one;
 * preRotate multiplies on the right, so it acts first. set copies an android.graphics.Matrix in,
 * and mapPoints, map2DPoints, mapRect and multiply apply the matrix to points. The scratch arrays
 * temp and vec4 are shared by these methods.
 */
package com.linecorp.yuki.sensetime.util;

import android.graphics.RectF;
import android.opengl.Matrix;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 4 x 4 column major GL matrix.
 */
public class GLMatrix {
    /**
     * One shared, mutable instance that starts as identity; a change made through it is seen by
     * every user.
     */
    public static GLMatrix NULL = new GLMatrix();
    final static int ARRAY_SIZE = 16;
    final static int VEC_SIZE = 4;
    final static int VEC2_SIZE = 2;
    private float[] m = new float[ARRAY_SIZE];
    /**
     * The first 16 floats hold the new factor or a vector result and the second 16 hold the
     * product, because multiplyMM output must not overlap its inputs. The product is then copied
     * back into m.
     */
    private float[] temp = new float[ARRAY_SIZE * 2];
    float[] vec4 = new float[] {0f, 0, 1, 1};

    public GLMatrix() {
        reset();
    }

    public void reset() {
        Matrix.setIdentityM(m, 0);
    }

    public void postFrustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(temp, 0, left, right, bottom, top, near, far);
        Matrix.multiplyMM(temp, ARRAY_SIZE, temp, 0, m, 0);
        System.arraycopy(temp, ARRAY_SIZE, m, 0, ARRAY_SIZE);
    }

    @Override
    public String toString() {
        DecimalFormat format = new DecimalFormat("0.###");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            builder.append("[");
            builder.append(format.format(m[i]));
            builder.append(", ");
            builder.append(format.format(m[i + 4]));
            builder.append(", ");
            builder.append(format.format(m[i + 8]));
            builder.append(", ");
            builder.append(format.format(m[i + 12]));
            builder.append("]");
        }
        return builder.toString();
    }

    public void inverse() {
        float[] temp = new float[ARRAY_SIZE];
        Matrix.invertM(temp, 0, m, 0);
        System.arraycopy(temp, 0, m, 0, ARRAY_SIZE);
    }

    /**
     * Copies this matrix into other, not the reverse.
     */
    public void copy(GLMatrix other) {
        System.arraycopy(m, 0, other.getM(), 0, m.length);
    }

    public static String vToString(float[] vec) {
        if (vec == null) return "null";
        if (vec.length == 0) return "[]";
        StringBuilder builder = new StringBuilder(vec.length * 7);
        builder.append("[");
        builder.append(vec[0]);
        for (int i = 1; i < vec.length; i++) {
            builder.append(", ");
            builder.append(vec[i]);
        }
        return builder.append("]").toString();
    }

    /**
     * Each pass scales entries 0 to 2 of one column. This equals multiplying by diag(sx, sy, sz,
     * 1) on the left, so the translation column is scaled too.
     */
    public void postScale(float sx, float sy, float sz) {
        for (int row = 0; row < 4; row++) {
            m[row * 4] *= sx;
            m[row * 4 + 1] *= sy;
            m[row * 4 + 2] *= sz;
        }
    }

    /**
     * Adding to the translation column equals a post-translation while the last row stays 0, 0, 0,
     * 1.
     */
    public void postTranslate(float tx, float ty, float tz) {
        m[12] += tx;
        m[13] += ty;
        m[14] += tz;
    }

    public void postRotate(float a, float x, float y, float z) {
        Matrix.setRotateM(temp, 0, a, x, y, z);
        Matrix.multiplyMM(temp, ARRAY_SIZE, temp, 0, m, 0);
        System.arraycopy(temp, ARRAY_SIZE, m, 0, ARRAY_SIZE);
    }

    public void preRotate(float a, float x, float y, float z) {
        Matrix.setRotateM(temp, 0, a, x, y, z);
        Matrix.multiplyMM(temp, ARRAY_SIZE, m, 0, temp, 0);
        System.arraycopy(temp, ARRAY_SIZE, m, 0, ARRAY_SIZE);
    }

    public void postConcat(GLMatrix other) {
        Matrix.multiplyMM(temp, ARRAY_SIZE, other.getM(), 0, m, 0);
        System.arraycopy(temp, ARRAY_SIZE, m, 0, ARRAY_SIZE);
    }

    public float[] getM() {
        return m;
    }

    /**
     * Transforms pts in place as consecutive x, y, z, w groups. Trailing elements past a multiple
     * of 4 are left unchanged.
     */
    public void mapPoints(float[] pts) {
        int count = pts.length / VEC_SIZE;
        for (int i = 0; i < count; i++) {
            Matrix.multiplyMV(temp, 0, m, 0, pts, i * VEC_SIZE);
            System.arraycopy(temp, 0, pts, i * VEC_SIZE, VEC_SIZE);
        }
    }

    public Vector4 multiply(Vector4 vec) {
        Vector4 ret = new Vector4();
        Matrix.multiplyMV(temp, 0, m, 0, vec.v, 0);
        System.arraycopy(temp, 0, ret.v, 0, VEC_SIZE);
        return ret;
    }

    public Vector3 getRowVector3(int row) {
        return new Vector3(m[row], m[row + 4], m[row + 8]);
    }

    /**
     * The 3x3 lands in the upper-left block, so the x and y translation sit at m[8] and m[9] and
     * apply through a vector's third component, which map2DPoints sets to 1. m[15] is 1, so the w
     * output stays 1.
     */
    public void set(android.graphics.Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);

        Arrays.fill(m, 0);
        m[0] = values[android.graphics.Matrix.MSCALE_X];
        m[4] = values[android.graphics.Matrix.MSKEW_X];
        m[8] = values[android.graphics.Matrix.MTRANS_X];
        m[1] = values[android.graphics.Matrix.MSKEW_Y];
        m[5] = values[android.graphics.Matrix.MSCALE_Y];
        m[9] = values[android.graphics.Matrix.MTRANS_Y];
        m[2] = values[android.graphics.Matrix.MPERSP_0];
        m[6] = values[android.graphics.Matrix.MPERSP_1];
        m[10] = values[android.graphics.Matrix.MPERSP_2];
        m[15] = 1f;
    }

    /**
     * Each x, y pair is mapped with z and w at 1, and only the new x and y are kept, with no
     * divide by w. The pair is read into vec4 before dst is written, so dst may be pts itself. An
     * odd last element is ignored.
     */
    public void map2DPoints(float[] dst, float[] pts) {
        int count = pts.length / 2;
        Arrays.fill(vec4, 1f);
        for (int i = 0; i < count; i++) {
            System.arraycopy(pts, i * 2, vec4, 0, 2);
            Matrix.multiplyMV(temp, 0, m, 0, vec4, 0);
            System.arraycopy(temp, 0, dst, i * 2, 2);
        }
    }

    /**
     * Only the left-top and right-bottom corners are mapped, then sorted with min and max. This
     * gives the exact box for scales, flips, translations and quarter-turn rotations.
     */
    public void mapRect(RectF dst, RectF other) {
        // A separate array, as map2DPoints uses vec4 as its input.
        float[] result = new float[4];
        map2DPoints(result, new float[] {other.left, other.top, other.right, other.bottom});
        dst.set(Math.min(result[0], result[2]), Math.min(result[1], result[3]),
                Math.max(result[0], result[2]), Math.max(result[1], result[3]));
    }
}
