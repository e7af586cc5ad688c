package com.linecorp.linecast.util;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

/**
 * View geometry, layout direction and bidi text helpers under the names the player, board and
 * search screens call; the work is {@link ViewLayoutUtils}'.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static <T> T findAncestor(View view, Class<T> klass) {
        return ViewLayoutUtils.findAncestor(view, klass);
    }

    public static RectF getRelativeRect(View anchor, View target) {
        return ViewLayoutUtils.getRelativeRect(anchor, target);
    }

    /** As {@link #getRelativeRect}, with the anchor taken as a 9:16 portrait area. */
    public static RectF getAspectRatioRect(View anchor, View target) {
        return ViewLayoutUtils.getRelativeRectAspect(anchor, target);
    }

    public static boolean isViewRtl(View view) {
        return ViewLayoutUtils.isViewRtl(view);
    }

    public static boolean isLayoutRtl(View view) {
        return ViewLayoutUtils.isViewRtl(view);
    }

    public static boolean isRtl(View view) {
        return ViewLayoutUtils.isViewRtl(view);
    }

    /** A user or streamer name, kept left-to-right inside any surrounding text. */
    public static String formatName(String name) {
        return ViewLayoutUtils.wrapLtr(name);
    }

    /** Wraps text of either direction so it does not disturb the surrounding text's direction. */
    public static String wrapBidiNeutral(String text) {
        return ViewLayoutUtils.wrapBidi(text);
    }

    /** In RTL layouts, breaks the text before the last line it would wrap to within widthPx. */
    public static String wrapTextToWidth(String text, int widthPx, Context context) {
        return ViewLayoutUtils.insertLineBreak(text, widthPx, context);
    }

    public static CharSequence toStyledText(String text, int widthPx, Context context) {
        return ViewLayoutUtils.insertLineBreak(text, widthPx, context);
    }
}
