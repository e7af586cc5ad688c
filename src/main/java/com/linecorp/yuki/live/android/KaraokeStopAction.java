package com.linecorp.yuki.live.android;

final class YukiKaraokeServiceClosure5 implements Runnable {
  YukiKaraokeServiceClosure5(YukiKaraokeService service) {
    this.service = service;
  }

  @Override
  public final void run() {
    // This stops playback only. The engine and the listeners stay in place.
    service.audioPlayer.stop();
  }

  final YukiKaraokeService service;
}
