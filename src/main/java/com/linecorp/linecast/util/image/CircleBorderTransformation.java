/*
 * Scales and centers the source into an outWidth by outHeight bitmap, clips it to a circle, then
 * strokes one or two rings over it. All drawing uses source-pixel coordinates under a
 * scale-and-translate matrix, so the radius and the stroke width are measured in source pixels and
 * scaled on output. The target is the bitmap from pool.a when that is non-null, otherwise a new
 * one, and a pooled bitmap left unused goes back to the pool.
 */
package com.linecorp.linecast.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.ColorInt;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

/**
 * Crops the image to a circle and draws an outline around it,
 * optionally with a second inner outline.
 */
public final class CircleBorderTransformation extends BitmapTransformation {
    /**
     * Public and read at transform time, so changing it affects later transforms.
     */
    @ColorInt public int borderColor;
    /**
     * Left at TRANSPARENT, no inner ring is drawn.
     */
    @ColorInt public int innerBorderColor = Color.TRANSPARENT;
    public Context context;

    /**
     * In source pixels. The first and third constructors keep 2; the second sets it from 0.5 dp.
     */
    private int borderWidth = 2;

    public CircleBorderTransformation(Context context) {
        super(context);
        this.context = context;
        this.borderColor = context.getResources().getColor(R.color.black10);
    }

    public CircleBorderTransformation(Context context, @ColorInt int borderColor) {
        super(context);
        this.context = context;
        this.borderColor = borderColor;
        this.borderWidth = UiUtil.dipToPixels(0.5f);
    }

    public CircleBorderTransformation(Context context, @ColorInt int borderColor, @ColorInt int innerBorderColor) {
        super(context);
        this.context = context;
        this.borderColor = borderColor;
        this.innerBorderColor = innerBorderColor;
    }

    @Override
    public final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        final Bitmap reuseOrNullBitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);

        final Bitmap bitmap;
        if (toTransform == null) {
            bitmap = null;
        } else {
            final Matrix srcScaledMatrix = new Matrix();

            // Cross-multiplies to compare aspect ratios without division; true when the source is
            // relatively wider than the output.
            final boolean wider = toTransform.getWidth() * outHeight > toTransform.getHeight() * outWidth;

            float minScale, deltaX, deltaY, radius;
            // The shorter side is scaled to fill the output and the longer side is centered with a
            // negative offset. For example, 200x100 into 50x50 gives scale 0.5, deltaX -25 and
            // radius 50 source pixels, which is a 25 px radius in the output.
            if (wider) {
                minScale = (float) outHeight / toTransform.getHeight();
                deltaX = 0.5f * (outWidth - minScale * toTransform.getWidth());
                deltaY = 0;
                // Integer division, so an odd height such as 101 gives a radius of 50.
                radius = toTransform.getHeight() / 2;
            } else {
                minScale = (float) outWidth / toTransform.getWidth();
                deltaX = 0;
                deltaY = 0.5f * (outHeight - minScale * toTransform.getHeight());
                radius = toTransform.getWidth() / 2;
            }

            srcScaledMatrix.setScale(minScale, minScale);
            srcScaledMatrix.postTranslate((int) (deltaX + 0.5f), (int) (deltaY + 0.5f));

            if (reuseOrNullBitmap == null) {
                bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = reuseOrNullBitmap;
            }

            final Canvas canvas = new Canvas(bitmap);
            canvas.setMatrix(srcScaledMatrix);

            final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            // The shader fills the circle with the source image itself, and CLAMP repeats edge
            // pixels past its bounds.
            imagePaint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawCircle(toTransform.getWidth() / 2, toTransform.getHeight() / 2, radius, imagePaint);

            final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // The stroke is centered on the path and scaled by the matrix, so with width 2 and
            // scale 0.5 it covers about one output pixel. The radius reduced by one keeps the ring
            // inside the image edge.
            canvas.drawCircle(toTransform.getWidth() / 2, toTransform.getHeight() / 2, radius - 1, borderPaint);

            if (innerBorderColor != Color.TRANSPARENT) {
                borderPaint.setColor(innerBorderColor);
                // Drawn one source pixel further in with the same width, so it overlaps the outer
                // ring.
                canvas.drawCircle(toTransform.getWidth() / 2, toTransform.getHeight() / 2, radius - 2, borderPaint);
            }
        }

        // Return the pooled bitmap if it was not used.
        if (reuseOrNullBitmap != null && reuseOrNullBitmap != bitmap && !pool.put(reuseOrNullBitmap)) {
            // Reached only when toTransform was null, because otherwise the pooled bitmap is the
            // one drawn into. It is recycled if the pool refuses it.
            reuseOrNullBitmap.recycle();
        }

        return bitmap;
    }

    @Override
    public final String getId() {
        // Includes the colors and the width, so outlines that look different give different ids.
        return "CircleTransformation " + borderColor + " " + innerBorderColor + " " + borderWidth;
    }
}
