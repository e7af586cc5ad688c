/*
 * Converts density-independent pixels to whole pixels, rounding half up: 3 dp at density 1.5 gives
 * 5.
 */
package jp.quatenex.common.android.notice.util2;

import android.content.Context;

public final class DimenUtil {

	/**
	 * convert DP to PX
	 */
	public static int dpToPx(Context context, double dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
	}
}
