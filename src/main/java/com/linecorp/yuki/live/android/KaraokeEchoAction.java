/*
 * Runnable that, when run, turns the native echo on or off for the service's engine handle.
 */
package com.linecorp.yuki.live.android;

final class KaraokeEchoAction implements Runnable {
  KaraokeEchoAction(YukiKaraokeService service, boolean enabled) {
    this.service = service;
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    service.setEcho_native(service.engineHandle, enabled);
  }

  final boolean enabled;

  final YukiKaraokeService service;
}
