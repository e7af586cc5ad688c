/*
 * A three-float vector exposed as a public array, with shared constants, a dot product, and
 * component-wise equality and hashing; Matrix4.setPlaneReflection reads its components and dot
 * product.
 */
package com.linecorp.opengl.math;

public final class Vector3 {

    /**
     * Fixed instances built once; every reference to ZERO, ONE or the UNIT vectors shares the same
     * array.
     */
    public static final Vector3 ZERO = new Vector3(0, 0, 0);

    public static final Vector3 ONE = new Vector3(1, 1, 1);

    public static final Vector3 UNIT_X = new Vector3(1, 0, 0);

    public static final Vector3 UNIT_Y = new Vector3(0, 1, 0);

    public static final Vector3 UNIT_Z = new Vector3(0, 0, 1);

    public final float[] values = new float[3];

    public Vector3() {  }

    public Vector3(final float a, final float b, final float c) {
        values[0] = a;
        values[1] = b;
        values[2] = c;
    }

    private Vector3(final Vector3 other) {
        values[0] = other.values[0];
        values[1] = other.values[1];
        values[2] = other.values[2];
    }

    /**
     * Component-wise products summed; (1, 2, 3) dot (4, 5, 6) is 4 + 10 + 18 = 32.
     */
    public final float dot(final Vector3 other) {
        return values[0] * other.values[0] + values[1] * other.values[1] + values[2] * other.values[2];
    }

    @Override
    public final String toString() {
        return "values[0]: " + values[0] + " values[1]: " + values[1] + " values[2]: " + values[2];
    }

    @Override
    public final boolean equals(final Object o) {
        // Float == makes 0.0f equal -0.0f, and any NaN component makes a vector unequal even to
        // itself.
        if (o == null) {
            return false;
        }
        if (!(o instanceof Vector3)) {
            return false;
        }

        final Vector3 v = (Vector3) o;
        return v.values[0] == values[0] &&
               v.values[1] == values[1] &&
               v.values[2] == values[2];
    }

    @Override
    public final int hashCode() {
        // Adding 0.0f maps -0.0f to 0.0f so the hash agrees with equals.
        int result = Float.floatToIntBits(values[0] + 0.0f);
        // Folding with 31 keeps component order in the hash, so (1, 2, 0) and (2, 1, 0) usually
        // hash differently.
        result = 31 * result + Float.floatToIntBits(values[1] + 0.0f);
        result = 31 * result + Float.floatToIntBits(values[2] + 0.0f);
        return result;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Copies into a fresh array through the private constructor, so changes to the clone never
        // reach this vector.
        return new Vector3(this);
    }
}
