/*
 * Maps Bitmap.Config and NConfig to small int ids that start at 1, with 0 standing for a null
 * config, so configs can be stored and passed as plain ints.
 */
package jp.quatenex.toybox.drawablefactory;

import android.graphics.Bitmap.Config;

import jp.quatenex.toybox.decoder.NBitmap.NConfig;

/**
 * BitmapConfig に対して ID を設定し、int のみの処理で互換性を出すための Class.
 */
public final class BitmapConfigId {
	public static final int ALPHA_8_ID = 1;
	public static final int RGB_565_ID = ALPHA_8_ID + 1;
	public static final int ARGB_8888_ID = RGB_565_ID + 1;

	private static final int[] configIds = { ALPHA_8_ID, RGB_565_ID,
			ARGB_8888_ID };

	public static int[] getValues() {
		// Returns a copy, so callers cannot change the shared id table.
		return configIds.clone();
	}

	public static int toConfigId(Config config) {
		if (config == null) {
			return 0;
		}

		switch (config) {
		case ALPHA_8:
			return ALPHA_8_ID;
		case ARGB_8888:
			return ARGB_8888_ID;
		// Configs without their own id, such as ARGB_4444, fall back to the RGB_565 id.
		default:
		case RGB_565:
			return RGB_565_ID;
		}
	}

	public static Config toBitmapConfig(int id) {
		if (id == 0) {
			return null;
		}

		switch (id) {
		case ALPHA_8_ID:
			return Config.ALPHA_8;
		case ARGB_8888_ID:
			return Config.ARGB_8888;
		default:
		case RGB_565_ID:
			return Config.RGB_565;
		}
	}

	public static NConfig toNConfig(int id) {
		if (id == 0) {
			return null;
		}

		switch (id) {
		case ARGB_8888_ID:
			return NConfig.ARGB_8888;
		// NConfig has no ALPHA_8 mapping here, so ALPHA_8_ID and unknown ids both give RGB_565.
		default:
		case RGB_565_ID:
			return NConfig.RGB_565;
		}
	}

	protected BitmapConfigId() {
	}
}
