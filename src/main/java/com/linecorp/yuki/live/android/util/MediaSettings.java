package com.linecorp.yuki.live.android.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.linecorp.yuki.content.android.common.TextureInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Named images (the effect background, the guest channels' placeholder and layer images) that the
 * render thread draws as GL textures. Bitmaps may be set from any thread; getTextureInfo, called on
 * the render thread, uploads a bitmap that changed and gives its texture. A persistent image keeps
 * its bitmap, so that it is uploaded again after the GL context was lost (resume); the others give
 * their bitmap up once it is uploaded.
 */
public final class MediaSettings {
    private static final class Entry {
        final boolean persistent;
        Bitmap bitmap;
        boolean dirty;
        int textureId = -1;
        int width;
        int height;

        Entry(boolean persistent) {
            this.persistent = persistent;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    public synchronized void register(String name, boolean persistent) {
        if (!entries.containsKey(name)) {
            entries.put(name, new Entry(persistent));
        }
    }

    public synchronized void setBitmap(String name, Bitmap bitmap) {
        Entry entry = entries.get(name);
        if (entry == null) {
            entry = new Entry(false);
            entries.put(name, entry);
        }
        entry.bitmap = bitmap;
        entry.dirty = bitmap != null;
    }

    /**
     * Forgets the image; its texture is no longer given out and is deleted by releaseTextures.
     */
    public synchronized void clearBitmap(String name) {
        Entry entry = entries.get(name);
        if (entry != null) {
            entry.bitmap = null;
            entry.dirty = false;
            entry.width = 0;
            entry.height = 0;
        }
    }

    /**
     * The texture of the image, uploading its bitmap first if it changed; null when the image has
     * none. Must run on the render thread.
     */
    public synchronized TextureInfo getTextureInfo(String name) {
        Entry entry = entries.get(name);
        if (entry == null) {
            return null;
        }
        if (entry.dirty && entry.bitmap != null && !entry.bitmap.isRecycled()) {
            if (entry.textureId < 0) {
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                entry.textureId = ids[0];
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, entry.textureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, entry.bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            entry.width = entry.bitmap.getWidth();
            entry.height = entry.bitmap.getHeight();
            entry.dirty = false;
            if (!entry.persistent) {
                entry.bitmap = null;
            }
        }
        if (entry.textureId < 0 || entry.width == 0) {
            return null;
        }
        return new TextureInfo(entry.textureId, entry.width, entry.height);
    }

    /**
     * After the GL context was recreated: the old textures are gone, so persistent images are
     * uploaded again on their next use.
     */
    public synchronized void resume() {
        for (Entry entry : entries.values()) {
            entry.textureId = -1;
            entry.width = 0;
            entry.height = 0;
            entry.dirty = entry.bitmap != null;
        }
    }

    /**
     * Deletes every texture. Must run on the render thread.
     */
    public synchronized void releaseTextures() {
        for (Entry entry : entries.values()) {
            if (entry.textureId >= 0) {
                GLES20.glDeleteTextures(1, new int[]{entry.textureId}, 0);
                entry.textureId = -1;
                entry.width = 0;
                entry.height = 0;
                entry.dirty = entry.bitmap != null;
            }
        }
    }

    /**
     * Forgets every image. Textures still alive must have been deleted by releaseTextures.
     */
    public synchronized void release() {
        entries.clear();
    }
}
