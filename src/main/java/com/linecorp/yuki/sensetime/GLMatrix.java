/*
 * Wraps a 4x4 float matrix in the column-major layout of android.opengl.Matrix and changes it in
 * place. The post methods multiply the new transform on the left, so it acts after what is already
 * there; preRotate multiplies on the right. Products are written into the upper half of temp and
 * then copied back, because multiplyMM must not write over its own inputs. set imports an
 * android.graphics.Matrix, and the map methods and multiply push points through the current
 * matrix.
 */
package com.linecorp.yuki.sensetime;

import android.graphics.RectF;
import android.opengl.Matrix;

import java.text.DecimalFormat;
import java.util.Arrays;

public class GLMatrix {
    public static GLMatrix NULL = new GLMatrix();

    static final int VEC_SIZE = 4;
    static final int ARRAY_SIZE = 4 * 4;
    static final int VEC2_SIZE = 2;

    /**
     * Scratch space for two matrices, with the operand in 0..15 and the product in 16..31; the
     * mapping methods also use its start for single vectors.
     */
    private float[] matrix = new float[ARRAY_SIZE];
    private float[] temp = new float[ARRAY_SIZE * 2];
    /**
     * Input vector for map2DPoints. Its z and w stay 1, so the third column, which holds the 2D
     * translation after set, is added in.
     */
    float[] vec4 = new float[] {0, 0, 1, 1};

    public GLMatrix() {
        this.reset();
    }

    public void reset() {
        Matrix.setIdentityM(matrix, 0);
    }

    public void postFrustum(float left, float right, float bottom, float top, float zNear, float zFar) {
        Matrix.frustumM(temp, 0, left, right, bottom, top, zNear, zFar);
        Matrix.multiplyMM(temp, ARRAY_SIZE, temp, 0, matrix, 0);
        System.arraycopy(temp, ARRAY_SIZE, matrix, 0, ARRAY_SIZE);
    }

    @Override
    public String toString() {
        DecimalFormat format = new DecimalFormat("0.###");
        StringBuilder builder = new StringBuilder();

        // Prints row by row, with row i taken from entries i, i+4, i+8 and i+12. Rows are not
        // separated, so the identity prints as [1, 0, 0, 0][0, 1, 0, 0]...
        for (int i = 0; i < 4; i++) {
            builder.append("[");
            builder.append(format.format(matrix[i]));
            builder.append(", ");
            builder.append(format.format(matrix[i + 4]));
            builder.append(", ");
            builder.append(format.format(matrix[i + 8]));
            builder.append(", ");
            builder.append(format.format(matrix[i + 12]));
            builder.append("]");
        }
        return builder.toString();
    }

    public void inverse() {
        float[] inverse = new float[ARRAY_SIZE];
        Matrix.invertM(inverse, 0, matrix, 0);
        System.arraycopy(inverse, 0, matrix, 0, ARRAY_SIZE);
    }

    public void copy(GLMatrix dst) {
        // Writes into dst's own array through getM, so existing references to that array see the
        // new values.
        System.arraycopy(matrix, 0, dst.getM(), 0, matrix.length);
    }

    public static String vToString(float[] vec) {
        if (vec == null)
            return "null";
        else if (vec.length == 0)
            return "[]";

        // The capacity is an estimate of about seven characters per value; the builder grows if it
        // needs more.
        StringBuilder builder = new StringBuilder(vec.length * 7);
        builder.append("[");
        builder.append(vec[0]);
        for(int i = 1; i < vec.length; i++) {
            builder.append(", ");
            builder.append(vec[i]);
        }

        builder.append("]");
        return builder.toString();
    }

    public void postScale(float x, float y, float z) {
        for (int i = 0; i < 4; i++) {
            // Scaling rows 0 to 2 of every column, translation included, is the same as
            // multiplying by diag(x, y, z, 1) on the left.
            matrix[i * 4] *= x;
            matrix[i * 4 + 1] *= y;
            matrix[i * 4 + 2] *= z;
        }
    }

    public void postTranslate(float x, float y, float z) {
        // Changes only the translation column. This equals a left-multiplied translation while the
        // last row is (0, 0, 0, 1), as it is for affine matrices.
        matrix[12] += x;
        matrix[13] += y;
        matrix[14] += z;
    }

