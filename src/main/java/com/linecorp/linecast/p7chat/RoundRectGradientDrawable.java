/*
 * Draws a rounded rectangle with a solid fill and a gradient outline. draw fills the inset
 * rectangle with fillPaint, then strokes the rounded path over it with strokePaint. The inset
 * rectangle depends on the stroke width and the bounds. The path and shader are rebuilt in
 * setBounds, and the path also in setCornerRadius, so setters called earlier show their full
 * effect after the next setBounds. The outline is black until a gradient of two or more colors is
 * set, and the fill defaults to color 0, which is transparent.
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

public final class RoundRectGradientDrawable extends Drawable {


    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    private RectF bounds = new RectF();
    private Path path = new Path();
    /**
     * Half of this width insets the shape on every side, so the outline stays inside the
     * drawable's bounds.
     */
    private float strokeWidth = 3;
    private int cornerRadius = 50;
    private @ColorInt int fillColor = 0;

    int[] gradientColors = {0};
    float[] gradientStops = null;

    public RoundRectGradientDrawable() {

        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setAntiAlias(true);

        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);

    }

    /**
     * Recomputes the inset rectangle for the new width but leaves the path as it is until the next
     * setCornerRadius or setBounds. For example, width 2 on 200x35 bounds gives 1,1 to 199,34.
     */
    public final void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        strokePaint.setStrokeWidth(strokeWidth);
        bounds.set(strokeWidth / 2
                , strokeWidth / 2
                , getBounds().width() - strokeWidth / 2
                , getBounds().height() - strokeWidth / 2);
    }

    public final void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        path.reset();
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);
    }

    public final void setFillColor(@ColorInt int color) {
        this.fillColor = color;
        fillPaint.setColor(this.fillColor);
    }

    /**
     * Only stores the arrays; the shader is built from them on the next setBounds.
     */
    public final void setGradientColors(int[] colors, float[] stops) {
        gradientColors = colors;
        gradientStops = stops;
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        // The fill goes first so the outline lies on top. The fill uses the rectangle and radius
        // directly, so it follows a new stroke width at once, while the outline waits for the path
        // to be rebuilt.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // Only the width and height are used, so the rectangle starts near 0,0 whatever left and
        // top are.
        bounds.set(strokeWidth / 2
                , strokeWidth / 2
                , getBounds().width() - strokeWidth / 2
                , getBounds().height() - strokeWidth / 2);

        path.reset();
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);

        // A gradient needs at least two colors, and the stops must be null (spread evenly) or one
        // per color; otherwise the outline keeps its previous shader, or black.
        if (gradientColors != null && gradientColors.length > 1
                && (gradientStops == null || gradientStops.length == gradientColors.length)) {
            LinearGradient gradient = new LinearGradient(0f, 0f, getBounds().width(), 0f, gradientColors, gradientStops, Shader.TileMode.CLAMP);
            strokePaint.setShader(gradient);
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        // Alpha and the color filter change only the outline paint; the fill keeps its own alpha.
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
