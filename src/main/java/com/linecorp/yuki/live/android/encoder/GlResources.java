/*
 * Holds the GL objects for one texture-drawing pass: fixed vertex and texture-coordinate buffers
 * built at construction, plus program, shader and texture handles and the view size. release
 * deletes whichever handles are set, then resets them to -1 and the size to 0; GL calls need the
 * owning context current on the calling thread.
 */
package com.linecorp.yuki.live.android.encoder;

import android.opengl.GLES20;

import com.linecorp.opengl.EglRenderer;
import com.linecorp.opengl.GlTexture;
import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.gl.Coordinates;
import com.linecorp.yuki.live.android.gl.TextureMode;
import com.linecorp.yuki.live.android.gl.TextureHelper;

import java.nio.FloatBuffer;

public final class GlResources {
    static final String TAG = "u";

    final FloatBuffer vertexBuffer;
    final FloatBuffer texCoordBuffer;

    GlTexture texture = null;
    /**
     * -1 means not allocated; release deletes only ids above zero.
     */
    int textureId = -1;
    int programId = -1;
    int vertexShader = -1;
    int fragmentShader = -1;
    int viewWidth = 0;
    int viewHeight = 0;

    public GlResources() {
        this.vertexBuffer = TextureHelper.createFloatBuffer(Coordinates.VERTICES);
        this.texCoordBuffer = TextureHelper.createFloatBuffer(Coordinates.textureCoordinates(TextureMode.DEFAULT));
    }

    /**
     * A second call finds every handle at -1 and deletes nothing.
     */
    public final void release() {
        DebugLog.logDebug(TAG, "Releasing...");
        if (this.programId > 0) {
            GLES20.glDeleteProgram(this.programId);
        }
        if (this.fragmentShader > 0) {
            GLES20.glDeleteShader(this.fragmentShader);
        }
        if (this.vertexShader > 0) {
            GLES20.glDeleteShader(this.vertexShader);
        }
        if (this.textureId > 0) {
            TextureHelper.deleteTexture(this.textureId);
        }
        if (this.texture != null) {
            this.texture.deleteTexture();
        }

        this.programId = -1;
        this.vertexShader = this.fragmentShader = this.textureId = -1;
        this.texture = null;
        this.viewWidth = this.viewHeight = 0;
        DebugLog.logDebug(TAG, "Releasing is finished.");
    }

    /**
     * Not touched by release.
     */
    EglRenderer glSurface = null;
    int framebufferId = -1;
}
