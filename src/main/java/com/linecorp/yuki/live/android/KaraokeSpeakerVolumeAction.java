/*
 * Runnable that passes a speaker volume to the native engine for the service's handle; the value
 * is not checked or clamped here.
 */
package com.linecorp.yuki.live.android;

final class KaraokeSpeakerVolumeAction implements Runnable {
    KaraokeSpeakerVolumeAction(YukiKaraokeService service, float volume) {
        this.service = service;
        this.volume = volume;
    }

    @Override
    public final void run() {
        service.setSpkVolume_native(service.engineHandle, volume);
    }

    final float volume;

    final YukiKaraokeService service;
}
