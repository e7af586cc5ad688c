/*
 * Builds a NinePatchDrawable at runtime from a bitmap whose one-pixel border marks stretchable
 * regions with opaque black pixels. findPatchDivisions scans the top row and left column into
 * segments already shifted into the cropped image's coordinates. cropBorder then removes that
 * border, and buildNinePatchChunk packs the segments into the byte array NinePatchDrawable takes
 * as its chunk. Divisions must be read from the uncropped bitmap. decodeFile is a separate helper
 * that loads a bitmap from a file.
 */
package com.linecorp.linecast.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class NinePatchUtils {
    /**
     * A run of stretchable pixels in cropped coordinates, with start inclusive and end exclusive;
     * black border pixels at x = 3 to 5 give start 2 and end 5.
     */
    public static final class Segment {
        public int start;
        public int end;
    }

    /**
     * Horizontal and vertical segment lists, produced together by findPatchDivisions.
     */
    public static final class NinePatchDivisions {
        public List<Segment> xDivisions;
        public List<Segment> yDivisions;
    }

    public static NinePatchDrawable createNinePatch(Resources resources, Bitmap bitmap) {
        NinePatchDivisions divisions = findPatchDivisions(bitmap);
        Bitmap croppedBmp = cropBorder(bitmap);
        // Marked as xhigh density (320 dpi), so Resources-based scaling treats the image as xhigh
        // art.
        croppedBmp.setDensity(DisplayMetrics.DENSITY_XHIGH);
        return createNinePatchDrawable(resources, croppedBmp, divisions.xDivisions, divisions.yDivisions);
    }

    private static NinePatchDrawable createNinePatchDrawable(Resources resources, Bitmap bmp, List<Segment> xDiv, List<Segment> yDiv) {
        ByteBuffer chunk = buildNinePatchChunk(xDiv, yDiv);
        // An empty Rect gives zero padding; the null argument is the source name.
        return new NinePatchDrawable(resources, bmp, chunk.array(), new Rect(), null);
    }


    private static ByteBuffer buildNinePatchChunk(List<Segment> xDiv, List<Segment> yDiv) {
        // Sized as a 32-byte header, 8 bytes per segment on each axis, and 36 bytes for nine
        // 4-byte colors; one segment per axis gives 32 + 8 + 36 + 8 = 84 bytes. Ints are written
        // in native byte order.
        ByteBuffer buffer = ByteBuffer.allocate(32 + xDiv.size() * 8 + 36 + yDiv.size() * 8)
                .order(ByteOrder.nativeOrder());

        buffer.put((byte) 0x01);

        // 8bit unsigned
        buffer.put((byte) (xDiv.size() * 2));
        // Each count is doubled because every segment adds two ints. The header holds the count in
        // one byte, so more than 127 segments per axis cannot be represented.
        buffer.put((byte) (yDiv.size() * 2));
        buffer.put((byte) 9); // number of colors
        // Seven zero ints complete the 32-byte header after the four single bytes.
        buffer.putInt(0); // skip
        buffer.putInt(0); // skip
        buffer.putInt(0); // skip
        buffer.putInt(0); // skip
        buffer.putInt(0); // skip
        buffer.putInt(0); // skip
        buffer.putInt(0); // skip

        // 9-patch specific
        for (Segment xDivision : xDiv) {
            // X segments are written before Y segments as start and end int pairs, matching the
            // doubled counts above.
            buffer.putInt(xDivision.start);
            buffer.putInt(xDivision.end);
        }
        for (Segment yDivision : yDiv) {
            buffer.putInt(yDivision.start);
            buffer.putInt(yDivision.end);
        }
        // colors
        buffer.putInt(1);
        // Nine ints, one per color slot declared in the header, all set to 1.
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        buffer.putInt(1);
        return buffer;
    }

    /**
     * Scans row 0 from x = 1 to width - 2 and column 0 from y = 1 to height - 2, skipping the
     * corner pixels, and turns each run of opaque black pixels into a Segment.
     */
    private static NinePatchDivisions findPatchDivisions(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        List<Segment> xDivisions = new ArrayList<>();
        List<Segment> yDivisions = new ArrayList<>();

        int segmentStart = -1;
        int xRangeEnd = bitmapWidth - 1;

        Segment segment;
        for (int i = 1, color = 0; i < xRangeEnd; i += 1) {
            color = bitmap.getPixel(i, 0);

            int a = Color.alpha(color);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            // Only alpha 255 with zero RGB counts; a pixel with alpha 254 or any color ends the
            // current run.
            boolean blackColor = a == 255 && r == 0 && g == 0 && b == 0;
            if (blackColor) {
                // i - 1 converts the border position to the cropped image, where x = 1 becomes 0.
                if (segmentStart == -1) {
                    // where the segment starts
                    segmentStart = i - 1;
                }

            } else if (segmentStart != -1) {
                // non black color, now we update the end
                segment = new Segment();
                // The first non-black pixel's cropped index becomes the exclusive end.
                segment.start = segmentStart;
                segment.end = i - 1;
                xDivisions.add(segment);
                segmentStart = -1;
            }
        }

        // there can be at most one more split
        if (segmentStart != -1) {
            // A run that reaches the last scanned pixel closes at width - 2, the cropped width. A
            // 10-pixel-wide bitmap black from x = 7 to 8 gives start 6 and end 8.
            segment = new Segment();
            segment.start = segmentStart;
            segment.end = bitmapWidth - 2;
            xDivisions.add(segment);
        }

        for (Segment xDivision : xDivisions) {
            // Each division is printed to standard output as (start,end).
            System.out.println("(" + xDivision.start + "," + xDivision.end + ")");
        }

        segmentStart = -1;
        int yRangeEnd = bitmapHeight - 1;

        // Same scan down the left column, reusing segmentStart after the reset above.
        for (int i = 1, color = 0; i < yRangeEnd; i += 1) {
            color = bitmap.getPixel(0, i);

            int a = Color.alpha(color);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            boolean blackColor = a == 255 && r == 0 && g == 0 && b == 0;
            if (blackColor) {
                if (segmentStart == -1) {
                    // where the segment starts
                    segmentStart = i - 1;
                }

            } else if (segmentStart != -1) {
                // non black color, now we update the end
                segment = new Segment();
                segment.start = segmentStart;
                segment.end = i - 1;
                yDivisions.add(segment);
                segmentStart = -1;
            }
        }

        // there can be at most one more split
        if (segmentStart != -1) {
            segment = new Segment();
            segment.start = segmentStart;
            segment.end = bitmapHeight - 2;
            yDivisions.add(segment);
        }

        for (Segment xDivision : yDivisions) {
            System.out.println("(" + xDivision.start + "," + xDivision.end + ")");
        }

        NinePatchDivisions divisions = new NinePatchDivisions();
        divisions.xDivisions = xDivisions;
        divisions.yDivisions = yDivisions;

        return divisions;
    }

    /**
     * Drops the one-pixel border on every side. Bitmaps narrower or shorter than 3 pixels give a
     * non-positive size, which Bitmap.createBitmap rejects with an IllegalArgumentException.
     */
    private static Bitmap cropBorder(Bitmap bitmap) {
        return Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
    }

    /**
     * Returns null when the file cannot be opened. Otherwise it returns BitmapFactory's result,
     * which is itself null for undecodable data.
     */
    public static Bitmap decodeFile(File f) {
        Bitmap b;
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(f));
            b = BitmapFactory.decodeStream(bufferedInputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // If the FileInputStream constructor threw, the stream is still null, and the
                // resulting NullPointerException is swallowed here along with any close failure.
                bufferedInputStream.close();
            } catch (Exception exception) {
            }
        }
        return b;
    }
}
