package com.linecorp.linecast.util;

import android.view.View;

/** Layout direction of views; see {@link ViewLayoutUtils}. */
public final class LayoutDirectionUtil {

    private LayoutDirectionUtil() {
    }

    public static boolean isRtl(View view) {
        return ViewLayoutUtils.isViewRtl(view);
    }
}
