/*
 * An ImageSpan that draws its drawable vertically centred between the line's top and bottom, and
 * also sets the line height from the text paint's font metrics. draw loads the drawable once and
 * keeps only a weak reference, reloading through getDrawable when that reference has been cleared.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.text.style.LineHeightSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan implements LineHeightSpan.WithDensity {
    /**
     * Weak so the drawable can be collected; draw treats a cleared reference the same as no cache.
     */
    private WeakReference<Drawable> cachedDrawable;
    /**
     * Every constructor sets this to 0 and nothing shown changes it, so chooseHeight adds no
     * padding.
     */
    private int verticalPadding = 0;

    private CenteredImageSpan(Context context, int resourceId, byte marker) {
        super(context, resourceId);
        this.verticalPadding = 0;
    }

    public CenteredImageSpan(Context context, Bitmap b, byte marker) {
        super(context, b);
        this.verticalPadding = 0;
    }

    public CenteredImageSpan(Context context, int resourceId) {
        this(context, resourceId, (byte) 0);
    }

    public CenteredImageSpan(Context context, Bitmap b) {
        this(context, b, (byte) 0);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {

        Drawable b = null;
        if (cachedDrawable != null) {
            b = cachedDrawable.get();
        }
        if (b == null) {
            b = getDrawable();
            cachedDrawable = new WeakReference<>(b);
        }

        // Half the free space above the drawable: with top 0, bottom 60 and a 40-pixel-high
        // drawable, transY is 10. A drawable taller than the line gives a negative offset,
        // shifting it upward.
        int transY = ((bottom - top) - b.getBounds().height()) / 2;

        // Save and restore keep the translation from affecting whatever is drawn on this canvas
        // afterwards.
        canvas.save();
        canvas.translate(x, top + transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm, TextPaint paint) {
        // Ascent is negative, so subtracting the padding grows the line upward and adding it to
        // descent grows it downward; the drawable's own height is not considered.
        fm.ascent = paint.getFontMetricsInt().ascent - this.verticalPadding;
        fm.descent = paint.getFontMetricsInt().descent + this.verticalPadding;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {

    }
}
