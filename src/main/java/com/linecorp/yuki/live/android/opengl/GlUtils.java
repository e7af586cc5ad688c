package com.linecorp.yuki.live.android.opengl;

import com.linecorp.yuki.live.android.gl.TextureHelper;

import java.nio.FloatBuffer;

/**
 * The GL helpers of the live engine under the names the channel and encoder code use; the work is
 * done by TextureHelper.
 */
public final class GlUtils {
    private GlUtils() {
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        return TextureHelper.createFloatBuffer(coords);
    }

    public static int createFramebuffer(int width, int height, int[] textureIds, boolean linear) {
        return TextureHelper.createFramebuffer(width, height, textureIds, linear);
    }

    public static int createFrameBuffer(int width, int height, int[] textureIds, boolean linear) {
        return TextureHelper.createFramebuffer(width, height, textureIds, linear);
    }

    public static void drawTexture(int framebuffer, int program, int textureId, boolean external,
                                   FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        TextureHelper.renderTexture(framebuffer, program, textureId, external, vertexBuffer, texCoordBuffer);
    }
}
