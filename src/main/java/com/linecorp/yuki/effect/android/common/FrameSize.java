/*
 * Immutable width-by-height pair with value equality, a text form such as 1280x720, and a hash
 * consistent with equals.
 */
package com.linecorp.yuki.effect.android.common;

public final class FrameSize {
    public final int width;
    public final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else {
            if (o instanceof FrameSize) {
                FrameSize frameSize = (FrameSize)o;
                return this.width == frameSize.width && this.height == frameSize.height;
            } else {
                return false;
            }
        }
    }

    public final String toString() {
        return this.width + "x" + this.height;
    }

    /**
     * Rotates width by 16 bits and XORs in height. For 1280x720 this gives 0x05000000 ^ 0x2D0 =
     * 0x050002D0, so swapped dimensions usually hash differently.
     */
    public final int hashCode() {
        return height ^ (width << 16 | width >>> 16);
    }
}
