/*
 * A 4x4 float matrix held in one flat 16-element array that callers read directly; set,
 * setIdentity, multiply, preMultiply and setPlaneReflection all overwrite that array in place,
 * while clone makes an independent copy. Four consecutive elements form a row, and translation
 * sits in the last row at indices 12 to 14, so a row vector (x, y, z, 1) times the matrix applies
 * it. setPlaneReflection reads a Vector3 through its dot product and values array. ZERO and
 * IDENTITY are built through the six-argument constructor.
 */
package com.linecorp.opengl.math;

/**
 * 4x4 matrix stored as 16 floats
 */
public final class Matrix4 {

    /**
     * All six arguments are zero, so even element 15 is 0 and the matrix maps every point to the
     * origin.
     */
    public static final Matrix4 ZERO = new Matrix4(0, 0, 0, 0, 0, 0);

    /**
     * Unit scales, zero translation and wScale 1 put 1 on the diagonal and 0 elsewhere.
     */
    public static final Matrix4 IDENTITY = new Matrix4(1, 1, 1, 0, 0, 1);

    /**
     * Element (row r, column c) is at r * 4 + c, which is how toString labels them.
     */
    public final float[] values = new float[16];

    /**
     * Java zero-fills the array, so a new matrix is the all-zero matrix until set or setIdentity
     * is called.
     */
    public Matrix4() {  }

    /**
     * Init with diagonal scales and an x/y translation
     */
    public Matrix4(final float xScale, final float yScale, final float zScale, final float xTrans, final float yTrans, final float wScale) {
        // Scales go to the diagonal (0, 5, 10) with wScale at 15 and the x/y translation at 12 and
        // 13; every other element, including z translation at 14, is written as zero, so (2, 3, 1,
        // 5, 7, 1) scales x by 2, y by 3 and then moves by (5, 7).
        values[0] = xScale;
        values[1] = 0;
        values[2] = 0;
        values[3] = 0;

        values[4] = 0;
        values[5] = yScale;
        values[6] = 0;
        values[7] = 0;

        values[8] = 0;
        values[9] = 0;
        values[10] = zScale;
        values[11] = 0;

        values[12] = xTrans;
        values[13] = yTrans;
        values[14] = 0;
        values[15] =  wScale;
    }


    /**
     * Copies element by element into this instance's own array, so the copy and the source never
     * share storage; clone relies on this.
     */
    private Matrix4(final Matrix4 other) {
        values[0] = other.values[0];
        values[1] = other.values[1];
        values[2] = other.values[2];
        values[3] = other.values[3];

        values[4] = other.values[4];
        values[5] = other.values[5];
        values[6] = other.values[6];
        values[7] = other.values[7];

        values[8] = other.values[8];
        values[9] = other.values[9];
        values[10] = other.values[10];
        values[11] = other.values[11];

        values[12] = other.values[12];
        values[13] = other.values[13];
        values[14] = other.values[14];
        values[15] = other.values[15];
    }

    /**
     * Copy values of other matrix
     */
    public final void set(final Matrix4 other) {
        // Overwrites all 16 elements, so nothing of the previous contents survives; passing this
        // is harmless.
        values[0] = other.values[0];
        values[1] = other.values[1];
        values[2] = other.values[2];
        values[3] = other.values[3];

        values[4] = other.values[4];
        values[5] = other.values[5];
        values[6] = other.values[6];
        values[7] = other.values[7];

        values[8] = other.values[8];
        values[9] = other.values[9];
        values[10] = other.values[10];
        values[11] = other.values[11];

        values[12] = other.values[12];
        values[13] = other.values[13];
        values[14] = other.values[14];
        values[15] = other.values[15];
    }

    /**
     * Set to identity matrix
     */
    public final void setIdentity() {
        values[0] = 1;
        values[1] = 0.0f;
        values[2] = 0.0f;
        values[3] = 0.0f;

        values[4] = 0.0f;
        values[5] = 1;
        values[6] = 0.0f;
        values[7] = 0.0f;

        values[8] = 0.0f;
        values[9] = 0.0f;
        values[10] = 1;
        values[11] = 0.0f;

        values[12] = 0.0f;
        values[13] = 0.0f;
        values[14] = 0.0f;
        values[15] = 1;
    }

