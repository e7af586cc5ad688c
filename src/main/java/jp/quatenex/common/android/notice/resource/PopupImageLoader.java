/*
 * Loads an image from the SDK's resource path as a Drawable sized for the device screen.
 * loadDrawable opens the stream through openStream and decodes it with density scaling. It returns
 * a NinePatchDrawable when the bitmap carries nine-patch data and a rescaled BitmapDrawable
 * otherwise. It returns null when the resource cannot be opened or decoded.
 */
package jp.quatenex.common.android.notice.resource;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.io.InputStream;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.util3.Logger;

public final class PopupImageLoader {

	public static final Logger logger = new Logger("PopupNotice");

	private static InputStream openStream(String key) {
		String path = NoticeSdk.getResourcePath() + key;
		try {
			return NoticeSdk.getResourceAsStream(path);
		} catch (Exception e) {
			"getResourceAsStream ".concat(String.valueOf(path));
			logger.checkErrorEnabled();
			return null;
		}
	}

	public static Drawable loadDrawable(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding treats the source as high density (240 dpi) and scales to the device dpi; for
		// example, on a 480 dpi screen a 100-pixel-wide image decodes 200 pixels wide.
		options.inDensity = DisplayMetrics.DENSITY_HIGH;
		options.inScreenDensity = options.inTargetDensity = context.getResources()
				.getDisplayMetrics().densityDpi;
		options.inDither = true;
		options.inScaled = true;


		InputStream stream = openStream(path);
		if (stream == null) {
			return null;
		}

		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeStream(stream, null, options);
			stream.close();
		} catch (Exception e) {
			logger.checkErrorEnabled();
			return null;
		}

		if (bitmap == null) {
			return null;
		}

		final byte[] chunk = bitmap.getNinePatchChunk();

		// Nine-patch images skip the extra scaling below and get an empty padding rectangle.
		if (NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(bitmap, chunk, new Rect(), null);
		} else {

			// Stays 0 when the package lookup fails, which skips the extra scaling.
			int		targetSdk = 0;
			try {
				targetSdk = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).
						applicationInfo.targetSdkVersion;
			} catch (PackageManager.NameNotFoundException e) {
				logger.checkErrorEnabled();
			}
			
			if ( targetSdk >= 4 ) {
				float scale = context.getResources().getDisplayMetrics().scaledDensity;
				// Scales a second time by scaledDensity, on top of the decode-time density
				// scaling, rounding to the nearest pixel; for example, width 200 with
				// scaledDensity 2.0 gives 400.
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale + 0.5f), 
						(int) (bitmap.getHeight() * scale + 0.5f), true);
				
			}
			
			return new BitmapDrawable(bitmap);
		}
	}

}
