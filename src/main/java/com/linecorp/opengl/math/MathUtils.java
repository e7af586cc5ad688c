/*
 * Static helpers for angles, base-2 logarithms, powers of two, and remapping a rectangle when its
 * width by height area is turned by 90, 180 or 270 degrees; each method stands alone.
 */
package com.linecorp.opengl.math;

import android.graphics.RectF;

public final class MathUtils {

    public static double PI      = Math.PI;
    public static double TWO_PI  = Math.PI * 2.0;
    public static double HALF_PI = Math.PI * 0.5;

    /**
     * Java's % keeps the dividend's sign, so -90 gives -90 and adding 360 yields 270; results
     * always fall in 0 to 359.
     */
    public static int normalizeDegrees(final int degrees) {
        final int r = degrees % 360;
        return r < 0 ? (r + 360) : r;
    }

    public static double log2(final double x) {
        return Math.log(x) / Math.log(2);
    }

    /**
     * Mutates rect in place and only acts on exactly 90, 180 or 270, so 0, 360 or -90 leave it
     * untouched and callers should normalize first; for rect (10, 5, 30, 15) in a 100 by 50 area,
     * 90 gives (5, 70, 15, 90), 180 gives (70, 35, 90, 45), 270 gives (35, 10, 45, 30).
     */
    public static void rotateRect(final RectF rect, final float width, final float height, final int degrees) {
        if (degrees == 90) {
            final float left = rect.left;
            rect.left = rect.top;
            rect.top = left;
            final float right = rect.right;
            rect.right = rect.bottom;
            rect.bottom = right;
            final float top = rect.top;
            rect.top = width - rect.bottom;
            rect.bottom = width - top;
        } else if (degrees == 180) {
            final float left = rect.left;
            rect.left = width - rect.right;
            rect.right = width - left;
            final float top = rect.top;
            rect.top = height - rect.bottom;
            rect.bottom = height - top;
        } else if (degrees == 270) {
            final float left = rect.left;
            rect.left = rect.top;
            rect.top = left;
            final float right = rect.right;
            rect.right = rect.bottom;
            rect.bottom = right;
            final float o_left = rect.left;
            rect.left = height - rect.right;
            rect.right = height - o_left;
        }
    }

    /**
     * n & (n - 1) clears the lowest set bit, so it is zero only when one bit is set (8 & 7 = 0); n
     * > 0 rejects 0 and Integer.MIN_VALUE.
     */
    public static boolean isPowerOfTwo(final int n) {
        return (n > 0) && ((n & (n - 1)) == 0);
    }

    /**
     * 2 << (n - 1) equals 2 to the n, so n = 30 gives 1073741824; n above 30 clamps to
     * Integer.MAX_VALUE, negative n gives 0.
     */
    public static int powerOfTwo(final int n) {
        if (n < 0) {
            return 0;
        } else if (n == 0) {
            return 1;
        } else if (n > 30) {
            return Integer.MAX_VALUE;
        } else {
            return 2 << (n - 1);
        }
    }

    /**
     * Binary search for the highest set bit in windows of 16, 8, 4, 2, 1; for 1000, 0xff00 hits
     * (result 8, n becomes 3), then 0x0002 hits, giving 9; n <= 0 returns 0, the same as n = 1.
     */
    public static int floorLog2(int n) {
        if (n <= 0) {
            return 0;
        }

        int result = 0;
        if ((n & 0xffff0000) != 0) {
            result |= 16;
            n >>= 16;
        }
        if ((n & 0xff00) != 0) {
            result |= 8;
            n >>= 8;
        }
        if ((n & 0x00f0) != 0) {
            result |= 4;
            n >>= 4;
        }
        if ((n & 0x000c) != 0) {
            result |= 2;
            n >>= 2;
        }
        if ((n & 0x0002) != 0) {
            result |= 1;
        }
        return result;
    }
}
