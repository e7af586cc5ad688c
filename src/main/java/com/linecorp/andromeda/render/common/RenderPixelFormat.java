/*
 * Pairs each pixel format with its RenderConst code and a conversion of frame width and height,
 * which only the two YUV formats change. fromId maps a code back to its constant.
 */
package com.linecorp.andromeda.render.common;

import static com.linecorp.andromeda.render.common.RenderConst.PIXEL_FORMAT_I420;
import static com.linecorp.andromeda.render.common.RenderConst.PIXEL_FORMAT_NV21;
import static com.linecorp.andromeda.render.common.RenderConst.PIXEL_FORMAT_RGBA;

public enum RenderPixelFormat {
    /**
     * I420 and NV21 use the same conversion, so a change to one usually belongs in both.
     */
    I420(PIXEL_FORMAT_I420) {
        @Override
        public int convertWidth(int width) {
            return width / 2;
        }

        @Override
        public int convertHeight(int height) {
            // Integer division truncates each term. Height 480 gives 240 + 120 = 360; height 5
            // gives 2 + 1 = 3.
            return height / 2 + height / 4;
        }
    },
    NV21(PIXEL_FORMAT_NV21) {
        @Override
        public int convertWidth(int width) {
            return width / 2;
        }

        @Override
        public int convertHeight(int height) {
            return height / 2 + height / 4;
        }
    },
    RGBA(PIXEL_FORMAT_RGBA);

    public final int id;

    RenderPixelFormat(int id) {
        this.id = id;
    }

    /**
     * RGBA keeps this default, so its width and height pass through unchanged; 640 by 480 stays
     * 640 by 480.
     */
    public int convertWidth(int width) {
        return width;
    }

    public int convertHeight(int height) {
        return height;
    }

    /**
     * Any code other than 1, 2 or 3 returns null, so callers must check the result.
     */
    public static RenderPixelFormat fromId(int id) {
        switch (id) {
            case PIXEL_FORMAT_RGBA:
                return RGBA;
            case PIXEL_FORMAT_NV21:
                return NV21;
            case PIXEL_FORMAT_I420:
                return I420;
            default:
                return null;
        }
    }
}
