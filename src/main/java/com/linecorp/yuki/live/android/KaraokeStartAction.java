/*
 * Runnable that starts the service's file player; the player must already exist from
 * initialization.
 */
package com.linecorp.yuki.live.android;

final class KaraokeStartAction implements Runnable {
    KaraokeStartAction(YukiKaraokeService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.audioPlayer.start();
    }

    final YukiKaraokeService service;
}
