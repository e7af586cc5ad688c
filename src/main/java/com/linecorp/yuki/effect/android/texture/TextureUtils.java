/*
 * Small OpenGL ES 2.0 helpers that upload a Bitmap as a texture, delete a texture by name, and
 * read a texture back into a Bitmap. Each call must run on a thread with a current GL context.
 */
package com.linecorp.yuki.effect.android.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

public final class TextureUtils {
    public static void deleteTexture(int id) {
        int[] temp = new int[1];
        temp[0] = id;
        deleteTextureArray(temp);
    }

    private static void deleteTextureArray(int[] textures) {
        // Name 0 is GL's reserved no-texture value, so it is skipped. After deletion the slot is
        // zeroed.
        if (textures[0] == 0) {
            return;
        }
        GLES20.glDeleteTextures( 1, textures, 0 );
        for ( int i = 0; i <= 0; i++ ) {
            textures[i] = 0;
        }
    }

    public static int loadTexture(Bitmap bitmap, boolean always_recycle) {
        int[] textures;
        textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Sets linear filtering without mipmaps and edge clamping. The texture stays bound to
        // GL_TEXTURE_2D on return.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // The bitmap is recycled only after texImage2D, which has already copied its pixels into
        // GL.
        if (always_recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    public static Bitmap captureTexture(int textureId, int width, int height) {
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);

        // Attach the texture to a temporary framebuffer so its pixels can be read back
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);


        // Four bytes per RGBA pixel, so 1280 by 720 needs 3686400 bytes. Rows come back bottom row
        // first, because GL's origin is at the bottom left.
        int bufferSize = width * height * 4;
        ByteBuffer capture = ByteBuffer.allocate(bufferSize);


        GLES20.glReadPixels(0, 0, width , height , GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, capture);

        Bitmap bmp = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);

        bmp.copyPixelsFromBuffer(capture);

        // Rebinds the default framebuffer 0, not whatever framebuffer was bound before the call.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glDeleteFramebuffers(1, framebuffers, 0);
        return bmp;
    }
}
