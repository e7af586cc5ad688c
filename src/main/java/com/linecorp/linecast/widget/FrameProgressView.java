package com.linecorp.linecast.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.BitmapUtils;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Draws one image from a list of asset paths, using progress as the index, and stretches it over
 * the whole view. setPaths, setAlpha and setProgress call requestRender, which keeps at most one
 * background load in flight on a single-thread executor. The loaded bitmap is posted to the main
 * thread and handed to renderTarget. onBitmapReady swaps it in, recycles the old one, redraws, and
 * loads again if progress moved during the load. Detaching shuts the executor down and recycles
 * the bitmap; the next load creates a new executor.
 */
public class FrameProgressView extends View {

    /**
     * Mirrors the value given to setAlpha so that loads and drawing can be skipped while the view
     * is fully transparent.
     */
    float alpha = 1f;
    final BitmapTarget renderTarget = new BitmapTarget();
    int progress = 0;
    List<String> paths;

    private boolean rendering = false;
    private int requestedProgress = 0;

    private Bitmap bitmap = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private final String tag = "FrameProgressView_" + Integer.toHexString(hashCode());
    private Executor executor = Executors.newSingleThreadExecutor();

    public FrameProgressView(Context context) {
        super(context);
    }

    public FrameProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ((ExecutorService) executor).shutdown();
        recycleBitmap();
    }

    public final void setPaths(List<String> paths) {
        this.paths = paths;

        // 초기화
        requestRender();
    }

    @Override
    public void setAlpha(float alpha) {
        if (this.alpha == alpha) {
            return;
        }

        this.alpha = alpha;
        super.setAlpha(alpha);

        requestRender();
    }

    public void setProgress(int progress) {
        if (progress == this.progress) {
            return;
        }

        this.progress = progress;

        // At alpha 0 the value is only stored; a later non-zero setAlpha renders it.
        if (this.alpha == 0f) {
            return;
        }

        requestRender();
    }

    private void requestRender() {
        if (paths == null || paths.size() == 0) {
            return;
        }

        // While a load is in flight, further requests are dropped and onBitmapReady catches up
        // with the latest progress only. With frame 3 loading and progress set to 4, 5 and 6,
        // frames 4 and 5 are never loaded and 6 is loaded next.
        if (rendering) {
            Logger.log(tag, "requestRender skip imageLoading: " + progress);
            return;
        }

        rendering = true;
        // Records which index the pending load is for, so onBitmapReady can tell whether progress
        // moved.
        requestedProgress = progress;

        // progress must lie between 0 and paths.size() - 1, or List.get throws here.
        final String path = paths.get(requestedProgress);
        loadBitmap(path);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.alpha == 0f) {
            return;
        }

        if (bitmap == null) {
            Logger.log(tag, "onDraw renderImage == null");
            return;
        }

        if (bitmap.isRecycled()) {
            Logger.log(tag, "onDraw recycled");
            return;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Rect src = new Rect(0, 0, bitmapWidth, bitmapHeight);
        // The destination is the view's full size, so the bitmap is stretched to fit without
        // keeping its aspect ratio.
        Rect dst = new Rect(0, 0, getWidth(), getHeight());

        canvas.drawBitmap(bitmap, src, dst, null);

        if (requestedProgress == paths.size() - 1) {
            Logger.log(tag, "onDraw last image rendered:" + requestedProgress);
        }
    }

    private void loadBitmap(final String path) {
        // onDetachedFromWindow shuts the executor down, so later work needs a new one.
        if (((ExecutorService) executor).isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(() -> {
            final Bitmap bitmap = BitmapUtils.loadAssetBitmap(getContext(), path);
            handler.post(() -> renderTarget.onBitmapReady(bitmap));
        });
    }

    private void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    final class BitmapTarget extends SimpleTarget<Bitmap> {

        @Override
        public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
            onBitmapReady((Bitmap) resource);
        }

        public final void onBitmapReady(Bitmap resource) {
            // The bitmap on screen is recycled because it is being replaced; the new one is kept
            // until the next swap or a detach.
            recycleBitmap();

            FrameProgressView.this.bitmap = resource;
            FrameProgressView.this.rendering = false;

            invalidate();

            // the progress changed while loading, so render the latest one
            if (requestedProgress != progress) {
                Logger.log(tag, "requestRender again lastRenderRequestedProgress:" + requestedProgress + " progress:" + progress);
                handler.post(FrameProgressView.this::requestRender);
            }
        }
    }
}
