/*
 * Loads photos from a content Uri or a file into bitmaps with a fixed longest side, turned upright
 * from their EXIF orientation, and offers helpers to encode JPEG bytes, load asset bitmaps and
 * draw views into bitmaps. Loading runs in three steps: a two-pass decode that reads only the
 * bounds, picks a power-of-two sample size and decodes again from a newly opened stream; an exact
 * scale of the longer side to 1024 px for Uris or 720 px for files; and a rotation read from a
 * temporary copy of the source. Each step recycles the bitmap it replaces when a new one was made.
 */
package com.linecorp.linecast.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import com.linecorp.linecast.logging.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rx.functions.Action1;

public final class BitmapUtils {

    /**
     * Small images are enlarged as well as large ones reduced. A 4000x3000 photo decodes at
     * 2000x1500 and scales by 0.512 to 1024x768. A 500x400 image scales by 2.048 to 1024x819.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri) throws IOException {
        Bitmap bitmap = decodeSampledFromUri(context, uri);

        // resize
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float outWidth;
        outWidth = 1024f;
        float rate;
        if (width > height) {
            rate = outWidth / width;
        } else {
            rate = outWidth / height;
        }
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * rate), (int) (height * rate), true);
        // createScaledBitmap can return the source itself when the size is unchanged, so the
        // source is recycled only when a new bitmap was made.
        if (bitmap != resizedBitmap) {
            bitmap.recycle();
        }

        // The rotation is read from the Uri because a decoded bitmap carries no EXIF data. A value
        // of -1 leaves the bitmap as it is.
        Bitmap oriented = rotateBitmap(resizedBitmap, getUriRotation(context, uri));

        return oriented;
    }

    /**
     * The bounds-only pass consumes the first stream, so a second stream is opened for the real
     * decode. Both streams are closed in finally.
     */
    private static Bitmap decodeSampledFromUri(Context context, Uri uri) throws IOException {
        InputStream is = null, oris = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            // 이미지 너비와 높이
            final int w = options.outWidth;
            final int h = options.outHeight;

            // Sampling uses the same 1024 bound as the later exact scale, which saves memory on
            // large photos before that scale.
            int inSampleSize = calculateSampleSize(w, h, 1024, 1024);

            options.inSampleSize = inSampleSize;

            options.inJustDecodeBounds = false;

            oris = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(oris, null, options);

        } catch (IOException e) {
            throw e;
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(oris);
        }
    }

    /**
     * Scales the longer side to exactly 720 px. For example, a 1280x720 image scales by 0.5625 to
     * 720x405.
     */
    public static Bitmap loadBitmapFromFile(File file) throws IOException {
        Bitmap bitmap = decodeSampledFromFile(file);

        // resize
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float rate;
        int outWidth;
        outWidth = 720;
        if (width > height) {
            rate = outWidth / (float) width;
        } else {
            rate = outWidth / (float) height;
        }

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * rate), (int) (height * rate), true);
        if (bitmap != resizedBitmap) {
            bitmap.recycle();
        }
        Bitmap oriented = rotateBitmap(resizedBitmap, getFileRotation(file));

        return oriented;
    }

    private static Bitmap decodeSampledFromFile(File file) throws IOException {
        InputStream is = null, oris = null;
        try {
            is = new FileInputStream(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            // 이미지 너비와 높이
            final int w = options.outWidth;
            final int h = options.outHeight;

            int inSampleSize = calculateSampleSize(w, h, 720, 720);

            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;

            oris = new FileInputStream(file);

            return BitmapFactory.decodeStream(oris, null, options);

        } catch (IOException e) {
            throw e;
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(oris);
        }
    }

    /**
     * Doubles the sample size while both halves of the image, divided by it, still exceed the
     * targets, so the result is a power of two. For 4000x3000 against 1024, the halves are
     * 2000x1500. Size 1 passes the test and becomes 2; then 1000 is not above 1024, so the result
     * is 2. An image within bounds on both sides gets 1.
     */
    private static int calculateSampleSize(int width, int height, int targetWidth, int targetHeight) {
        int inSampleSize = 1;
        if (height > targetHeight || width > targetWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > targetHeight && (halfWidth / inSampleSize) > targetWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Copies the content to a temp file because this ExifInterface reads from a path. A copy
     * failure returns -1 (no rotation) and deletes the temp file.
     */
    private static int getUriRotation(Context context, Uri uri) throws IOException {
        // If the temp file cannot be created, the IOException goes to the caller rather than
        // giving -1.
        File tempFile = File.createTempFile("utl", null);

        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        try {
            fos = new FileOutputStream(tempFile);
            bis = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            copyStream(fos, bis);
        } catch (IOException e) {
            tempFile.delete();
            return -1;
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(bis);
        }
        int rotation = getExifRotation(tempFile.getAbsolutePath());
        tempFile.delete();
        return rotation;
    }

    /**
     * A local file is also copied before its EXIF data is read, the same way as in getUriRotation.
     */
    private static int getFileRotation(File file) throws IOException {
        File tempFile = File.createTempFile("utl", null);

        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        try {
            fos = new FileOutputStream(tempFile);
            bis = new BufferedInputStream(new FileInputStream(file));
            copyStream(fos, bis);
        } catch (IOException e) {
            tempFile.delete();
            return -1;
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(bis);
        }
        int rotation = getExifRotation(tempFile.getAbsolutePath());
        tempFile.delete();
        return rotation;
    }

    /**
     * Copies in 4 KB chunks until read returns -1. It neither flushes nor closes either stream.
     */
    private static void copyStream(OutputStream os, InputStream is) throws IOException {
        byte[] bytes = new byte[4096];
        while (true) {
            int read = is.read(bytes);
            if (read == -1) {
                return;
            }
            os.write(bytes, 0, read);
        }
    }

    /**
     * Only the three pure rotation tags map to degrees. Normal, undefined and mirrored
     * orientations, as well as read failures, all give -1, which rotateBitmap treats as no
     * rotation.
     */
    private static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException | IllegalStateException ignored) {
        }
        return -1;
    }

    private static Bitmap rotateBitmap(Bitmap src, int rotation) {
        if (rotation < 0) {
            return src;
        }
        Matrix m = new Matrix();
        m.postRotate(rotation);
        // For 90 and 270 the matrix swaps width and height, so 1024x768 becomes 768x1024.
        // Filtering is on for smooth output.
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        if (src != dst) {
            src.recycle();
        }
        return dst;
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        return byteArray;
    }

    /**
     * When the view already has a size, the result is delivered synchronously. Otherwise the
     * method waits for the next layout whose bounds differ, then retries.
     */
    public static void captureViewBitmap(View view, Action1<Bitmap> bitmapResult) {
        if (view == null || bitmapResult == null) {
            return;
        }
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(viewBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(canvas);
            bitmapResult.call(viewBitmap);
        } else {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        Logger.debug("BitmapUtils", "loadBitmapFromView onLayoutChange");
                        // The retry is posted so that it runs after the current layout pass ends.
                        // It re-enters captureViewBitmap, which registers a new listener if the
                        // size is still zero. The listener removes itself so that it fires only
                        // once.
                        v.post(() -> captureViewBitmap(v, bitmapResult));
                        v.removeOnLayoutChangeListener(this);
                    }
                }
            });
        }
    }

    /**
     * Returns null when the asset cannot be opened (the error is logged) or cannot be decoded. No
     * sampling is applied.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetFileName) {
        InputStream input = null;
        Bitmap bitmap = null;
        try {
            input = context.getAssets().open(assetFileName);
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            IoUtils.closeQuietly(input);
        }
        return bitmap;
    }

    /**
     * Draws the view as it is laid out now into a new bitmap of the view's size.
     */
    public static Bitmap fromView(View view) {
        Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(viewBitmap));
        return viewBitmap;
    }
}
