package com.linecorp.opengl.geometry;

import com.linecorp.opengl.render2.FloatVertexBuffer;

/**
 * One unit quad centred on the origin (a 4-vertex triangle strip) with its texture coordinates;
 * flipped turns the texture upside down.
 */
public final class QuadVertexSource implements VertexSource {
    private final FloatVertexBuffer vertices;
    private final FloatVertexBuffer texCoords;

    public QuadVertexSource(boolean flipped) {
        vertices = new FloatVertexBuffer(new float[] {
                -0.5f, -0.5f,
                0.5f, -0.5f,
                -0.5f, 0.5f,
                0.5f, 0.5f,
        });
        texCoords = new FloatVertexBuffer(flipped
                ? new float[] { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f }
                : new float[] { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f });
    }

    @Override
    public FloatVertexBuffer getVertices() {
        return vertices;
    }

    @Override
    public FloatVertexBuffer getTexCoords() {
        return texCoords;
    }
}
