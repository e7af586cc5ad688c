/*
 * Declares playback operations: source, headers, seeking, start, readiness, release and a single
 * listener.
 */
package com.linecorp.playback;

public interface PlaybackController {
  void addHeader(String key, String value);

  boolean isPrepared();

  void release();

  void seekTo(long millis);

  void setListener(PlaybackListener listener);

  void setSource(String url);

  void start();
}
