package com.linecorp.yuki.content.android.common;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

/**
 * A GL texture and its size. An empty info (no texture) has the id -1 and a zero size.
 */
@Keep
public class TextureInfo {
    private int textureId = -1;
    private int width;
    private int height;

    public TextureInfo() {
    }

    /**
     * Takes the size from the bitmap that was uploaded into the texture.
     */
    public TextureInfo(int textureId, Bitmap bitmap) {
        this(textureId, bitmap.getWidth(), bitmap.getHeight());
    }

    public TextureInfo(int textureId, int width, int height) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The id, width and height joined by separator, the form the native side reads.
     */
    public String toString(String separator) {
        return textureId + separator + width + separator + height;
    }

    @Override
    public String toString() {
        return toString(",");
    }
}
