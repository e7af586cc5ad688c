package com.linecorp.opengl.geometry;

import com.linecorp.opengl.render2.FloatVertexBuffer;

/**
 * Common vertex buffer interface for drawing.
 */

public interface VertexSource {
    /**
     * Each buffer is read as 2-float vertices; BasicRenderProgram draws 4 of them as a triangle
     * strip.
     */
    FloatVertexBuffer getVertices();
    FloatVertexBuffer getTexCoords();
}
