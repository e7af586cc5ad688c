/*
 * A four-float vector in a public array, zero-filled by the default constructor, with copying,
 * printing, and component-wise equality and hashing but no arithmetic.
 */
package com.linecorp.opengl.math;

public final class Vector4 {

    public final float[] values = new float[4];

    public Vector4() {  }

    private Vector4(final Vector4 other) {
        values[0] = other.values[0];
        values[1] = other.values[1];
        values[2] = other.values[2];
        values[3] = other.values[3];
    }

    @Override
    public final String toString() {
        return "values[0]: " + values[0] + " values[1]: " + values[1] + " values[2]: " + values[2] + " values[3]: " + values[3];
    }

    @Override
    public final Object clone() {
        // Unlike Vector3.clone, declares no checked exception, so callers need no try block.
        return new Vector4(this);
    }

    @Override
    public final boolean equals(final Object o) {
        // Same rules as Vector3.equals: float ==, so 0.0f equals -0.0f and a NaN component is
        // never equal.
        if (o == null) {
            return false;
        }
        if (!(o instanceof Vector4)) {
            return false;
        }

        final Vector4 v = (Vector4) o;
        return v.values[0] == values[0] &&
               v.values[1] == values[1] &&
               v.values[2] == values[2] &&
               v.values[3] == values[3];
    }

    @Override
    public final int hashCode() {
        // Seeded with 17 and folded over the components in index order, so swapping two components
        // usually changes the hash.
        int result = 17;
        for (final float f : values) {
            // Adding 0.0f turns -0.0f into 0.0f, matching the == semantics of equals.
            result = 31 * result + Float.floatToIntBits(f + 0.0f);
        }
        return result;
    }
}
