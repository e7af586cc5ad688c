/*
 * Runs a background thread that logs encoder and session statistics about once a second while
 * running, then one forced log when stopped. The encoder service is held through a weak reference,
 * so the logger does not keep it alive and skips logging once it has been collected. start and
 * stop are synchronized and can be paired repeatedly; each start makes a new thread.
 */
package com.linecorp.yuki.live.android;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.decoder.DecoderUtils;
import com.linecorp.yuki.live.android.encoder.EncoderService;
import com.linecorp.yuki.live.android.encoder.EncoderStats;

import java.lang.ref.WeakReference;

public final class MediaNeloLogger implements Runnable {
    private static final String logTag = "h";

    private WeakReference<EncoderService> encoderSessionRef;

    private Thread worker;
    /**
     * Volatile so the worker thread sees the false written by stop.
     */
    private volatile boolean running;

    public MediaNeloLogger(EncoderService encoderSession) {
        this.encoderSessionRef = new WeakReference<>(encoderSession);
    }

    public final synchronized void start() {
        if (running)
            return;

        running = true;
        worker = new Thread(this);
        worker.start();
        DebugLog.logDebug(logTag, "MediaNeloLogger is started");
    }

    public final synchronized void stop() {
        if (!running)
            return;

        running = false;
        // join waits for the worker to finish its current sleep and its final forced log, so stop
        // can block for about a second.
        try {
            if (worker != null)
                worker.join();
            DebugLog.logDebug(logTag, "MediaNeloLogger is released successfully");
        }
        catch (InterruptedException ex) {
            DebugLog.logDebug(logTag, "MediaNeloLogger release failed");
            ex.printStackTrace();
        }
        DebugLog.logDebug(logTag, "MediaNeloLogger is stopped");
    }

    @Override
    public final void run() {
        DebugLog.logDebug(logTag, "MediaNeloLogger Thread is started");
        while (running) {
            logSession(encoderSessionRef.get(), false);
            DecoderUtils.sleepFor(1000L);
        }
        logSession(encoderSessionRef.get(), true);
        DebugLog.logDebug(logTag, "MediaNeloLogger Thread is finished");
    }

    private static void logSession(EncoderService encoderService, boolean force) {
        if (encoderService == null)
            return;

        EncoderStats encoderStats = encoderService.getEncoderStatus();
        EncoderStats sessionStats = encoderService.getSessionStatus();
        EncoderStats.ReportTimer status = encoderService.status;

        // Any missing statistic skips the whole round.
        if (encoderStats == null || sessionStats == null || status == null)
            return;

        EncoderStats.logStats(encoderStats, sessionStats, status, force);
    }
}
