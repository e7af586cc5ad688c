/*
 * Runnable that passes a microphone volume to the native engine for the service's handle; the
 * value is not checked or clamped here.
 */
package com.linecorp.yuki.live.android;

final class KaraokeMicVolumeAction implements Runnable {
    KaraokeMicVolumeAction(YukiKaraokeService service, float volume) {
        this.service = service;
        this.volume = volume;
    }

    @Override
    public final void run() {
        service.setMicVolume_native(service.engineHandle, volume);
    }

    final float volume;

    final YukiKaraokeService service;
}
