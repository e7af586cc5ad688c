/*
 * Runnable that sets the file player's enabled flag for the service; nothing else is touched and
 * no native call is made.
 */
package com.linecorp.yuki.live.android;

final class KaraokePlayerEnableAction implements Runnable {
    @Override
    public final void run() {
        service.audioPlayer.enabled = enabled;
    }

    KaraokePlayerEnableAction(YukiKaraokeService service, boolean enabled) {
        this.service = service;
        this.enabled = enabled;
    }

    final boolean enabled;

    final YukiKaraokeService service;
}
