package com.linecorp.yuki.live.android.gl.util;

import com.linecorp.yuki.live.android.gl.TextureHelper;

import java.nio.FloatBuffer;

/**
 * Framebuffer creation and texture drawing for MediaEncoder's backup renderer; the work is done by
 * TextureHelper.
 */
public final class TextureDrawer {
    private TextureDrawer() {
    }

    public static int createFramebuffer(int width, int height, int[] textureIds, boolean linear) {
        return TextureHelper.createFramebuffer(width, height, textureIds, linear);
    }

    public static void drawTexture(int framebuffer, int program, int textureId, boolean external,
                                   FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        TextureHelper.renderTexture(framebuffer, program, textureId, external, vertexBuffer, texCoordBuffer);
    }
}
