package com.linecorp.yuki.live.android;

import com.linecorp.yuki.effect.android.YukiLogger;
import com.linecorp.yuki.live.android.audio.SoundTouch;

final class YukiKaraokeServiceClosure17 implements Runnable {
    YukiKaraokeServiceClosure17(YukiKaraokeService service, float semitones) {
        this.service = service;
        this.semitones = semitones;
    }

    @Override
    public final void run() {
        // The cached pitchSemiTones is kept in step with the native instance. The native flush
        // then drops audio that was queued at the old pitch.
        SoundTouch soundTouch = service.soundTouch;
        float f = semitones;
        soundTouch.pitchSemiTones = f;
        soundTouch.setPitchSemiTones(soundTouch.nativeInstance, f);
        YukiLogger.debug(SoundTouch.TAG, "SoundTouch method is called: setPitchSemiTones");
        service.flush_native(service.engineHandle);
    }

    final float semitones;
    final YukiKaraokeService service;
}
