/*
 * Keeps two vertex streams for one quad that fills the target: fixed clip-space positions, and
 * texture coordinates that applyRotation rebuilds from crop, flip and rotation. draw links a
 * shader that fits the source's texture kind, binds the target and sizes the viewport to it, feeds
 * both streams, samples the source on unit 0 and draws a four-vertex strip. Every GL call needs a
 * current context on the calling thread, and after release the next draw builds the program again.
 */
package com.linecorp.opengl.framebuffer;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.linecorp.opengl.GlTexture;
import com.linecorp.opengl.RenderTarget;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a source texture over the whole of a target (a framebuffer or the current window surface),
 * turned by rotation degrees clockwise and optionally flipped vertically; crop, when given, is the
 * part of the source (in 0..1 texture coordinates) that is drawn. The GL program is made on the
 * first draw, on the thread whose context is current.
 */
public final class FrameBufferSwapper {
    private static final String VERTEX_SHADER =
            "attribute vec2 vPosition;\n"
                    + "attribute vec2 vTexCoord;\n"
                    + "varying vec2 texCoord;\n"
                    + "void main() {\n"
                    + "  texCoord = vTexCoord;\n"
                    + "  gl_Position = vec4(vPosition.x, vPosition.y, 0.0, 1.0);\n"
                    + "}";
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "varying vec2 texCoord;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, texCoord);\n"
                    + "}";
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "varying vec2 texCoord;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, texCoord);\n"
                    + "}";
    /**
     * Clip-space corners in strip order lower left, lower right, upper left, upper right, so the
     * two triangles cover the whole viewport.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private final GlTexture source;
    private final RenderTarget target;
    private final RectF crop;
    private final int scaleMode;
    private final boolean swapSize;
    private final boolean flip;
    /** Clockwise degrees, a multiple of 90; applyRotation takes a new value into use. */
    public int rotation;

    private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private FloatBuffer texCoordBuffer;
    /**
     * -1 means no program yet; draw builds one when it sees -1 and release sets it back.
     */
    private int program = -1;

    public FrameBufferSwapper(GlTexture source, RenderTarget target, RectF crop, int scaleMode, int rotation,
                              boolean swapSize, boolean flip) {
        this.source = source;
        this.target = target;
        this.crop = crop;
        this.scaleMode = scaleMode;
        this.rotation = rotation;
        this.swapSize = swapSize;
        this.flip = flip;
        applyRotation();
    }

    /**
     * Recomputes the texture coordinates for the current rotation.
     */
    public void applyRotation() {
        float left = crop == null ? 0f : crop.left;
        float right = crop == null ? 1f : crop.right;
        // crop.top gives the v of the quad's lower edge and crop.bottom that of its upper edge;
        // the flip below swaps the two.
        float bottom = crop == null ? 0f : crop.top;
        float top = crop == null ? 1f : crop.bottom;
        if (flip) {
            float swap = bottom;
            bottom = top;
            top = swap;
        }
        // The corners of the source in the order lower left, lower right, upper right, upper left.
        float[][] corners = {{left, bottom}, {right, bottom}, {right, top}, {left, top}};
        // Brings any int into 0..3 quarter turns: -90 gives ((-90)+360)%360 = 270, so 3; 450 gives
        // 1; 45 rounds down to 0.
        int quarterTurns = ((rotation % 360) + 360) % 360 / 90;
        float[] coords = new float[8];
        // The quad's vertices are lower left, lower right, upper left, upper right.
        int[] vertexCorner = {0, 1, 3, 2};
        for (int i = 0; i < 4; i++) {
            // Moving the corner index by the quarter turns rotates the mapping: with rotation 90,
            // vertex 0 (lower left) takes corners[1], the source's lower right, and vertex 2
            // (upper left) takes corners[(3+1)%4], the lower left.
            float[] corner = corners[(vertexCorner[i] + quarterTurns) % 4];
            coords[i * 2] = corner[0];
            coords[i * 2 + 1] = corner[1];
        }
        texCoordBuffer = floatBuffer(coords);
    }

    public void draw() {
        // This needs a current context, so it is done here and not in the constructor; an external
        // OES texture needs the samplerExternalOES shader, any other gets sampler2D.
        if (program < 0) {
            program = buildProgram(source.target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES
                    ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D);
        }
        target.bind();
        GLES20.glViewport(0, 0, target.getWidth(), target.getHeight());
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "vPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "vTexCoord");
        // The Java pointer call reads from the buffer's current position, so it is reset before
        // each use; stride 8 is two 4-byte floats per vertex.
        vertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        texCoordBuffer.position(0);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        // The sampler uniform is set to unit 0, so the source is bound while unit 0 is active.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        source.bind();
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Turning the arrays and program off again keeps later drawing with other programs from
        // reading these buffers.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program >= 0) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }

    private static int buildProgram(String fragmentSource) {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Deleting the shaders here only marks them; GL frees them along with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Direct, native-order memory lets GL read the floats in place; each float takes 4 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