    public void postRotate(float angle, float x, float y, float z) {
        Matrix.setRotateM(temp, 0, angle, x, y, z);
        Matrix.multiplyMM(temp, ARRAY_SIZE, temp, 0, matrix, 0);
        System.arraycopy(temp, ARRAY_SIZE, matrix, 0, ARRAY_SIZE);
    }

    /**
     * 회전 행렬을 현재 Matrix의 우측에 곱한다.
     */
    public void preRotate(float angle, float x, float y, float z) {
        Matrix.setRotateM(temp, 0, angle, x, y, z);
        Matrix.multiplyMM(temp, ARRAY_SIZE, matrix, 0, temp, 0);
        System.arraycopy(temp, ARRAY_SIZE, matrix, 0, ARRAY_SIZE);
    }

    public void postConcat(GLMatrix matrix) {
        // Computes the argument times this matrix, so the argument's transform acts after this
        // one.
        Matrix.multiplyMM(temp, ARRAY_SIZE, matrix.getM(), 0, this.matrix, 0);
        System.arraycopy(temp, ARRAY_SIZE, this.matrix, 0, ARRAY_SIZE);
    }

    public float[] getM() {
        return matrix;
    }

    /**
     *
     * @param vec vec4가 몇개 있는지는 vec.length / 4를 통해 구한다.
     */
    public void mapPoints(float[] vec) {
        // Whole vec4s are transformed in place and any leftover floats are ignored; a length of 10
        // maps two vectors and leaves the last two floats alone.
        int vecCount = vec.length / 4;
        for (int i = 0; i< vecCount; i++) {
            Matrix.multiplyMV(temp, 0, matrix, 0, vec, i * 4);
            System.arraycopy(temp, 0, vec, i * 4, 4);
        }
    }

    public Vector4 multiply(Vector4 src) {
        Vector4 dst = new Vector4();
        Matrix.multiplyMV(temp, 0, matrix, 0, src.v, 0);
        System.arraycopy(temp, 0, dst.v, 0, VEC_SIZE);
        return dst;
    }

    public Vector3 getRowVector3(int offset) {
        // Reads row offset across the first three columns; offset 0 gives entries 0, 4 and 8.
        return new Vector3(matrix[offset], matrix[offset + 4], matrix[offset + 8]);
    }

    public void set(android.graphics.Matrix src) {
        float[] svals = new float[9];
        src.getValues(svals);

        Arrays.fill(matrix, 0f);
        // getValues returns the 3x3 row by row, and each row goes into rows 0 to 2 of the
        // column-major array. The 2D translation therefore sits in column 2 rather than column 3,
        // and row 3 is (0, 0, 0, 1).
        matrix[0] = svals[0];   matrix[4] = svals[1];   matrix[8] = svals[2];
        matrix[1] = svals[3];   matrix[5] = svals[4];   matrix[9] = svals[5];
        matrix[2] = svals[6];   matrix[6] = svals[7];   matrix[10] = svals[8];
        matrix[15] = 1;
    }

    public void map2DPoints(float[] dst, float[] src) {
        int count = src.length / 2;
        // Filled once before the loop. The loop overwrites only x and y, so z and w stay 1 for
        // every point.
        Arrays.fill(vec4, 1);
        for (int i = 0; i< count; i++) {
            System.arraycopy(src, i * 2, vec4, 0, 2);
            Matrix.multiplyMV(temp, 0, matrix, 0, vec4, 0);
            // Keeps x and y of the result as they are, with no division by the third component. An
            // odd trailing src value is skipped, and dst must hold at least count * 2 floats.
            System.arraycopy(temp, 0, dst, i * 2, 2);
        }
    }

    public void mapRect(RectF dst, RectF src) {
        // dst in map2DPoints is a separate array, which holds the two mapped corners.
        float[] tmp = new float[4];
        this.map2DPoints(tmp, new float[] {src.left, src.top, src.right, src.bottom});

        // min and max reorder the corners when the transform flips an axis. If y is negated, top
        // 10 and bottom 20 map to -10 and -20, giving top -20 and bottom -10. Only two corners are
        // mapped, so the bounds are exact for scales, flips, translations and quarter turns.
        dst.set(Math.min(tmp[0], tmp[2]),
                Math.min(tmp[1], tmp[3]),
                Math.max(tmp[0], tmp[2]),
                Math.max(tmp[1], tmp[3]));
    }
}
