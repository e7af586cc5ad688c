/*
 * Creates, deletes and reads back GLES 2.0 textures; every method issues GL calls, so it must run
 * on a thread with a current GL context.
 */
package com.linecorp.yuki.effect.android.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

public final class GlTextures {
    public static void deleteTexture(int textureId) {
        deleteTextureIds(new int[]{textureId});
    }

    private static void deleteTextureIds(int[] textureIds) {
        // An id of 0 is skipped, so deleting 0 does nothing.
        if (textureIds[0] != 0) {
            GLES20.glDeleteTextures(1, textureIds, 0);
            for (int i = 0; i <= 0; i++) {
                textureIds[0] = 0;
            }
        }
    }

    /**
     * Generates a texture name, binds it, sets four sampling parameters and uploads the bitmap,
     * leaving the new texture bound afterwards. With recycle true the bitmap is freed after the
     * upload and must not be used again.
     */
    public static int createTexture(Bitmap bitmap, boolean recycle) {
        int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(3553, textureIds[0]);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        GLUtils.texImage2D(3553, 0, bitmap, 0);
        if (recycle) {
            bitmap.recycle();
        }
        return textureIds[0];
    }

    /**
     * Attaches the texture to a temporary framebuffer, reads width by height pixels into a new
     * ARGB_8888 bitmap, then binds framebuffer 0 and deletes the temporary one.
     */
    public static Bitmap readTextureToBitmap(int textureId, int width, int height) {
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        GLES20.glBindFramebuffer(36160, framebuffers[0]);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, textureId, 0);
        // Four bytes per pixel, matching ARGB_8888 for copyPixelsFromBuffer: a 2x2 read needs 16
        // bytes.
        ByteBuffer allocate = ByteBuffer.allocate((width * height) << 2);
        GLES20.glReadPixels(0, 0, width, height, 6408, 5121, allocate);
        Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        createBitmap.copyPixelsFromBuffer(allocate);
        GLES20.glBindFramebuffer(36160, 0);
        GLES20.glDeleteFramebuffers(1, framebuffers, 0);
        return createBitmap;
    }
}
