/*
 * Passes rendered-frame timing to a video encode track. On each frame notification from the
 * output, it queues the track's current frame time while a recorder engine is recording.
 * releaseOutput quits the handler's looper, cancels the engine and clears the track. Apart from
 * those clears, the track, engine and handler fields are never assigned in this class.
 */
package com.linecorp.yuki.camera.effect.android.preview;

import android.os.Handler;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.camera.effect.android.recorder.MediaTrackRecorder;
import com.linecorp.yuki.camera.effect.android.track.VideoEncodeTrack;

/**
 * Render target that queues frame timestamps on an encode track.
 */
public class EncodeRenderTarget extends AbstractRenderTarget {

    private static final String TAG = "e";
    // Internal -------------------------------------------------------------------------
    VideoEncodeTrack track;
    MediaTrackRecorder engine;
    private Handler handler;
    private boolean running;
    private int frameRate;
    private boolean singleBufferMode;
    // Routine -------------------------------------------------------------------------

    /**
     * Create encode target.
     */
    protected EncodeRenderTarget() {
        // Passes a null pixel format to the base constructor.
        super(null);
    }

    // RenderTarget -------------------------------------------------------------------------

    @Override
    public final void releaseOutput() {
        super.releaseOutput();

        if (handler != null) {
            final Handler localHandler = handler;
            // The quit is posted rather than called directly, so messages already queued on that
            // looper run first.
            localHandler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        localHandler.getLooper().quit();
                    } catch (final Throwable ignored) {
                    }
                }
            });
            handler = null;
        }
        if (engine != null) {
            // The engine is cancelled before its reference is dropped, so isEngineActive and
            // isEngineReady report false from then on.
            engine.cancel();
            engine = null;
        }
        track = null;
        running = false;
    }

    // Methods -------------------------------------------------------------------------

    /**
     * Whether an engine exists and is writing.
     */
    public final boolean isEngineActive() {
        return engine != null && engine.isWriting();
    }

    /**
     * Whether an engine exists and is recording.
     */
    private boolean isEngineReady() {
        return engine != null && engine.isRecording();
    }

    @Override
    public final void onRotationChanged(final int rotation) {
        // The argument is stored in frameRate only while no recording runs, so the value stays
        // fixed for the length of a recording.
        if (!isEngineReady() && frameRate != rotation) {
            frameRate = rotation;
        }
    }

    @Override
    public final void onNewFrame() {
        if (track != null && running && isEngineReady()) {
            final long timestamp = track.getFrameTime();
            // A time of -1 is treated as an error: it is logged and not queued.
            if (timestamp == -1L) {
                DebugLog.logError(TAG, "onNewFrame getCurrentPresentationTimeUs UNKNOWN_ERROR");
                return;
            }

            // In single-buffer mode a time is queued only when presentationTimes is empty; with
            // one already pending, the new frame's time is logged and dropped.
            if (!singleBufferMode || track.presentationTimes.size() <= 0) {
                track.queueTimestamp(timestamp);
            } else {
                DebugLog.logDebug(TAG, "enableSingleBufferOnEncodeTrack, getQueuedPresentationTimeCount()" + String.valueOf(timestamp));
            }
        }
    }

    @Override
    public final void onSizeChanged() {
    }

}
