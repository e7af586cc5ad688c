/*
 * Receives callbacks from native code for the whole process. The single instance registers itself
 * with JNIObjectPool on creation. Each callback carries an engine handle, which is used to look up
 * the Listener registered for that handle, and callbacks for unknown handles are ignored. The map
 * is concurrent, so registration and native callbacks may run on different threads.
 */
package com.linecorp.yuki.live.android.audio;

import androidx.annotation.Keep;

import com.linecorp.yuki.effect.android.JNIObjectPool;

import java.util.concurrent.ConcurrentHashMap;

public class SingletonNativeAudioEngine {
  private static final String TAG = "SingletonNativeAudioEngine";
  private static final SingletonNativeAudioEngine INSTANCE = new SingletonNativeAudioEngine();

  @Keep
  interface Listener {
    void onAudioRecorded(int dataLength);
    void onMusicStatusChanged(int musicStatus);
    void onPlayTimeChanged(int playTimeSec);
    void onRecordError();
  }

  @Keep
  private SingletonNativeAudioEngine() {
    JNIObjectPool.set("com/linecorp/yuki/live/android/audio/SingletonNativeAudioEngine", this);
  }

  private ConcurrentHashMap<java.lang.Long, Listener> listeners = new ConcurrentHashMap<java.lang.Long, Listener>();

  @Keep
  public static SingletonNativeAudioEngine instance() {
    return INSTANCE;
  }

  @Keep
  public void onAudioRecorded(long handle, int dataLength) {
    // The long handle is boxed and matched by value.
    Listener listener = listeners.get(handle);
    if (listener != null) {
      listener.onAudioRecorded(dataLength);
    }
  }

  @Keep
  public void onMusicStatusChanged(long handle, int voiceState) {
    Listener listener = listeners.get(handle);
    if (listener != null) {
      listener.onMusicStatusChanged(voiceState);
    }
  }

  @Keep
  public void onPlayTimeChanged(long handle, int playTimeSec) {
    Listener listener = listeners.get(handle);
    if (listener != null) {
      listener.onPlayTimeChanged(playTimeSec);
    }
  }

  @Keep
  public void onRecordError(long handle) {
    Listener listener = listeners.get(handle);
    if (listener != null) {
      listener.onRecordError();
    }
  }

  @Keep
  public void registerListener(long handle, Listener listener) {
    // A second registration for the same handle replaces the first.
    listeners.put(handle, listener);
  }

  @Keep
  public void unregisterListener(long handle, Listener listener) {
    // Removal is by handle only; the listener argument is not compared.
    listeners.remove(handle);
  }
}
