/*
 * Plays a sequence of asset images as a frame animation in an image view. play decodes and shows
 * the first frame on the calling thread. It then schedules a FrameLoader on a new single-thread
 * executor, which decodes each later frame into one reusable bitmap and posts it to the main
 * thread through handler. The loop flag decides whether the loader wraps back to the first frame
 * or shuts its executor down and reports onAnimationEnd. Detaching the view stops a looping
 * animation and keeps its frames, and attaching plays them again from the start.
 */
package com.linecorp.linecast.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ImageView 에 애니메이션을 재생할 수 있게 하는 View
 */
public class FrameAnimationView extends AppCompatImageView {

    public static class FrameData {
        final String[] frames;
        /**
         * Frames per second; play turns this into a millisecond interval by integer division, so
         * 24 gives 41 ms.
         */
        final int frameRate;

        public FrameData(String[] frames, int frameRate) {
            this.frames = frames;
            this.frameRate = frameRate;
        }
    }

    public interface AnimationListener {
        void onAnimationEnd();
    }

    /**
     * Bound to the main looper so that bitmaps and the end callback produced on the executor
     * thread reach the view on the UI thread.
     */
    private Handler handler;

    /**
     * Runs the current animation's FrameLoader and is null when nothing is scheduled; the
     * end-of-animation post clears it only if it still holds the loader's own executor.
     */
    private ScheduledExecutorService executor;

    private AnimationListener listener;

    /**
     * FrameLoader reads this on every tick, so changing it mid-play decides what happens when the
     * current pass reaches the last frame.
     */
    private boolean loop;

    // The frames of the last started animation, and the looping one that detach stopped, which
    // attach plays again.
    private FrameData playing;
    private FrameData stoppedLoop;

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    public FrameAnimationView(Context context) {
        super(context);
        init();
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrameAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new Handler(Looper.getMainLooper());
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public final void play(FrameData frameData) {
        // With no frames nothing can be shown, so the view is cleared and the listener hears at
        // once that the animation ended.
        if (frameData.frames.length == 0) {
            setImageResource(android.R.color.transparent);
            if (listener != null) {
                listener.onAnimationEnd();
            }
            Logger.e("there is no frame paths");
            return;
        }

        Bitmap firstFrame = loadFirstFrame(frameData.frames[0]);
        // An unreadable first frame makes play return before any executor is touched, so a
        // previous animation keeps running.
        if (firstFrame == null) {
            return;
        }

        setImageBitmap(firstFrame);

        // These options make every later frame decode into one bitmap of the first frame's size,
        // so no new bitmap is allocated per frame.
        BitmapFactory.Options bitmapFactoryOptions = createReusableOptions(firstFrame);

        // shutdown, unlike shutdownNow, lets a decode already under way finish, but the old loader
        // gets no further ticks.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }

        // Serves as both the initial delay and the period, so the first frame stays on screen for
        // one full interval.
        int frameRate = 1000 / frameData.frameRate;
        executor = Executors.newSingleThreadScheduledExecutor();
        FrameLoader frameLoader = new FrameLoader(frameData.frames, bitmapFactoryOptions);
        // The loader keeps its own executor so that when it finishes it shuts down the one it runs
        // on, even if a later play has put a newer one in executor.
        frameLoader.owner = executor;
        playing = frameData;
        executor.scheduleAtFixedRate(frameLoader, frameRate, frameRate, TimeUnit.MILLISECONDS);
    }

    public final void stop() {
        stoppedLoop = null;
        if (executor != null) {
            // This does not go through the loader's end path, so stop itself does not call
            // onAnimationEnd.
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only a looping animation that onDetachedFromWindow stopped, starting again from
        // the first frame; stoppedLoop is cleared first so it is used once.
        if (stoppedLoop != null) {
            FrameData frameData = stoppedLoop;
            stoppedLoop = null;
            play(frameData);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A looping animation never ends by itself, so it stops with the view and starts again
        // when the view is back; a one-shot one runs to its end and tells its listener.
        if (loop && executor != null) {
            // stop clears stoppedLoop, so the frames must be saved after the call, not before it.
            stop();
            stoppedLoop = playing;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Decodes synchronously with default options and returns null when the asset cannot be opened;
     * decodeStream also returns null for data it cannot decode.
     */
    private Bitmap loadFirstFrame(String firstFramePath) {
        InputStream open = null;
        try {
            open = getContext().getAssets().open(firstFramePath);
            return BitmapFactory.decodeStream(open);

        } catch (IOException e) {
            Logger.logThrowable(e, "Failed to load first frame: path=" + firstFramePath);
        } finally {
            IoUtils.closeQuietly(open);
        }
        return null;
    }


    /**
     * Makes a blank bitmap with the first frame's width, height and config (ARGB_8888 when the
     * config is null) as inBitmap, so later decodes are meant to fill that bitmap. inMutable makes
     * the decoded results mutable, and inSampleSize 1 keeps full size.
     */
    private static BitmapFactory.Options createReusableOptions(Bitmap firstFrame) {
        Bitmap.Config config = firstFrame.getConfig();
        var finalConfig = config == null ? Bitmap.Config.ARGB_8888 : config;

        var firstFrameBitmap = Bitmap.createBitmap(
                firstFrame.getWidth(),
                firstFrame.getHeight(),
                finalConfig);
        var bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inBitmap = firstFrameBitmap;
        bitmapFactoryOptions.inMutable = true;
        bitmapFactoryOptions.inSampleSize = 1;
        return bitmapFactoryOptions;
    }

    final class FrameLoader implements Runnable {

        private int frameIndex;
        private String[] paths;
        private BitmapFactory.Options options;
        private ScheduledExecutorService owner;

        public FrameLoader(String[] paths, BitmapFactory.Options options) {
            this.paths = paths;
            this.options = options;
        }

        @Override
        public final void run() {
            // The index is advanced before use because play already showed frame 0. With three
            // frames the ticks show 1, then 2, then reach 3, where the animation either ends or
            // wraps to 0.
            frameIndex++;

            if (frameIndex >= paths.length) {
                if (!loop) {
                    // owner is shut down rather than executor, because executor is a main-thread
                    // field that a newer play may already have replaced.
                    final ScheduledExecutorService self = owner;
                    self.shutdown();
                    options.inBitmap = null;
                    options = null;
                    handler.post(() -> {
                        // This check keeps an old loader's end from clearing a newer animation's
                        // executor.
                        if (executor == self) {
                            executor = null;
                        }
                        if (listener != null) {
                            listener.onAnimationEnd();
                        }
                    });

                    return;
                } else {
                    frameIndex = 0;
                }
            }

            InputStream open = null;
            try {
                open = getContext().getAssets().open(paths[frameIndex]);
                // Decodes into options.inBitmap, so the same bitmap object is filled and posted on
                // each tick.
                Bitmap frame = BitmapFactory.decodeStream(open, null, options);
                handler.post(() -> setImageBitmap(frame));

            } catch (OutOfMemoryError e) {
                Logger.logThrowable(e, "Failed to load " + frameIndex + " frame");
            } catch (Exception e) {
                Logger.logThrowable(e, "Failed to load " + frameIndex + " frame");
            } finally {
                IoUtils.closeQuietly(open);
            }
        }

    }

}
