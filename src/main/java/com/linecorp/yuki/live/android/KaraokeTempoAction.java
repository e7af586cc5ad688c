/*
 * Runnable that applies a playback tempo. The same value goes to the file player's playbackRate,
 * the SoundTouch object's field and its native instance, after which the service's native engine
 * is flushed.
 */
package com.linecorp.yuki.live.android;

import com.linecorp.yuki.effect.android.YukiLogger;
import com.linecorp.yuki.live.android.audio.SoundTouch;

final class KaraokeTempoAction implements Runnable {

    KaraokeTempoAction(YukiKaraokeService service, float tempo) {
        this.service = service;
        this.tempo = tempo;
    }

    @Override
    public final void run() {
        service.audioPlayer.playbackRate = tempo;
        SoundTouch soundTouch = service.soundTouch;
        soundTouch.tempo = tempo;
        soundTouch.setTempo(soundTouch.nativeInstance, tempo);
        YukiLogger.debug(SoundTouch.TAG, "SoundTouch method is called: setTempo");
        service.flush_native(service.engineHandle);
    }

    final float tempo;

    final YukiKaraokeService service;
}
