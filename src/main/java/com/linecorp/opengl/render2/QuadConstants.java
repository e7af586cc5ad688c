/*
 * Holds two shared Matrix4 quad values; the fields are static but not final, so any code may
 * reassign them.
 */
package com.linecorp.opengl.render2;

import com.linecorp.opengl.math.Matrix4;

/**
 * Constants for Quadrangle in GPU
 */

public final class QuadConstants {
    public static Matrix4 fullScreenQuad = new Matrix4(-1f, -1f, 1f, 1f, 1f, 1f);
    public static Matrix4 flippedQuad = new Matrix4(1f, -1f, 1f, 0f, 1f, 1f);
}
