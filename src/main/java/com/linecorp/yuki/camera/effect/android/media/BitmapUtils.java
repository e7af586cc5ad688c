/*
 * Helpers for preparing photos. decodeSampled reads a file at a power-of-two subsample chosen by
 * computeSampleSize, and downscale caps the longest edge at 1280 through computeTargetSize.
 * rotateBitmap redraws a bitmap turned by an angle into a new ARGB_8888 bitmap, and
 * readExifRotation reports the EXIF orientation in degrees. downscale and rotateBitmap recycle
 * their input when they return a different bitmap, so callers must not use the source afterwards.
 */
package com.linecorp.yuki.camera.effect.android.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Pair;

import java.io.IOException;

/**
 * Bitmap utilities.
 *
 */
public final class BitmapUtils {

    /** Decode a sampled bitmap from the given file, or null if its size is invalid. */
	public static Bitmap decodeSampled(final String filePath) throws OutOfMemoryError {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels. If the file
		// cannot be read, those sizes are not positive, the sample size is 0, and the method
		// returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		final int sampleSize = BitmapUtils.computeSampleSize(options.outWidth,
				options.outHeight);

		if (sampleSize > 0) {
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeFile(filePath, options);
		}

		return null;
	}

	private static int computeSampleSize(final int width, final int height) {
		if (width <= 0 || height <= 0) { // Invalid src dimension.
			return 0;
		}

		// Power of two bringing the pixel count down to about 3.2768M pixels,
		// then doubled until the longest edge fits 2048 pixels
		final int sampleSize = (int) Math.pow(2, ((int) Math.max(0, Math.ceil(Math.log(width * height / 3.2768e6) / Math.log(2)))));
		int size = Math.max(width, height);
		int n = sampleSize;

		// The longest edge 4000 / 4 = 1000 already fits, so 4 is returned unchanged. An 8192x1024
		// image starts at 4, because 8192 / 4 = 2048 passes the check.
		while (size/n > 2048) {
			n *= 2;
		}

		return n;
	}

	/** Down-scale the source bitmap and recycle the source afterwards. */
	public static Bitmap downscale(final Bitmap bitmap) {
		final Pair<Integer, Integer> newSize = BitmapUtils.computeTargetSize(
				bitmap.getWidth(), bitmap.getHeight());

		// createScaledBitmap may return the source itself when the size is unchanged, which is why
		// the recycle below checks identity first.
		final Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newSize.first, newSize.second, false);

		if (!bitmap.equals(newBitmap) && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		return newBitmap;
	}

	private static Pair<Integer, Integer> computeTargetSize(final int width, final int height) {
		final int size = Math.max(width, height);

		// For example, 1920x1080 scales by 1280 / 1920 and becomes 1280x720. Images already within
		// 1280 keep their size.
		if (size > 1280) {
			final double scale = 1280.0 / size;

			return new Pair<Integer, Integer>((int) Math.round(width * scale),
					(int) Math.round(height * scale));
		}

		return new Pair<Integer, Integer>(width, height);
	}

    /** Rotate the source bitmap and return the rotated bitmap. */
	public static Bitmap rotateBitmap(final Bitmap bitmap, final int degree,
			final int targetWidth, final int targetHeight) {
		Bitmap result = null;

		// Any degree other than 0 or 180 is treated as a quarter turn, so the output's width and
		// height are swapped.
		if (degree == 0 || degree == 180) {
			result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		} else {
			result = Bitmap.createBitmap(targetHeight, targetWidth, Bitmap.Config.ARGB_8888);
		}

		final Canvas c = new Canvas(result);
		c.rotate(degree, result.getWidth() / 2, result.getHeight() / 2);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		// The destination rect is targetWidth x targetHeight, centered on the canvas, and the
		// canvas rotation turns it. For 640x480 at 90 degrees, the canvas is 480x640 and the rect
		// is (-80, 80, 560, 560), which after rotation fills the canvas.
		c.drawBitmap(bitmap,
				new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new Rect((result.getWidth() - targetWidth) / 2,
						(result.getHeight() - targetHeight) / 2,
						(result.getWidth() + targetWidth) / 2,
						(result.getHeight() + targetHeight) / 2), paint);

		if (!bitmap.equals(result) && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		return result;
	}

    /** Read the amount of EXIF rotation value. */
	@SuppressWarnings("incomplete-switch")
	public static int readExifRotation(final String path) throws IOException {
		int degrees = 0;

		final ExifInterface exif = new ExifInterface(path);
		final int orientation = exif.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);

		// Any orientation other than the three rotations, such as a flip, a transpose or a missing
		// tag, yields 0.
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;

		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;

		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		}

		return degrees;
	}
}
