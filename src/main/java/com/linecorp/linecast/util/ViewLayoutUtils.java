/*
 * Layout helpers for right-to-left detection, placing a view relative to an anchor as fractions of
 * the anchor's size, generating view ids on old platforms, wrapping strings in bidi controls,
 * breaking RTL messages before their last line, and finding a typed ancestor. The two
 * relative-rect methods share normalizeRect, which turns pixel rectangles into anchor-relative
 * fractions.
 */
package com.linecorp.linecast.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicCompat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.widget.TextViewCompat;

import java.util.concurrent.atomic.AtomicInteger;

public final class ViewLayoutUtils {

    public static final String LRM = Character.toString('\u200e');
    public static final String RLM = Character.toString('\u200f');

    public static boolean isViewRtl(View view) {
        if (view == null) {
            return false;
        }
        // RTL is reported only on API 17 or later and only when the app declares RTL support. The
        // direction comes from the resource configuration, not from the view's own resolved
        // direction.
        if (Build.VERSION.SDK_INT >= 17
                && (LineCastApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) ==
                ApplicationInfo.FLAG_SUPPORTS_RTL) {
            return view.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }

        return false;
    }

    public static boolean isResourcesRtl(Resources resources) {
        if (resources == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 17
                && (LineCastApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) ==
                ApplicationInfo.FLAG_SUPPORTS_RTL) {
            return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }

        return false;
    }

    public static RectF getRelativeRect(View anchor, View target) {
        Rect anchorAbsPos = new Rect();
        Rect targetAbsPos = new Rect();
        anchor.getGlobalVisibleRect(anchorAbsPos);
        target.getGlobalVisibleRect(targetAbsPos);

        RectF renchorRelPos = new RectF(anchorAbsPos);
        RectF targetRelPos = new RectF(targetAbsPos);

        // Both rects move up by the anchor's top so that the anchor starts at y 0; x is not
        // shifted. For example, an anchor (0,200,1080,2120) and a target (540,1160,1080,2120)
        // become (0,0,1080,1920) and (540,960,1080,1920), which normalize to (0.5,0.5,1,1).
        renchorRelPos.offset(0, -anchorAbsPos.top);
        targetRelPos.offset(0, -anchorAbsPos.top);

        return normalizeRect(renchorRelPos, targetRelPos);
    }

    public static RectF getRelativeRectAspect(View anchor, View target) {
        Rect anchorAbsPos = new Rect();
        Rect targetAbsPos = new Rect();
        anchor.getGlobalVisibleRect(anchorAbsPos);
        target.getGlobalVisibleRect(targetAbsPos);

        RectF anchorRelPos = new RectF(anchorAbsPos);
        RectF targetRelPos = new RectF(targetAbsPos);

        anchorRelPos.offset(0, -anchorAbsPos.top);
        targetRelPos.offset(0, -anchorAbsPos.top);

        // Cuts the anchor to a height of 16/9 of its width and moves the target up by the amount
        // cut. A 1080-wide, 2160-tall anchor gets height 1920, and the target shifts up 240.
        final float anchorTargetHeightAspect = anchorRelPos.width() * (16f / 9f);
        final float anchorHeightCut = anchorRelPos.height() - anchorTargetHeightAspect;

        anchorRelPos.bottom = anchorRelPos.top + anchorTargetHeightAspect;
        targetRelPos.offset(0, -anchorHeightCut);

        return normalizeRect(anchorRelPos, targetRelPos);
    }

    /**
     * Divides by the parent's width and height, so a zero-sized parent yields infinite or NaN
     * values.
     */
    private static RectF normalizeRect(RectF parent, RectF child) {
        RectF out = new RectF();
        out.left = child.left / parent.width();
        out.top = child.top / parent.height();
        out.right = child.right / parent.width();
        out.bottom = child.bottom / parent.height();
        return out;
    }

    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    public static int generateViewId() {
        // from jellybean MR1 onward we have a built-in method
        if (Build.VERSION.SDK_INT >= 17) {
            return View.generateViewId();
        }
        // The compare-and-set retry gives concurrent callers different ids. The value returned is
        // the one before incrementing, so the first id is 1.
        for (;;) {
            final int result = nextViewId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (nextViewId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static String wrapWithEmbedding(String str) {
        // The text is laid out left to right between these two controls, whatever its own
        // direction.
        final String LRE = "\u202A";
        final String PDF = "\u202C";
        return LRE + str + PDF;
    }

    public static String wrapBidi(String str) {
        // Uses a formatter for a left-to-right context, which adds bidi controls only when the
        // string's estimated direction differs from that context.
        return BidiFormatter.getInstance(false).unicodeWrap(str);
    }

    public static String wrapLtr(String str) {
        // The heuristic always answers not-RTL, so the string is wrapped as left-to-right text.
        return BidiFormatter.getInstance().unicodeWrap(str, new TextDirectionHeuristicCompat() {
            @Override
            public boolean isRtl(char[] array, int start, int count) {
                return false;
            }

            @Override
            public boolean isRtl(CharSequence sequence, int start, int count) {
                return false;
            }
        });
    }

    public static String insertLineBreak(String message, int widthPx, Context context) {
        String alteredMessage = message;
        // Only RTL layouts are changed. The text is measured at 15 sp within widthPx, and if it
        // wraps, a newline is inserted at the start offset of its last line.
        if (DisplayUtil.isRtl(context)) {
            TextView testView = new TextViewCompat(context);
            testView.setTextSize(15f);
            testView.setText(message);
            testView.measure(
                    View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
            if (testView.getLayout().getLineCount() > 1) {
                int lineStartOfLastLine = testView.getLayout().getLineStart(testView.getLayout().getLineCount() - 1);
                StringBuilder sb = new StringBuilder(message);
                sb.insert(lineStartOfLastLine, "\n");
                alteredMessage = sb.toString();
            }
        }
        return alteredMessage;
    }

    @SuppressWarnings("unchecked")
    public static <T> T findAncestor(View targetView, Class<T> klass) {
        // The search starts at the parent, so targetView itself is never returned. The result is
        // null when no ancestor matches.
        ViewParent p = targetView.getParent();
        while (p != null) {
            if (klass.isInstance(p))
                return (T) p;
            p = p.getParent();
        }
        return null;
    }

}
