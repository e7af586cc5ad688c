/*
 * Coordinates karaoke playback between a Java file player and a native audio engine identified by
 * engineHandle. Decoded PCM arrives in onPcmData, passes through SoundTouch while tempo or pitch
 * is changed, and is pushed to the engine by playPcm. Mixed audio comes back through
 * onNativeAudioMixed and is fed to the monitor encoder and the PlaybackCallback. startSLEngine
 * builds the engine and stopSLEngine tears it down; both are gated on audioEnabled and guarded by
 * lock. Several callbacks and pause are posted to executor, so they run after work already queued
 * there.
 */
package com.linecorp.yuki.live.android;

import android.app.Activity;

import com.linecorp.yuki.effect.android.YukiLogger;
import com.linecorp.yuki.effect.android.decoder.AudioFilePlayer;
import com.linecorp.yuki.live.android.audio.AudioBuffer;
import com.linecorp.yuki.live.android.audio.HeadsetReceiver;
import com.linecorp.yuki.live.android.audio.PcmConverter;
import com.linecorp.yuki.live.android.audio.SoundTouch;
import com.linecorp.yuki.live.android.decoder.AudioDecoder;
import com.linecorp.yuki.live.android.encoder.MediaEncoder;
import com.linecorp.yuki.live.android.model.MediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

