/*
 * Crops a bitmap to a circle with no outline. The source is scaled so its shorter side fills the
 * output, centered, and painted as a circle through a BitmapShader into the pooled bitmap or a new
 * ARGB_8888 one. A null source yields null, and any pooled bitmap is then handed back.
 */
package com.linecorp.linecast.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class CircleTransformation extends BitmapTransformation {

    public CircleTransformation(Context context) {
        super(context);
    }

    @Override
    public final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        final Bitmap reuseOrNullBitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);

        final Bitmap bitmap;
        if (toTransform == null) {
            bitmap = null;
        } else {
            final Matrix srcScaledMatrix = new Matrix();

            // Cross-multiplying compares the two aspect ratios without dividing.
            final boolean wider = toTransform.getWidth() * outHeight > toTransform.getHeight() * outWidth;
            final float minScale, deltaX, deltaY, radius;

            // For example, 100x300 into 60x60 is not wider, so the scale is 0.6, deltaY is -60 and
            // the radius is 50 source pixels, which becomes a 30 px circle in the output.
            if (wider) {
                minScale = (float) outHeight / toTransform.getHeight();
                deltaX = 0.5f * (outWidth - minScale * toTransform.getWidth());
                deltaY = 0;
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
            // The drawCircle below works in source coordinates, and this matrix maps them into the
            // output.
            canvas.setMatrix(srcScaledMatrix);

            final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            imagePaint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // Nothing outside the circle is drawn, so a newly created bitmap stays transparent
            // there.
            canvas.drawCircle(toTransform.getWidth() / 2, toTransform.getHeight() / 2, radius, imagePaint);

        }

        // The pooled bitmap goes unused only when toTransform was null. It is put back, or
        // recycled if the pool rejects it.
        if (reuseOrNullBitmap != null && reuseOrNullBitmap != bitmap && !pool.put(reuseOrNullBitmap)) {
            reuseOrNullBitmap.recycle();
        }


        return bitmap;
    }

    @Override
    public final String getId() {
        // Constant because the transformation takes no parameters, so every instance gives the
        // same id.
        return "CircleTransformationWithoutOutline()";
    }
}
