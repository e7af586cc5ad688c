/*
 * Runnable that applies a pitch shift in semitones. It records the value on the SoundTouch object,
 * sets it on the native SoundTouch instance, and then flushes the service's native engine.
 */
package com.linecorp.yuki.live.android;

import com.linecorp.yuki.effect.android.YukiLogger;
import com.linecorp.yuki.live.android.audio.SoundTouch;

final class KaraokePitchAction implements Runnable {
    KaraokePitchAction(YukiKaraokeService service, float semitones) {
        this.service = service;
        this.semitones = semitones;
    }

    @Override
    public final void run() {
        SoundTouch soundTouch = service.soundTouch;
        soundTouch.pitchSemiTones = semitones;
        soundTouch.setPitchSemiTones(soundTouch.nativeInstance, semitones);
        YukiLogger.debug(SoundTouch.TAG, "SoundTouch method is called: setPitchSemiTones");
        service.flush_native(service.engineHandle);
    }

    final float semitones;
    final YukiKaraokeService service;
}
