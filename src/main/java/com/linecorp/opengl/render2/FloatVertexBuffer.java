/*
 * Copies a float array into a direct, native-order FloatBuffer and fills the FrameData fields that
 * BasicRenderProgram.drawVertices passes to glVertexAttribPointer: width as components per vertex,
 * pixelFormat as type, mirrored as the normalized flag and height as byte stride.
 */
package com.linecorp.opengl.render2;

import android.opengl.GLES20;

import com.linecorp.opengl.FrameData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex buffer for single quad.
 */

public final class FloatVertexBuffer extends FrameData {
    public FloatVertexBuffer(float[] values) {
        this(values.length);
        FloatBuffer floatBuffer = (FloatBuffer)buffer;
        ((Buffer)floatBuffer).position(0);
        floatBuffer.put(values);
        ((Buffer)floatBuffer).position(0);
        ((Buffer)floatBuffer).limit(values.length);
    }

    private FloatVertexBuffer(int floatCount) {
        // Four bytes per float; GL reads this client memory directly, so the buffer must be direct
        // and in native order.
        buffer = ByteBuffer.allocateDirect(floatCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        width = 2;
        height = 8; // 2 floats * 4 bytes
        pixelFormat = GLES20.GL_FLOAT;
        mirrored = false;
    }
}
