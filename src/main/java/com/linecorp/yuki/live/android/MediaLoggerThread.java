/*
 * Background logger that polls an EncoderService's stats once a second on its own thread.
 * startLogging and stopLogging are synchronized and guarded by running, so repeated calls are
 * ignored. Each poll copies the encoder's work state into its report state and logs video and
 * audio stats when all three are present. stopLogging joins the thread and then forces one last
 * report.
 */
package com.linecorp.yuki.live.android;

import com.linecorp.yuki.effect.android.YukiLog2;
import com.linecorp.yuki.live.android.decoder.DecoderUtils;
import com.linecorp.yuki.live.android.encoder.EncodeStats;
import com.linecorp.yuki.live.android.encoder.EncoderService;

import java.lang.ref.WeakReference;

public class MediaLoggerThread implements Runnable {

  private static final String TAG = "f";

  /**
   * Held weakly so this logger never keeps the encoder alive on its own.
   */
  private WeakReference<EncoderService> encoderRef;
  private Thread thread;
  private volatile boolean running;

  public MediaLoggerThread(EncoderService encoderService) {
    this.encoderRef = new WeakReference<>(encoderService);
  }

  public final synchronized void startLogging() {
    if (this.running) {
      return;
    }

    this.running = true;
    this.thread = new Thread(this);
    this.thread.start();
    YukiLog2.debug(TAG, "MediaNeloLogger is started");
  }

  public final synchronized void stopLogging() {
    if (!this.running) {
      return;
    }

    this.running = false;
    try {
      if (this.thread != null) {
        // The loop checks running only between one-second sleeps, so this join can wait up to
        // about a second.
        this.thread.join();
      }
      YukiLog2.debug(TAG, "MediaNeloLogger is released successfully");
    } catch (InterruptedException e) {
      YukiLog2.debug(TAG, "MediaNeloLogger release failed");
      e.printStackTrace();
    }

    // Forced report after the thread has finished, so it never runs alongside a periodic check.
    checkEncoder(encoderRef.get(), true);
    YukiLog2.debug(TAG, "MediaNeloLogger is stopped");
  }

  private static void checkEncoder(EncoderService encoder, boolean forceReport) {
    if (encoder == null) {
      return;
    }
    EncodeStats currentVideo = encoder.getVideoStats();
    EncodeStats currentAudio = encoder.getAudioStats();
    EncodeStats.ReportState lastChecked;

    if (encoder.reportState == null) {
      YukiLog2.debug("EncoderService", "mLastCheckResult is empty");
      lastChecked = null;
    } else {
      // Without an executor the sample count is marked -1; otherwise the encoder's current
      // workState is recorded for the report.
      if (encoder.executor == null) {
        encoder.reportState.lastSampleCount = -1;
      } else {
        encoder.reportState.lastSampleCount = encoder.workState;
      }
      lastChecked = encoder.reportState;
    }

    // Nothing is logged until both stats and a report state exist.
    if (currentVideo == null
        || currentAudio == null
        || lastChecked == null) {
      return;
    }

    EncodeStats.logStats(currentVideo, currentAudio, lastChecked, forceReport);
  }

  @Override
  public void run() {
    YukiLog2.debug(TAG, "MediaNeloLogger Thread is started");
    while (running) {
      EncoderService encoder = encoderRef.get();

      checkEncoder(encoder, false);
      // The poll interval; stopLogging takes effect only after the current sleep ends.
      DecoderUtils.sleepFor(1000);
    }

    YukiLog2.debug(TAG, "MediaNeloLogger Thread is finished");
  }
}
