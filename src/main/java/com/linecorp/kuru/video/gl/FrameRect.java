/*
 * Holds the geometry for drawing one texture across the whole viewport: VertexData builds the
 * corner buffers once, and FrameRect pairs them with the GlProgram that draws them.
 */
package com.linecorp.kuru.video.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A full-frame rectangle (4-vertex triangle strip in clip space) with the program that draws it.
 */
public final class FrameRect {
    public GlProgram program;
    public final VertexData vertexData = new VertexData();

    public FrameRect(GlProgram program) {
        this.program = program;
    }

    public static final class VertexData {
        /**
         * Corners run bottom-left, bottom-right, top-left, top-right, the triangle-strip order
         * that covers the quad with two triangles; texture corners follow the same order, so
         * (-1,-1) samples (0,0).
         */
        private static final float[] RECT_COORDS = {
                -1.0f, -1.0f,
                1.0f, -1.0f,
                -1.0f, 1.0f,
                1.0f, 1.0f,
        };
        private static final float[] RECT_TEX_COORDS = {
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
        };

        public final FloatBuffer vertices = createFloatBuffer(RECT_COORDS);
        public final FloatBuffer texCoords = createFloatBuffer(RECT_TEX_COORDS);
        public final int coordsPerVertex = 2;
        /**
         * Strides are in bytes: 2 floats × 4 bytes = 8, and the 8 coordinates / 2 per vertex give
         * 4 vertices.
         */
        public final int vertexStride = coordsPerVertex * 4;
        public final int vertexCount = RECT_COORDS.length / coordsPerVertex;
        public final int texStride = 2 * 4;

        private static FloatBuffer createFloatBuffer(float[] coords) {
            FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            fb.put(coords);
            // put leaves the position at 8; rewinding to 0 lets GL read from the first float.
            fb.position(0);
            return fb;
        }
    }
}
