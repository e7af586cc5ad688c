/*
 * Runnable that stops the service's file player when run; it makes no native engine call itself.
 */
package com.linecorp.yuki.live.android;

final class KaraokeStopAction implements Runnable {
  KaraokeStopAction(YukiKaraokeService service) {
    this.service = service;
  }

  @Override
  public final void run() {
    service.audioPlayer.stop();
  }

  final YukiKaraokeService service;
}
