/*
 * Loads an image into an ImageView. load puts a placeholder drawable in the view at once, then
 * either shows a cached decode right away or decodes on a worker thread and posts the result to
 * the main thread. cache keeps decoded wrappers by URL, and pending keeps each drawable's running
 * task so that cancel can interrupt it. show fills the drawable's shared state with the bitmap and
 * its size, then tells the listener.
 */
package jp.quatenex.toybox.drawablefactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads images (http(s) URLs, file:// URLs or file paths) off the main thread, decodes them with
 * BitmapFactory and shows them in a view as CachedBitmapDrawable; decoded images are kept by URL.
 */
public class CacheManager {

	/**
	 * With two threads, at most two decodes run at once, and further loads wait in the executor's
	 * queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Both maps are concurrent because workers write the cache while the caller reads it, and the
	 * main thread removes pending entries.
	 */
	private final Map<String, BitmapWrapper> cache = new ConcurrentHashMap<String, BitmapWrapper>();

	private final Map<CachedBitmapDrawable, Future<?>> pending = new ConcurrentHashMap<CachedBitmapDrawable, Future<?>>();

	public static String keyOf(CachedBitmapDrawable drawable) {
		return drawable.key;
	}

	public void cancel(CachedBitmapDrawable drawable) {
		Future<?> future = pending.remove(drawable);
		if (future != null) {
			future.cancel(true);
		}
	}

	public void load(final ImageView view, final String url, DrawableListener listener) {
		final BitmapHolder holder = new BitmapHolder(this, true);
		final FactoryConstantState state = new FactoryConstantState(holder);
		final CachedBitmapDrawable drawable = new CachedBitmapDrawable(state, this, url);
		drawable.listener = listener;
		view.setImageDrawable(drawable);

		BitmapWrapper cached = cache.get(url);
		// A recycled cached bitmap is not reused: the load falls through, decodes again and
		// replaces the entry.
		if (cached != null && !cached.isRecycled()) {
			show(view, drawable, cached);
			return;
		}
		pending.put(drawable, executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = decode(url);
					// decodeStream yields null for data it cannot decode, and throwing here sends
					// that case down the same failure path as an I/O error.
					if (bitmap == null) {
						throw new IOException("cannot decode " + url);
					}
					final BitmapWrapper wrapper = new BitmapWrapper(bitmap);
					cache.put(url, wrapper);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// These run on the main thread, so the view and listener are only
							// touched there; once the entry is removed, a later cancel finds
							// nothing to stop.
							pending.remove(drawable);
							show(view, drawable, wrapper);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							pending.remove(drawable);
							DrawableListener l = drawable.listener;
							if (l != null) {
								l.onFailed(url, e);
							}
						}
					});
				}
			}
		}));
	}

	private void show(ImageView view, CachedBitmapDrawable drawable, BitmapWrapper wrapper) {
		drawable.constantState.holder.setBitmap(wrapper);
		drawable.constantState.intrinsicWidth = wrapper.bitmap.getWidth();
		drawable.constantState.intrinsicHeight = wrapper.bitmap.getHeight();
		// A view that has since been given another drawable is left alone, but the listener is
		// still told.
		if (view.getDrawable() == drawable) {
			// the intrinsic size changed: set again so the view measures it anew
			view.setImageDrawable(null);
			view.setImageDrawable(drawable);
		}
		DrawableListener l = drawable.listener;
		if (l != null) {
			l.onLoaded(drawable);
		}
	}

	static Bitmap decode(String url) throws IOException {
		InputStream in;
		HttpURLConnection connection = null;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				in = new BufferedInputStream(connection.getInputStream());
			} catch (IOException e) {
				connection.disconnect();
				throw e;
			}
		} else {
			in = new FileInputStream(url.startsWith("file://") ? url.substring("file://".length()) : url);
		}
		// The stream is closed and any connection dropped whether decoding succeeds or throws.
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
