/*
 * Wraps one natively decoded image, identified by mId, in a single Java Bitmap that the native
 * side fills once at construction. Drawing, shader creation and size queries all go to that
 * Bitmap. Scaled sizes convert the stored pixel size from mDensity to a canvas, display or
 * explicit target density through scaleFromDensity. recycle frees the native id and then the
 * Bitmap, and finalize frees the native id if the object is collected.
 */
package jp.quatenex.toybox.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.DisplayMetrics;

public class NBitmapSingle implements NBitmap {
	protected final int mId;
	protected final int mWidth;
	protected final int mHeight;
	protected final Bitmap mBitmap;

	/**
	 * Zero means no density is known, so every scaled size equals the unscaled size.
	 */
	protected int mDensity = 0;
	
	NBitmapSingle(final int id, final int width, final int height,
			final NConfig config) {
		mId     = id;
		mWidth  = width;
		mHeight = height;
		mBitmap = Bitmap.createBitmap(width, height,
				config.convertToBitmapConfig());
		// The Bitmap's pixels are written here only; no other method of this class draws into it
		// again.
		NBitmapFactoryJNI.draw(mId, 0, mBitmap);
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public int getScaledWidth(Canvas canvas) {
		return scaleFromDensity(getWidth(), mDensity, canvas.getDensity());
	}

	@Override
	public int getScaledHeight(Canvas canvas) {
		return scaleFromDensity(getHeight(), mDensity, canvas.getDensity());
	}

	@Override
	public int getScaledWidth(DisplayMetrics metrics) {
		return scaleFromDensity(getWidth(), mDensity, metrics.densityDpi);
	}

	@Override
	public int getScaledHeight(DisplayMetrics metrics) {
		return scaleFromDensity(getHeight(), mDensity, metrics.densityDpi);
	}

	@Override
	public int getScaledWidth(final int targetDensity) {
		return scaleFromDensity(getWidth(), mDensity, targetDensity);
	}

	@Override
	public int getScaledHeight(final int targetDensity) {
		return scaleFromDensity(getHeight(), mDensity, targetDensity);
	}
	
	@Override
	public boolean isRecycled() {
		return mBitmap.isRecycled();
	}

	@Override
	public boolean hasAlpha() {
		// Reported as true whatever config the Bitmap was created with.
		return true;
	}

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public void setDensity(int density) {
		mDensity = density;
	}

	@Override
	public int getDensity() {
		return mDensity;
	}

	@Override
	public Bitmap.Config getConfig() {
		return mBitmap.getConfig();
	}

	@Override
	public void draw(Canvas canvas, Rect src, Rect dst, Paint paint) {
		canvas.drawBitmap(mBitmap, src, dst, paint);
	}

	@Override
	public void recycle() {
		NBitmapFactoryJNI.recycle(mId);
		mBitmap.recycle();
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (mBitmap == null || !mBitmap.isRecycled()) {
				NBitmapFactoryJNI.recycle(mId);
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			super.finalize();
		}
	}

	@Override
	public int getRowBytes() {
		return mBitmap.getRowBytes();
	}

	@Override
	public int getByteCount() {
		// Row stride times height, so any row padding is counted in the total.
		return getRowBytes() * mHeight;
	}

	@Override
	public int getNativeId() {
		return mId;
	}

	@Override
	public BitmapShader createBitmapShader(Shader.TileMode xtile, Shader.TileMode ytile) {
		return new BitmapShader(mBitmap, xtile, ytile);
	}

	public static int scaleFromDensity(int size, int sourceDensity,
			int targetDensity) {
		// A zero source density or equal densities returns size unchanged, and this check also
		// prevents a division by zero below.
		if (sourceDensity == 0 || sourceDensity == targetDensity) {
			return size;
		}
		// Adding half the source density rounds to the nearest integer: 101 at 160 dpi scaled to
		// 240 dpi gives (24240 + 80) / 160 = 152, where the exact value is 151.5.
		return (size * targetDensity + (sourceDensity >> 1)) / sourceDensity;
	}
}
