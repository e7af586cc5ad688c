/*
 * Immutable width and height pair with value equality and a text form such as 640x480.
 */
package com.linecorp.yuki.content.android.common;

public final class Dimensions {
    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final boolean equals(final Object o) {
        if (o == null) return false;

        if (this == o) return true;
        if (o instanceof Dimensions) {
            final Dimensions d = (Dimensions) o;
            return width == d.width && height == d.height;
        }

        return false;
    }

    public final String toString() {
        return "" + width + "x" + height;
    }

    /**
     * For 2x1, width 2 becomes 131072 and XOR height 1 gives 131073, while 1x2 gives 65538, so
     * swapped sizes hash apart.
     */
    public final int hashCode() {
        // height XOR width with its halves swapped
        return height ^ (width << 16 | width >>> 16);
    }
}