    /**
     * Multiply by other matrix on the right;
     * this result = this * other (four consecutive values form a row)
     */
    public final void multiply(final Matrix4 other) {
        // Element (r, c) is row r of this dotted with column c of other; all sixteen results go
        // into locals first because every sum still reads the old values, and this also keeps
        // multiply(this) correct. With this a scale of 2 and other a translation of 5 at index 12,
        // v0 is 2 and v12 is 1 * 5 = 5, so the translation stays unscaled.
        final float v0 = values[0] * other.values[0] + values[1] * other.values[4] + values[2] * other.values[8] + values[3] * other.values[12];
        final float v1 = values[0] * other.values[1] + values[1] * other.values[5] + values[2] * other.values[9] + values[3] * other.values[13];
        final float v2 = values[0] * other.values[2] + values[1] * other.values[6] + values[2] * other.values[10] + values[3] * other.values[14];
        final float v3 = values[0] * other.values[3] + values[1] * other.values[7] + values[2] * other.values[11] + values[3] * other.values[15];

        final float v4 = values[4] * other.values[0] + values[5] * other.values[4] + values[6] * other.values[8] + values[7] * other.values[12];
        final float v5 = values[4] * other.values[1] + values[5] * other.values[5] + values[6] * other.values[9] + values[7] * other.values[13];
        final float v6 = values[4] * other.values[2] + values[5] * other.values[6] + values[6] * other.values[10] + values[7] * other.values[14];
        final float v7 = values[4] * other.values[3] + values[5] * other.values[7] + values[6] * other.values[11] + values[7] * other.values[15];

        final float v8 = values[8] * other.values[0] + values[9] * other.values[4] + values[10] * other.values[8] + values[11] * other.values[12];
        final float v9 = values[8] * other.values[1] + values[9] * other.values[5] + values[10] * other.values[9] + values[11] * other.values[13];
        final float v10 = values[8] * other.values[2] + values[9] * other.values[6] + values[10] * other.values[10] + values[11] * other.values[14];
        final float v11 = values[8] * other.values[3] + values[9] * other.values[7] + values[10] * other.values[11] + values[11] * other.values[15];

        final float v12 = values[12] * other.values[0] + values[13] * other.values[4] + values[14] * other.values[8] + values[15] * other.values[12];
        final float v13 = values[12] * other.values[1] + values[13] * other.values[5] + values[14] * other.values[9] + values[15] * other.values[13];
        final float v14 = values[12] * other.values[2] + values[13] * other.values[6] + values[14] * other.values[10] + values[15] * other.values[14];
        final float v15 = values[12] * other.values[3] + values[13] * other.values[7] + values[14] * other.values[11] + values[15] * other.values[15];

        // Written back only after every product is computed; interleaving these writes with the
        // sums above would feed new values into later sums.
        values[0] = v0;
        values[1] = v1;
        values[2] = v2;
        values[3] = v3;
        values[4] = v4;
        values[5] = v5;
        values[6] = v6;
        values[7] = v7;
        values[8] = v8;
        values[9] = v9;
        values[10] = v10;
        values[11] = v11;
        values[12] = v12;
        values[13] = v13;
        values[14] = v14;
        values[15] = v15;
    }

    /**
     * Multiply by other matrix on the left;
     * this result = other * this (four consecutive values form a row)
     */
    public final void preMultiply(final Matrix4 other) {
        // Same row-by-column rule with the operands swapped: element (r, c) is row r of other
        // dotted with column c of this. Using the scale of 2 and translation of 5 from multiply,
        // v12 becomes 5 * 2 = 10, so the translation is now scaled, showing the order matters.
        final float v0 = other.values[0] * values[0] + other.values[1] * values[4] + other.values[2] * values[8] + other.values[3] * values[12];
        final float v1 = other.values[0] * values[1] + other.values[1] * values[5] + other.values[2] * values[9] + other.values[3] * values[13];
        final float v2 = other.values[0] * values[2] + other.values[1] * values[6] + other.values[2] * values[10] + other.values[3] * values[14];
        final float v3 = other.values[0] * values[3] + other.values[1] * values[7] + other.values[2] * values[11] + other.values[3] * values[15];

        final float v4 = other.values[4] * values[0] + other.values[5] * values[4] + other.values[6] * values[8] + other.values[7] * values[12];
        final float v5 = other.values[4] * values[1] + other.values[5] * values[5] + other.values[6] * values[9] + other.values[7] * values[13];
        final float v6 = other.values[4] * values[2] + other.values[5] * values[6] + other.values[6] * values[10] + other.values[7] * values[14];
        final float v7 = other.values[4] * values[3] + other.values[5] * values[7] + other.values[6] * values[11] + other.values[7] * values[15];

        final float v8 = other.values[8] * values[0] + other.values[9] * values[4] + other.values[10] * values[8] + other.values[11] * values[12];
        final float v9 = other.values[8] * values[1] + other.values[9] * values[5] + other.values[10] * values[9] + other.values[11] * values[13];
        final float v10 = other.values[8] * values[2] + other.values[9] * values[6] + other.values[10] * values[10] + other.values[11] * values[14];
        final float v11 = other.values[8] * values[3] + other.values[9] * values[7] + other.values[10] * values[11] + other.values[11] * values[15];

        final float v12 = other.values[12] * values[0] + other.values[13] * values[4] + other.values[14] * values[8] + other.values[15] * values[12];
        final float v13 = other.values[12] * values[1] + other.values[13] * values[5] + other.values[14] * values[9] + other.values[15] * values[13];
        final float v14 = other.values[12] * values[2] + other.values[13] * values[6] + other.values[14] * values[10] + other.values[15] * values[14];
        final float v15 = other.values[12] * values[3] + other.values[13] * values[7] + other.values[14] * values[11] + other.values[15] * values[15];

        // Deferred for the same reason as in multiply, so preMultiply(this) also squares
        // correctly.
        values[0] = v0;
        values[1] = v1;
        values[2] = v2;
        values[3] = v3;
        values[4] = v4;
        values[5] = v5;
        values[6] = v6;
        values[7] = v7;
        values[8] = v8;
        values[9] = v9;
        values[10] = v10;
        values[11] = v11;
        values[12] = v12;
        values[13] = v13;
        values[14] = v14;
        values[15] = v15;
    }

