/*
 * Paints a rounded rectangle filled with a horizontal linear gradient, using one paint that both
 * fills and strokes the shape. Each bounds change recomputes an inset rectangle, rebuilds the
 * rounded path from it and, when the color and stop arrays form a valid gradient, puts a new
 * shader on that paint. setGradientColors feeds the current bounds back through setBounds, so new
 * colors take effect at once. Until a gradient of two or more colors is set, the shape draws in
 * plain black.
 */
package com.linecorp.linecast.p7chat;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class FilledRoundRectGradientDrawable extends Drawable {


    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    private RectF bounds = new RectF();
    private Path path = new Path();
    /**
     * Half of this width insets the shape on every side, so the stroked edge stays inside the
     * drawable's bounds.
     */
    private float strokeWidth = 3;
    private int cornerRadius = 50;
    private @ColorInt int fillColor = 0;

    int[] gradientColors = {0};
    float[] gradientStops = null;

    public FilledRoundRectGradientDrawable() {

        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setAntiAlias(true);

        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);

    }

    /**
     * Rebuilds the path from the last computed inset rectangle, which stays empty until setBounds
     * has run once.
     */
    public final void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        path.reset();
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);
    }

    public final void setGradientColors(int[] colors, float[] stops) {
        gradientColors = colors;
        gradientStops = stops;
        // Sending the current bounds back through setBounds rebuilds the path and the shader from
        // the new arrays.
        setBounds(getBounds());
        invalidateSelf();
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        // The gradient paint fills the rounded shape once.
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // Only the width and height are used, so the rectangle starts near 0,0 whatever left and
        // top are; with width 3 on 100x40 bounds it spans 1.5,1.5 to 98.5,38.5.
        bounds.set(strokeWidth / 2
                , strokeWidth / 2
                , getBounds().width() - strokeWidth / 2
                , getBounds().height() - strokeWidth / 2);

        path.reset();
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);

        // A gradient needs at least two colors, and the stops must be null (spread evenly) or one
        // per color; otherwise the paint keeps its previous shader, or plain black.
        if (gradientColors != null && gradientColors.length > 1
                && (gradientStops == null || gradientStops.length == gradientColors.length)) {
            // The gradient runs left to right across the full bounds width and clamps beyond its
            // ends.
            LinearGradient gradient = new LinearGradient(0f, 0f, getBounds().width(), 0f, gradientColors, gradientStops, Shader.TileMode.CLAMP);
            strokePaint.setShader(gradient);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        // Alpha and the color filter change only the paint that draw uses.
        strokePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(@Nullable ColorFilter colorFilter) {
        strokePaint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
