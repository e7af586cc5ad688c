/*
 * Checks StackBlur.blur on small ARGB bitmaps: a flat colour, a single white pixel on black, and a
 * radius of zero.
 */
package jp.mibenex.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The blur behind blurred profile images: averages colour, keeps alpha, spreads a point. */
@RunWith(RobolectricTestRunner.class)
public class StackBlurTest {

    @Test
    public void aUniformImageStaysTheSameAndAPointSpreadsToItsNeighbours() {
        Bitmap flat = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.argb(128, 40, 80, 120));
        // The blur works in place and returns the same bitmap; averaging equal pixels gives them
        // back unchanged, corners included, with alpha 128 kept.
        assertSame(flat, StackBlur.blur(flat, 2));
        assertEquals(Color.argb(128, 40, 80, 120), flat.getPixel(4, 4));
        assertEquals(Color.argb(128, 40, 80, 120), flat.getPixel(0, 8));

        Bitmap point = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        point.eraseColor(Color.BLACK);
        point.setPixel(4, 4, Color.WHITE);
        StackBlur.blur(point, 2);
        int centre = Color.red(point.getPixel(4, 4));
        int near = Color.red(point.getPixel(5, 4));
        int far = Color.red(point.getPixel(7, 4));
        // At radius 2 the white spreads: the centre loses some brightness, the next pixel gains
        // some, and the pixel three away, beyond the radius, stays black.
        assertTrue(centre > near && near > 0 && far == 0);
        assertTrue(centre < 255);
        // Opaque pixels stay fully opaque after the blur.
        assertEquals(255, Color.alpha(point.getPixel(5, 4)));
    }

    @Test
    public void aRadiusOfZeroLeavesTheImageAlone() {
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(1, 1, Color.WHITE);
        // A radius of 0 returns null and leaves the pixels untouched.
        assertNull(StackBlur.blur(bitmap, 0));
        assertEquals(Color.WHITE, bitmap.getPixel(1, 1));
    }
}
