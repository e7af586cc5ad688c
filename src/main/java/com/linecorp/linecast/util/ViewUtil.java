package com.linecorp.linecast.util;

import android.view.View;

/** Small view animations. */
public final class ViewUtil {

    private static final long FADE_DURATION_MS = 300L;

    private ViewUtil() {
    }

    /** Shows the view, fading it in from transparent. */
    public static void fadeIn(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(FADE_DURATION_MS).start();
    }
}
