/*
 * Clips the layout's children to a rounded rectangle with a fixed 5 dp corner radius. Every
 * constructor converts the radius to pixels. onSizeChanged rebuilds the clip path for the new
 * bounds, and dispatchDraw applies it before the children draw. The layout's own background is
 * drawn before dispatchDraw, so it is not clipped.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class RoundedCornerLayout extends RelativeLayout {

    private float cornerRadius;

    public RoundedCornerLayout(Context context) {
        super(context);
        initCornerRadius(context);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCornerRadius(context);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCornerRadius(context);
    }

    private void initCornerRadius(Context context) {
        // Converts 5 dp to pixels with the display density; at density 3.0 this gives 15 px.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
    }

    Path clipPath;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath = new Path();
        clipPath.addRoundRect(new RectF(0, 0, w, h), cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Null until the first size change; drawing before that is unclipped.
        if (clipPath != null) {
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
    }
}