    /**
     * Set a matrix that has reflection of arbitrary plane.
     *
     * 0 : 1 - 2 * normal.x * normal.x
     * 1 : 0 - 2 * normal.x * normal.y
     * 2 : 0 - 2 * normal.x * normal.z
     * 3 : 0
     *
     * 4 : 0 - 2 * normal.y * normal.x
     * 5 : 1 - 2 * normal.y * normal.y
     * 6 : 0 - 2 * normal.y * normal.z
     * 7 : 0
     *
     * 8 : 0 - 2 * normal.z * normal.x
     * 9 : 0 - 2 * normal.z * normal.y
     * 10 : 1 - 2 * normal.z * normal.z
     * 11 : 0
     *
     * 12 : normal.x * (2 * dot(normal, point))
     * 13 : normal.y * (2 * dot(normal, point))
     * 14 : normal.z * (2 * dot(normal, point))
     * 15 : 1
     *
     */
    public final void setPlaneReflection(final Vector3 normal, final Vector3 point) {
        // dot2 is twice the plane's offset along the normal; the 3x3 block 1 - 2 * n_i * n_i on
        // the diagonal and -2 * n_i * n_j off it is a reflection only when normal has unit length.
        // For normal (0, 1, 0) and point (0, 3, 0), dot2 is 6, element 5 becomes -1 and element 13
        // becomes 6, so a row vector's y maps to 6 - y, mirroring across y = 3.
        final float dot2 = 2 * normal.dot(point);
        // The off-diagonal terms are symmetric (1 equals 4, 2 equals 8, 6 equals 9), and every
        // element including column 3 is rewritten, so earlier contents do not matter.
        values[0] = 1 - (2 * normal.values[0] * normal.values[0]);
        values[1] = normal.values[0] * -2 * normal.values[1];
        values[2] = normal.values[0] * -2 * normal.values[2];
        values[3] = 0;

        values[4] = normal.values[1] * -2 * normal.values[0];
        values[5] = 1 - (2 * normal.values[1] * normal.values[1]);
        values[6] = normal.values[1] * -2 * normal.values[2];
        values[7] = 0;

        values[8] = normal.values[2] * -2 * normal.values[0];
        values[9] = normal.values[2] * -2 * normal.values[1];
        values[10] = 1 - (2 * normal.values[2] * normal.values[2]);
        values[11] = 0;

        values[12] = normal.values[0] * dot2;
        values[13] = normal.values[1] * dot2;
        values[14] = normal.values[2] * dot2;
        values[15] = 1;
    }

    @Override
    public final String toString() {
        // Labels are row digit then column digit, so "12" is values[6]; columns are tab separated
        // and rows newline separated, with no trailing newline.
        return "00: " + values[0] + "\t01: " + values[1] + "\t02: " + values[2] + "\t03: " + values[3] + '\n' +
               "10: " + values[4] + "\t11: " + values[5] + "\t12: " + values[6] + "\t13: " + values[7] + '\n' +
               "20: " + values[8] + "\t21: " + values[9] + "\t22: " + values[10] + "\t23: " + values[11] + '\n' +
               "30: " + values[12] + "\t31: " + values[13] + "\t32: " + values[14] + "\t33: " + values[15];
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Builds the copy through the private constructor instead of super.clone, so Cloneable is
        // not needed and no exception is thrown in practice.
        return new Matrix4(this);
    }
}
