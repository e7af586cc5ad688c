package com.linecorp.yuki.live.android.collabo;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.audio.AudioBufferQueue;
import com.linecorp.yuki.live.android.decoder.DecoderUtils;

import java.nio.ByteBuffer;

@Keep
public class SpeakerController implements Runnable {

  private AudioTrack mAudioTrack;
  private int mMinBufferSize;
  private static final String TAG = "SpeakerController";
  private static final int maxSpkQueueSize = 10;

  private AudioBufferQueue mAudioStream;
  private ByteBuffer directBufferCache;
  private Thread mThread;

  private volatile boolean mIsRun;
  private int mBytePerFrame = 2;

  @Keep
  SpeakerController() {
    DebugLog.logDebug(TAG, "SpeakerController constructor is called");
  }

  @Keep
  private ByteBuffer allocateDirectBuffer(int capacity) {
    directBufferCache = ByteBuffer.allocateDirect(capacity);
    return directBufferCache;
  }

  @Keep
  private void playAudio(int writeSize) {

    AudioBufferQueue stream = mAudioStream;
    if (!mIsRun || stream == null) {
      return;
    }

    // Write the speaker audio stream to the audio stream queue.
    stream.write(directBufferCache.array(), directBufferCache.arrayOffset(), writeSize);
  }

  @Keep
  private void start(final int sampleRate, final int channelCount,
      final int bufferSize, final boolean voiceCommunication) {

    int dstChannelConfig = channelCount == 1
        ? AudioFormat.CHANNEL_OUT_MONO
        : AudioFormat.CHANNEL_OUT_STEREO;

    // mBytePerFrame, 2, is passed where AudioTrack expects an encoding and matches
    // AudioFormat.ENCODING_PCM_16BIT.
    mMinBufferSize = AudioTrack.getMinBufferSize(
        sampleRate, dstChannelConfig, mBytePerFrame);

    // A negative result is an error code; one retry is made after half a second.
    if (mMinBufferSize < 0) {
      DecoderUtils.sleepFor(500L);

      int retryMinBufferSize = AudioTrack.getMinBufferSize(
          sampleRate, dstChannelConfig, mBytePerFrame);

      DebugLog.logDebug(TAG,
          "retry getMinBufferSize from negative result " + mMinBufferSize);

      // When the retry fails too, the caller's buffer size stands in for the minimum.
      mMinBufferSize = retryMinBufferSize < 0 ? bufferSize : retryMinBufferSize;
    }

    // Each queued chunk must hold both a whole incoming write and a whole speaker read of
    // mMinBufferSize.
    mAudioStream = new AudioBufferQueue(Math.max(bufferSize, mMinBufferSize));

    // Receive a STREAM_VOICE_CALL type stream when voice communication mode.
    // Others receive a STREAM_MUSIC type.
    int dstStreamType = voiceCommunication
        ? AudioManager.STREAM_VOICE_CALL
        : AudioManager.STREAM_MUSIC;

    mAudioTrack = new AudioTrack(dstStreamType, sampleRate, dstChannelConfig,
        mBytePerFrame, mMinBufferSize, AudioTrack.MODE_STREAM);

    // Start to play the speaker stream.
    mAudioTrack.play();

    // Create and start the speaker thread.
    mIsRun = true;
    mThread = new Thread(this);
    mThread.start();

    DebugLog.logDebug(TAG, String.format("SpeakerController is started "
        + "with sampleRate: %d, channelCount: %d, voiceCommu: %s", sampleRate,
        channelCount, voiceCommunication));
  }

  @Keep
  private void stop() {
    if (!mIsRun) {
      return;
    }
    mIsRun = false;

    try {
      if (mThread != null) {
        mThread.join();
      }
    } catch (InterruptedException e) {
      DebugLog.logDebug(TAG, "fail to release thread");
      e.printStackTrace();
    }

    if (mAudioTrack != null) {
      mAudioTrack.stop();
      mAudioTrack.release();
      mAudioTrack = null;
    }

    if (mAudioStream != null) {
      mAudioStream.clear();
      mAudioStream = null;
    }

    DebugLog.logDebug(TAG, "SpeakerController is stopped successfully");
  }

  @Override
  public void run() {
    DebugLog.logDebug(TAG, TAG + " thread is started");

    while (mIsRun) {
      if (mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
        try {
          // Polls every 10 ms while the track is not playing.
          Thread.sleep(100L / maxSpkQueueSize);
        } catch (Exception e) {
        }
        continue;
      }

      // Clear the speaker audio stream queue when the current size is
      // 10 times large than the minimum buffer size.
      int streamSize = mAudioStream.getAvailable();
      // Drops queued audio once it exceeds ten minimum buffers, keeping latency bounded at the
      // cost of a gap. Dropped chunks are not recycled to the pool.
      if (streamSize > mMinBufferSize * maxSpkQueueSize) {
        mAudioStream.chunks.clear();
      }

      // Skip writing if there are not enough samples queued for the speaker.
      AudioBufferQueue.Chunk chunk = mAudioStream.read(mMinBufferSize);
      if (chunk == null) {
        continue;
      }

      try {
        mAudioTrack.write(chunk.data, chunk.readPos, chunk.writePos);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // Recycles the chunk even if the write fails, so its buffer goes back to the pool.
        chunk.recycle();
      }
    }

    DebugLog.logDebug(TAG, TAG + " thread is finished");
  }
}