public class YukiKaraokeService implements AudioFilePlayer.PlayerListener, YukiKaraokeSingletonService.KaraokeListener,
        HeadsetReceiver.HeadsetListener, AudioDecoder.DecoderListener {
  static final String TAG = YukiKaraokeService.class.getSimpleName();
  /**
   * Last plug state seen by onHeadsetPlugChanged; it starts false, so the first unplug event never
   * pauses.
   */
  private boolean headsetPlugged;
  /**
   * defaultSampleRate and defaultBufferSize hold the same values that onBufferingError writes on
   * fallback.
   */
  private final int defaultSampleRate = 22050;
  private final int defaultBufferSize = 640;
  /**
   * Channel count and bitrate used to build the monitor encoder's MediaInfo.
   */
  private final int channelCount = 1;
  private final int audioBitrate = 64000;
  /**
   * True only between a fully successful startSLEngine and the next stopSLEngine, and written only
   * while holding lock.
   */
  private boolean engineStarted;
  /**
   * Guards engine creation, teardown and playAudio_native, so PCM is never pushed into an engine
   * that is being deleted.
   */
  private Object lock = new Object();
  Activity activity;
  int bufferSize;
  int sampleRate;
  ExecutorService executor;
  boolean audioEnabled;
  /**
   * Counts only errorCode 1 reports and appears in the onBufferingError log line.
   */
  private int bufferingErrorCount;
  /**
   * Set from initialize_native by KaraokeInitializeAction; it is passed to every native call and
   * is the singleton listener key.
   */
  int engineHandle;
  AudioDecoder decoder;
  AudioFilePlayer audioPlayer;
  SoundTouch soundTouch;
  protected HeadsetReceiver audioDeviceMonitor;
  PlaybackCallback callback;
  String fileName;
  String filePath;
  /**
   * Play time in seconds from onNativePlayTimeChanged; onBufferingError seeks back to it after
   * restarting the engine.
   */
  private int playPosition;
  /**
   * Voice monitor; startMonitoring and stopMonitoring create and release its encoder and recorder.
   */
  MonitorAudioRecorder monitor;
  /**
   * Returns false, and does nothing, when the monitor is already started. Otherwise it returns
   * true even if MonitorAudioRecorder is unsupported and no encoder was created.
   */
  public final synchronized boolean startMonitoring() {
    boolean started;
    if (!monitor.isStarted()) {
      // The format is built from the current sampleRate, which is why onBufferingError restarts
      // monitoring after changing the rate.
      MediaInfo mediaInfo = new MediaInfo();
      mediaInfo.setAudioBitrate(audioBitrate);
      mediaInfo.setAudioSampleRate(sampleRate);
      mediaInfo.setAudioChannel(channelCount);

      MonitorAudioRecorder voiceMonitor = monitor;
      if (MonitorAudioRecorder.isSupported()) {
        File file = new File(voiceMonitor.outputPath);
        // Any earlier output at outputPath is deleted so the new recording does not start from an
        // old file.
        if (file.exists()) {
          YukiLogger.debug(MonitorAudioRecorder.TAG, "Delete existing monitored audio file");
          file.delete();
        }
        // The encoder listener is the MonitorAudioRecorder itself, and it is fed from onNativeAudioMixed
        // using the current sampleRate and mono channel.
        voiceMonitor.encoder = new MediaEncoder(null, "", false, false);
        voiceMonitor.encoder.setMediaInfo(mediaInfo);
        voiceMonitor.encoder.setListener(voiceMonitor);
        voiceMonitor.encoder.start();
      }
      started = true;
      return started;
    }
    started = false;
    return started;
  }

  /**
   * Returns false when the monitor is not started. Otherwise it stops and drops the encoder,
   * releases the recorder when supported, and returns true.
   */
  public final synchronized boolean stopMonitoring() {
    boolean stopped;
    if (!monitor.isStarted()) {
      stopped = false;
      return stopped;
    }
    MonitorAudioRecorder voiceMonitor = monitor;
    if (MonitorAudioRecorder.isSupported()) {
      if (voiceMonitor.encoder != null) {
        voiceMonitor.encoder.stop();
        voiceMonitor.encoder = null;
      }
      if (voiceMonitor.recorder != null) {
        voiceMonitor.recorder.release();
        voiceMonitor.recorder = null;
      }
    }
    stopped = true;
    return stopped;
  }

  /**
   * Builds the native engine in a fixed order: engine, buffer-queue player, recorder, then
   * playback start. Each failure undoes the steps already done and leaves engineStarted false, so
   * playPcm keeps dropping PCM. A call while started only logs.
   */
  public final void startSLEngine() {
    if (audioEnabled) {
      synchronized (lock) {
        if (engineStarted) {
          YukiLogger.debug(TAG, "SLEngine is already started");
        } else {
          // The player's native decoder is handed to the engine here, so audioPlayer must exist
          // before this runs.
          createSLEngine_native(engineHandle, sampleRate, bufferSize, audioPlayer.nativeDecoder);

          if (!createSLBufferQueueAudioPlayer_native(engineHandle)) {
            YukiLogger.error(TAG, "createSLBufferQueueAudioPlayer_native failed");
            deleteSLEngine_native(engineHandle);
          } else if (!createAudioRecorder_native(engineHandle)) {
            YukiLogger.error(TAG, "createAudioRecorder_native failed");
            deleteSLBufferQueueAudioPlayer_native(engineHandle);
            deleteSLEngine_native(engineHandle);
          } else if (!startPlay_native(engineHandle)) {
            YukiLogger.error(TAG, "startPlay_native failed");
            deleteSLBufferQueueAudioPlayer_native(engineHandle);
            deleteAudioRecorder_native(engineHandle);
            deleteSLEngine_native(engineHandle);
          } else {
            engineStarted = true;
            YukiLogger.debug(TAG, String.format("SLEngine is started with sampleRate: %d, bufSize: %d", sampleRate, bufferSize));
          }
        }
      }
    }
  }

  /**
   * Runs on the calling thread. The timestamp is multiplied by 1000 into timeUs, e.g. 40 becomes
   * 40000. The encoder is fed only while the monitor is started and has an encoder, and the
   * callback receives the service's current sampleRate field.
   */
  @Override
  public void onNativeAudioMixed(byte[] pcm, int channelCount, long timestamp) {
    final MediaEncoder encoder;

    if (monitor.isStarted()) {
      encoder = monitor.encoder;
      long timeUs = timestamp * 1000;
      if (encoder != null) {
        encoder.encode(new AudioBuffer(pcm, timeUs));
      }
    }
    if (callback != null) {
      callback.onAudioData(pcm, sampleRate);
    }
  }

  /**
   * Maps player state to the engine: Pause pauses, and Playing resumes only if the engine is
   * started. Stopped calls onStop_native and returns before the executor post, so Stopped never
   * reaches onPlayerState from here; onStop reports it instead.
   */
  @Override
  public final void onStatusChanged(final AudioFilePlayer.State state, int sampleRate) {
    YukiLogger.debug(TAG, "onStatusChanged is called :  "+state.toString());
    switch (state) {
      case Pause:
        pause_native(engineHandle);
        break;
      case Playing:
        if (engineStarted) {
          resume_native(engineHandle);
        }
        break;
      case Stopped:
        onStop_native(engineHandle);
        return;
      default:
        break;
    }
    // callback is read when the posted task runs, not when the state changed.
    executor.execute(new Runnable() {
      @Override
      public final void run() {
        if (callback != null) {
          callback.onPlayerState(state);
        }
      }
    });
  }

  /**
   * Buffers hold two bytes per sample, so buf.length / 2 is the sample count, e.g. a 640-byte
   * buffer gives 320 floats.
   */
  @Override
  public final void onPcmData(byte[] buf, long timeUs) {
    // While tempo or pitch is changed, the PCM goes through SoundTouch before it is played
    if (soundTouch.hasTempoOrPitchChange()) {
      SoundTouch inputTouch = soundTouch;
      if (inputTouch.hasTempoOrPitchChange()) {
        // The float buffers are reused and are reallocated only when the incoming buffer length
        // changes.
        if (inputTouch.inputBuffer == null || inputTouch.inputBuffer.length != buf.length / 2) {
          inputTouch.inputBuffer = new float[buf.length / 2];
        }
        PcmConverter.bytesToFloats(buf, inputTouch.inputBuffer, buf.length);
        inputTouch.putSamples(inputTouch.nativeInstance, inputTouch.inputBuffer, inputTouch.inputBuffer.length);
      }
      // Drains SoundTouch: each pass writes up to buf.length / 2 processed samples back into buf
      // in place and plays them with the same timeUs, e.g. 300 samples become 600 bytes. The loop
      // ends when none are returned or hasTempoOrPitchChange turns false.
      while (true) {
        SoundTouch outputTouch = soundTouch;
        int size;
        if (!outputTouch.hasTempoOrPitchChange()) {
          size = 0;
        } else {
          if (outputTouch.outputBuffer == null || outputTouch.outputBuffer.length != buf.length / 2) {
            outputTouch.outputBuffer = new float[buf.length / 2];
          }
          int receivedSamples = outputTouch.receiveSamples(outputTouch.nativeInstance, outputTouch.outputBuffer, outputTouch.outputBuffer.length);
          PcmConverter.floatsToBytes(outputTouch.outputBuffer, buf, 0, receivedSamples);
          size = receivedSamples * 2;
        }
        // This return is the only exit from the SoundTouch branch, so the unprocessed buf is not
        // played while a change is active.
        if (size == 0) {
          return;
        }
        playPcm(buf, size, timeUs);
      }
    }
    playPcm(buf, buf.length, timeUs);
  }

  /**
   * Both seek methods synchronize on this service, the same monitor as startMonitoring and
   * stopMonitoring, and forward to the player.
   */
  public final synchronized void seekToSeconds(int seconds) {
    YukiLogger.debug(TAG, String.format("seek is set to %d seconds", seconds));
    audioPlayer.seekToSeconds(seconds);
  }

  public final synchronized int seekToProgress(int progress) {
    YukiLogger.debug(TAG, String.format("seek is set to %d progress", progress));
    int returnedValue;
    returnedValue = audioPlayer.seekToProgress(progress);
    return returnedValue;
  }

  /**
   * Posted to executor, so the pause runs after any work already queued there;
   * onHeadsetPlugChanged uses this to pause on unplug.
   */
  public final void pause() {
    YukiLogger.debug(TAG, "pause is called");
    executor.execute(new Runnable() {
      @Override
      public final void run() {
        audioPlayer.pause();
      }
    });
  }

  /**
   * Moves the native engine to millis and then flushes it, the same seek-then-flush pattern the
   * tempo and pitch actions end with.
   */
  @Override
  public final void onSeek(int millis) {
    seek_native(engineHandle, millis);
    flush_native(engineHandle);
  }

  /**
   * Tears down in the reverse of startSLEngine's creation order. playPcm shares lock, so no PCM
   * reaches the engine mid-teardown; calling this when not started only logs.
   */
  public final void stopSLEngine() {
    if (audioEnabled) {
      synchronized (lock) {
        if (!engineStarted) {
           YukiLogger.debug(TAG, "SLEngine is already stopped");
         } else {
          stopPlay_native(engineHandle);
          deleteAudioRecorder_native(engineHandle);
          deleteSLBufferQueueAudioPlayer_native(engineHandle);
          deleteSLEngine_native(engineHandle);
          engineStarted = false;
          YukiLogger.debug(TAG, "SLEngine is stopped");
        }
      }
    }
  }

  /**
   * Reports onFinished directly on the calling thread, unlike the callbacks posted to executor.
   */
  public final void onAudioRouteLost() {
    if (callback != null) {
      callback.onFinished();
    }
  }

  @Override
  public void onBluetoothHeadsetPlugChanged(final boolean plugged) {

  }

  /**
   * Runs on executor. For errorCode 1 it falls back to 22050 and 640; other codes keep the current
   * settings. If the engine was running it is rebuilt: stop, seek back to playPosition, push the
   * rate into decoder and SoundTouch, restart monitoring, then start again.
   */
  @Override
  public void onBufferingError(final int errorCode) {
    executor.execute(new Runnable() {
      @Override
      public final void run() {
                  // Fall back to the default sample rate and buffer size
                  if (errorCode == 1) {
                    ++bufferingErrorCount;
                    sampleRate = 22050;
                    bufferSize = 640;
                  }
                  // Restart the engine with the current settings
                  if (engineStarted) {
                    stopSLEngine();
                    audioPlayer.seekToSeconds(playPosition);
                    decoder.sampleRate = sampleRate;
                    soundTouch.applySampleRate(sampleRate);
                    if (monitor.isStarted()) {
                      stopMonitoring();
                      startMonitoring();
                    }
                    startSLEngine();
                  }
                  YukiLogger.debug(TAG, String.format("onBufferingError is called, bufferingErrorCount : %d", bufferingErrorCount));
              }
    });
  }

  @Override
  public void onDecoderBufferingEnabled(boolean buffering) {
    YukiLogger.debug(TAG, "onDecoderBufferingEnabled is called. enable: " + buffering);

  }

  /**
   * Pauses only on a plugged-to-unplugged transition, so the previous headsetPlugged is checked
   * before being overwritten. The engine is told the new state either way, and repeated unplug
   * events pause once.
   */
  @Override
  public void onHeadsetPlugChanged(final boolean plugged) {
     if (headsetPlugged && !plugged) {
        pause();
      }
      setHeadsetPlugged_native(engineHandle, plugged);
      headsetPlugged = plugged;
  }

  /**
   * playTime is converted from seconds to microseconds, e.g. 3 becomes 3000000; playPosition is
   * updated only while a callback is set.
   */
  @Override
  public void onNativePlayTimeChanged(final int playTime) {
    if (callback != null) {
      playPosition = playTime;
      callback.onPlayTime(playTime * 1000L * 1000);
    }
  }

  /**
   * Posted to executor; it resets the reported play time to 0 and is the only place this class
   * reports Stopped to the callback.
   */
  @Override
  public void onStop() {
    executor.execute(new Runnable() {
      @Override
      public final void run() {
        if (callback != null) {
          callback.onPlayTime(0);
          callback.onPlayerState(AudioFilePlayer.State.Stopped);
        }
      }
    });
  }

  /**
   * Drops PCM while the engine is not started; holding lock means stopSLEngine cannot delete the
   * engine between the check and the native call.
   */
  private void playPcm(byte[] pcm, int size, long timeUs) {
    synchronized (lock) {
      if (engineStarted) {
        playAudio_native(engineHandle, pcm, size, timeUs);
      }
    }
  }

  /**
   * Native engine entry points, each taking the handle from initialize_native; the private SL
   * create and delete calls are made only from startSLEngine and stopSLEngine.
   */
  final native void flush_native(int engineHandle);

  final native void release_native(int engineHandle);

  final native void setEffect_native(int engineHandle, String effectName);

  native void setMixAudio_native(int engineHandle, boolean z);

  private native void pause_native(int engineHandle);

  private native void playAudio_native(int engineHandle, byte[] bArr, int i, long j);

  private native void resume_native(int engineHandle);

  private native void seek_native(int engineHandle, long j);

  private native void stopPlay_native(int engineHandle);

  private native void createSLEngine_native(int engineHandle, int sampleRate, int bufferSize, long jniAudioDecoder);

  private native void deleteSLEngine_native(int engineHandle);

  private native boolean startPlay_native(int engineHandle);

  private native void deleteSLBufferQueueAudioPlayer_native(int engineHandle);

  private native boolean createSLBufferQueueAudioPlayer_native(int engineHandle);

  private native boolean createAudioRecorder_native(int engineHandle);

  private native void deleteAudioRecorder_native(int engineHandle);

  final native int initialize_native();

  final native void setEcho_native(int engineHandle, boolean enable);

  final native void setMicVolume_native(int engineHandle, float volume);

  final native void setSpkVolume_native(int engineHandle, float volume);

  private native void setHeadsetPlugged_native(int engineHandle, boolean plugged);

  private native void onStop_native(int engineHandle);

  /**
   * selfRef lets KaraokeInitializeAction register this service, through a weak reference, with the
   * singleton, decoder, player and headset receiver.
   */
  public YukiKaraokeService() {
    selfRef = new WeakReference<>(this);
  }


  public static void noOp() {
  }

  final WeakReference<YukiKaraokeService> selfRef;

  /**
   * onAudioData and the running onPlayTime values arrive on the calling thread from
   * onNativeAudioMixed and onNativePlayTimeChanged. onPlayerState and the final onPlayTime(0)
   * arrive through executor, and onFinished comes from onAudioRouteLost.
   */
  public interface PlaybackCallback {
    void onAudioData(byte[] pcm, int sampleRate);

    void onFinished();

    void onPlayTime(long ptsUs);

    void onPlayerState(AudioFilePlayer.State state);
  }

}
