/*
 * Receives playback callbacks for start, pause, stop, finish, completion and messages, plus
 * warnings and errors of several severities.
 */
package com.linecorp.playback;

public interface PlaybackListener {
  void onComplete();
  void onError(Exception error);
  void onFinish();
  void onMessage(String message);
  void onPause();
  void onRecoverableError(Exception error);
  void onStart();
  void onStop();
  void onThrowable(Throwable throwable);
  void onWarning(Exception warning);
}
