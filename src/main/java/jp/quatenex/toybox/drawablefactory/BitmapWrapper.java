/*
 * Wraps one decoded image as either a Bitmap or an NBitmap; contentType tells which field is set,
 * and the other field stays null.
 */
package jp.quatenex.toybox.drawablefactory;

import android.graphics.Bitmap;

import jp.quatenex.toybox.decoder.NBitmap;

/**
 * An image held either as a plain Bitmap or as a decoder NBitmap (still or animated).
 */
public final class BitmapWrapper {

	public enum ContentType2 {
		BITMAP,
		ANIMATION
	}

	public final Bitmap bitmap;

	public final NBitmap nbitmap;

	public final ContentType2 contentType;

	public BitmapWrapper(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.nbitmap = null;
		this.contentType = ContentType2.BITMAP;
	}

	public BitmapWrapper(NBitmap nbitmap) {
		this.bitmap = null;
		this.nbitmap = nbitmap;
		this.contentType = ContentType2.ANIMATION;
	}

	/**
	 * A wrapper with no image counts as recycled, so CacheManager treats such a cached entry as
	 * absent and loads the URL again.
	 */
	public boolean isRecycled() {
		if (bitmap != null) {
			return bitmap.isRecycled();
		}
		return nbitmap == null || nbitmap.isRecycled();
	}

	public static Bitmap toBitmap(BitmapWrapper wrapper) {
		return wrapper.bitmap;
	}
}
