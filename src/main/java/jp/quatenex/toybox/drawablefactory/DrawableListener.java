package jp.quatenex.toybox.drawablefactory;

/**
 * Told when an image that CacheManager loads into a view is ready or could not be loaded.
 */
public interface DrawableListener {
	void onLoaded(CachedBitmapDrawable drawable);

	void onFailed(String url, Exception cause);
}
