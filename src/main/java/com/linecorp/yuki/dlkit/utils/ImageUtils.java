/*
 * Image helpers for Android camera frames: building a Matrix that maps a source image into a
 * destination box with an optional rotation about its centre, and converting an NV21 frame to an
 * ARGB_8888 Bitmap. The conversion uses a RenderScript YUV-to-RGB intrinsic whose objects live in
 * static fields and are created on the first call. It falls back to JPEG encoding and decoding
 * when that path throws. Three further conversions are declared as native methods.
 */
package com.linecorp.yuki.dlkit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ImageUtils {
    /**
     * Process-wide state for yuvToBitmap; the two allocations take the width and height of the
     * first call, so later calls are expected to pass the same frame size.
     */
    private static RenderScript renderScript = null;
    private static ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = null;
    private static Allocation yuvAllocation = null;
    private static Allocation rgbAllocation = null;

    public static native boolean putImage2Buffer(Bitmap bitmap, ByteBuffer byteBuffer);

    public static native boolean putImage2FloatBuffer255(Bitmap bitmap, ByteBuffer byteBuffer);

    public static native boolean YUV420SPToBitmapNativeWithScale(byte[] data, Bitmap dstBitmap, int width, int height, int scale);

    /**
     * Builds the transform in the order it is applied: move the source centre to the origin,
     * rotate, scale to the destination size, then move to the destination centre. With rotation 0
     * only scaling from the top-left corner is applied.
     */
    public static Matrix createTransformMatrix(int srcWidth, int srcHeight,
                                               int dstWidth, int dstHeight,
                                               int rotation) {
        Matrix matrix = new Matrix();

        if (rotation != 0) {
            // Translate so center of image is at origin.
            matrix.postTranslate(-srcWidth / 2.0f, -srcHeight / 2.0f);
            matrix.postRotate(rotation);
        }

        // Account for the already applied rotation, if any, and then determine how
        // much scaling is needed for each axis.
        boolean transpose = (Math.abs(rotation) + 90) % 180 == 0;

        final int inWidth = transpose ? srcHeight : srcWidth;
        final int inHeight = transpose ? srcWidth : srcHeight;

        // Apply scaling if necessary.
        if (inWidth != dstWidth || inHeight != dstHeight) {
            final float scaleFactorX = dstWidth / (float) inWidth;
            final float scaleFactorY = dstHeight / (float) inHeight;

            matrix.postScale(scaleFactorX, scaleFactorY);
        }

        if (rotation != 0) {
            // The rotation was made about the origin, so this moves the centre of the result to
            // the centre of the destination.
            matrix.postTranslate(dstWidth / 2.0f, dstHeight / 2.0f);
        }

        return matrix;
    }


    /**
     * Expects NV21 data for width by height pixels, which is width * height * 3 / 2 bytes, and
     * returns a new bitmap on each call.
     */
    public static Bitmap yuvToBitmap(final byte[] data, int width, int height, Context context) {
        final Rect dstRect = new Rect(0, 0, width, height);
        Bitmap outputBitmap = null;
        try {
            // Throws when the YUV pixel kind or the intrinsic is unavailable, falling back to JPEG decoding below
            Class.forName("android.renderscript.Element$DataKind").getField("PIXEL_YUV");
            Class.forName("android.renderscript.ScriptIntrinsicYuvToRGB");

            // The RenderScript objects are made on the first call only; each call gets its own
            // output bitmap.
            if (renderScript == null) {
                renderScript = RenderScript.create(context);

                yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));

                Type.Builder yuvType = new Type.Builder(renderScript,
                        Element.createPixel(renderScript,
                                Element.DataType.UNSIGNED_8,
                                Element.DataKind.PIXEL_YUV));
                yuvType.setX(width);
                yuvType.setY(height);
                yuvType.setMipmaps(false);
                yuvType.setYuvFormat(ImageFormat.NV21);
                yuvAllocation = Allocation.createTyped(renderScript, yuvType.create(), Allocation.USAGE_SCRIPT);

                final Type.Builder rgbType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript));
                rgbType.setX(width);
                rgbType.setY(height);
                rgbType.setMipmaps(false);
                rgbAllocation = Allocation.createTyped(renderScript, rgbType.create(), 0);
            }

            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Copies the frame in, converts it on the intrinsic and copies the RGBA result into
            // the bitmap created just above.
            yuvAllocation.copyFrom(data);
            yuvToRgbIntrinsic.setInput(yuvAllocation);
            yuvToRgbIntrinsic.forEach(rgbAllocation);
            rgbAllocation.copyTo(outputBitmap);
        } catch (Exception e) {
            // Any exception above lands here; the whole frame is encoded as JPEG at quality 90 and
            // decoded again, so this path is lossy.
            YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvimage.compressToJpeg(dstRect, 90, baos);
            byte[] byteArray = baos.toByteArray();
            outputBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }

        return outputBitmap;
    }
}
