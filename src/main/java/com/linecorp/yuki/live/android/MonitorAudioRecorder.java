/*
 * Records monitor audio to an m4a file in the app cache by acting as a listener on a MediaEncoder.
 * The first output-format callback creates the M4aRecorder and its audio track, encoded frames are
 * then passed to it, and stopRecording stops the encoder and releases the recorder. Frames that
 * arrive before the format callback are logged and dropped.
 */
package com.linecorp.yuki.live.android;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.linecorp.yuki.effect.android.YukiLog2;
import com.linecorp.yuki.live.android.encoder.MediaEncoder;
import com.linecorp.yuki.live.android.model.MediaInfo;

public class MonitorAudioRecorder implements MediaEncoder.Listener {
  public static final String TAG = "d";

  private Context context;

  private final int channelCount = 2;

  public MediaEncoder encoder;

  M4aRecorder recorder;

  private MediaFormat audioFormat;

  public long timestamp;

  public MediaInfo mediaInfo;

  public String outputPath;

  public MonitorAudioRecorder(Context context) {
    this.context = context;
    // Fixed name, so each recording replaces the previous file.
    this.outputPath = context.getCacheDir() + "/karaoke_monitor.m4a";
  }

  public static boolean isSupported() {
    // API level 18 is where MediaMuxer, which M4aRecorder uses, became available.
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
  }

  /**
   * Returns false only on unsupported API levels; otherwise it stops and clears whatever encoder
   * and recorder exist and returns true, even when neither was set.
   */
  public final boolean stopRecording() {
    if (!MonitorAudioRecorder.isSupported()) {
      return false;
    }

    if (encoder != null) {
      encoder.stop();
      encoder = null;
    }

    if (recorder != null) {
      recorder.release();
      recorder = null;
    }

    return true;
  }

  @Override
  public void onEncoderOutputFormatChanged(boolean isRecording, boolean isVideo, MediaFormat mediaFormat) {
    audioFormat = mediaFormat;
    // Only the first format builds the recorder; later format changes update audioFormat but never
    // reach the running recorder.
    if (recorder == null) {
      recorder = new M4aRecorder();
      recorder.initialize(outputPath);
      recorder.setAudioTrack(audioFormat);
    }
  }

  @Override
  public void onErrorCreateCodec(final boolean isRecording,
                                 final String errorContent) {

  }

  @Override
  public void onFrameEncoded(boolean isRecording, boolean isVideo, byte[] data, MediaCodec.BufferInfo bufferInfo) {
    if (recorder == null) {
      YukiLog2.error(TAG, "M4ARecorder is empty");
      return;
    }

    // isVideo is passed through, and M4aRecorder writes only non-video samples.
    recorder.writeSampleData(isVideo, java.nio.ByteBuffer.wrap(data), bufferInfo);
  }

  @Override
  public void onVideoQueueConsumed() {
  }

  /**
   * Monitoring runs while an encoder exists, from its start until it is stopped.
   */
  public final boolean isStarted() {
    return encoder != null;
  }
}
