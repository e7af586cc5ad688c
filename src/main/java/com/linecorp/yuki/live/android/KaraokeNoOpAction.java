/*
 * Runnable that holds a service reference and does nothing when run.
 */
package com.linecorp.yuki.live.android;

final class KaraokeNoOpAction implements Runnable {

  KaraokeNoOpAction(YukiKaraokeService service) {
    this.service = service;
  }

  @Override
  public final void run() {
  }

  final YukiKaraokeService service;
}
