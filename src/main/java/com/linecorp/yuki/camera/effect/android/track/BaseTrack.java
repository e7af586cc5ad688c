/*
 * Runs a polling loop on an Android Handler that asks a subclass to feed input and drain output in
 * batches while the track is running. setSource turns running on and schedules work, start binds
 * the output listener to a handler on a looper, and release turns running off and clears pending
 * messages. Each handler message runs one batch under the track lock and reposts itself after
 * pollIntervalMs.
 */
package com.linecorp.yuki.camera.effect.android.track;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.linecorp.yuki.camera.effect.android.muxing.StopWatch;
import com.linecorp.yuki.camera.effect.android.recorder.Track;

public abstract class BaseTrack implements Track {
    int inputBatchSize = 5;
    int outputBatchSize = 5;
    /**
     * Delay between polls; 33 ms gives roughly 30 polls per second, each handling up to the batch
     * size above.
     */
    long pollIntervalMs = 33;
    Track.OutputListener outputListener;
    Track.InputListener inputListener;
    boolean running;
    private Handler outputHandler;
    private Handler inputHandler;

    @Override
    public synchronized void setSource(StopWatch watch) throws Exception {
        running = true;
        scheduleInput();
        scheduleOutput();
    }

    @Override
    public synchronized void release() {
        this.running = false;
        if (outputHandler != null) outputHandler.removeMessages(1);
        if (inputHandler != null) inputHandler.removeMessages(1);
    }

    @Override
    public boolean isReady() {
        return running;
    }

    @Override
    public synchronized void start(Track.OutputListener listener, Looper looper) {
        // Message 1 is the only message used; removing it stops the old handler's loop from
        // continuing after the listener is rebound.
        if (outputHandler != null) outputHandler.removeMessages(1);
        if (listener == null) {
            outputHandler = null;
            outputListener = null;
            return;
        }
        // Falls back to the calling thread's looper, then to the main looper, so a null looper
        // argument still yields a handler.
        if (looper == null) looper = Looper.myLooper();
        if (looper == null) looper = Looper.getMainLooper();
        this.outputHandler = new TrackHandler(looper);
        this.outputListener = listener;
        scheduleOutput();
    }

    public final synchronized void scheduleInput() {
        if (!running || inputListener == null || inputHandler == null || !canFeedInput()) return;
        // Removing before sending keeps at most one pending message per handler, so repeated
        // scheduling does not start extra poll loops.
        inputHandler.removeMessages(1);
        inputHandler.sendEmptyMessage(1);
    }

    public final synchronized void scheduleOutput() {
        if (!running || outputListener == null || outputHandler == null || !canDrainOutput())
            return;
        outputHandler.removeMessages(1);
        outputHandler.sendEmptyMessage(1);
    }

    protected abstract boolean canFeedInput();

    protected abstract void feedInput(int batchSize, Track.InputListener listener) throws Exception;

    protected abstract boolean canDrainOutput();

    protected abstract void drainOutput(int batchSize, Track.OutputListener listener) throws Exception;

    final class TrackHandler extends Handler {
        private boolean output = false;

        public TrackHandler(Looper loop) {
            super(loop);
            this.output = true;
        }

        @Override
        public final void handleMessage(Message msg) {
            // Holding the track lock makes each batch exclusive with setSource, release and
            // scheduling; the running check lets a message dispatched before release exit without
            // work.
            synchronized (BaseTrack.this) {
                if (!running) return;
                try {
                    if (output) {
                        if (canDrainOutput()) drainOutput(outputBatchSize, outputListener);
                    } else {
                        if (canFeedInput()) feedInput(inputBatchSize, inputListener);
                    }
                } catch (Exception e) {
                    // Errors go to the output listener, and polling still continues at the next
                    // interval.
                    if (output && outputListener != null) {
                        outputListener.onError(e);
                    }
                }
                sendEmptyMessageDelayed(1, pollIntervalMs);
            }
        }
    }
}
