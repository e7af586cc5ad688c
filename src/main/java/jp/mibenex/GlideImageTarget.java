/*
 * Wraps a bitmap blur as a Glide Transformation. transform draws the source, shrunk by the
 * sampling factor, into a pooled or newly made ARGB_8888 bitmap. It blurs that bitmap with
 * RenderScript on API 18 and above, and with StackBlur when RenderScript throws or on older
 * devices. It then wraps the result in a BitmapResource tied to the same pool. getId folds radius
 * and sampling into the identifying string.
 */
package jp.mibenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import jp.mibenex.algorithm.RenderScriptBlur;
import jp.mibenex.algorithm.StackBlur;

public final class GlideImageTarget implements Transformation<Bitmap> {
  private static int defaultRadius = 25;
  private static int defaultSampling = 1;

  private Context context;
  private BitmapPool bitmapPool;
  private int radius;
  private int sampling;

  public GlideImageTarget(Context context) {
    this(context, Glide.get(context).getBitmapPool(), defaultRadius, defaultSampling);
  }

  // Uses a fixed radius of 75; the byte argument itself is ignored.
  public GlideImageTarget(Context context, byte variant) {
    this(context, Glide.get(context).getBitmapPool(), 75, defaultSampling);
  }

  private GlideImageTarget(Context context, BitmapPool bitmapPool, int radius, int sampling) {
    // Only the application context is kept, so an Activity passed in is not retained by this
    // object.
    this.context = context.getApplicationContext();
    this.bitmapPool = bitmapPool;
    this.radius = radius;
    this.sampling = sampling;
  }

  @Override
  public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
    Bitmap bitmap = resource.get();

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    // This is integer division: the default sampling of 1 keeps the size, and sampling 4 turns
    // 103x50 into 25x12.
    int scaledWidth = width / sampling;
    int scaledHeight = height / sampling;

    Bitmap scaledBitmap = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
    if (scaledBitmap == null) {
      scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
    }

    Canvas canvas = new Canvas(scaledBitmap);
    // Drawing at scale 1/sampling fits the whole source into the smaller target, and the bitmap
    // filter flag smooths the downscale.
    canvas.scale(1 / (float) sampling, 1 / (float) sampling);
    Paint paint = new Paint();
    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
    canvas.drawBitmap(bitmap, 0, 0, paint);

    // ScriptIntrinsicBlur rejects radii above 25 with an RSRuntimeException subtype, so the
    // radius-75 variant also ends up in StackBlur.
    if (Build.VERSION.SDK_INT >= 18) {
      try {
        bitmap = RenderScriptBlur.blur(context, scaledBitmap, radius);
      } catch (RSRuntimeException e) {
        bitmap = StackBlur.blur(scaledBitmap, radius);
      }
    } else {
      bitmap = StackBlur.blur(scaledBitmap, radius);
    }

    return BitmapResource.obtain(bitmap, bitmapPool);
  }

  @Override
  public String getId() {
    return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
  }
}
