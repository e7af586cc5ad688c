/*
 * Runnable that hands a file path to the service's audio player as its new source, passed exactly
 * as given.
 */
package com.linecorp.yuki.live.android;

final class KaraokeSourceAction implements Runnable {
    KaraokeSourceAction(YukiKaraokeService service, String path) {
        this.service = service;
        this.path = path;
    }

    @Override
    public final void run() {
        service.audioPlayer.setSource(path);
    }

    final String path;

    final YukiKaraokeService service;
}
