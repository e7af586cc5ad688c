/*
 * Stand-in for the SenseTime SDK sample's bitmap helper (proprietary, on no registry).
 */
package g.a.a.a.a;

import android.graphics.Bitmap;

public class BitmapUtils {
    /** Packs the bitmap's pixels as 3 bytes each, blue, green, red. */
    public static byte[] toBgr888(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] out = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            out[i * 3] = (byte) (p & 0xff);
            out[i * 3 + 1] = (byte) ((p >> 8) & 0xff);
            out[i * 3 + 2] = (byte) ((p >> 16) & 0xff);
        }
        return out;
    }
}
