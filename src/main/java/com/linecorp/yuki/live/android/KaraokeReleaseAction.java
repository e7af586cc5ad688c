/*
 * Runnable that tears down what KaraokeInitializeAction built. It stops the file player and
 * deletes the native SoundTouch instance. When audio is enabled it also stops and releases the
 * native engine. It removes a singleton listener entry only when that entry is this service's
 * listener, and it unregisters the headset receiver last.
 */
package com.linecorp.yuki.live.android;

import com.linecorp.yuki.effect.android.YukiLogger;
import com.linecorp.yuki.effect.android.decoder.AudioFilePlayer;
import com.linecorp.yuki.live.android.audio.SoundTouch;

final class KaraokeReleaseAction implements Runnable {
    KaraokeReleaseAction(YukiKaraokeService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Clearing the listener first means a state change that stop() may report does not reach
        // this service's onStatusChanged.
        service.audioPlayer.setListener((AudioFilePlayer.PlayerListener) null);
        service.audioPlayer.stop();
        SoundTouch soundTouch = service.soundTouch;
        SoundTouch.deleteInstance(soundTouch.nativeInstance);
        YukiLogger.debug(SoundTouch.TAG, "SoundTouch method is called: release");
        // Engine teardown and release_native are skipped entirely when audioEnabled is false.
        if (service.audioEnabled) {
            service.stopSLEngine();
            service.release_native(service.engineHandle);
        }
        YukiKaraokeSingletonService singleton = YukiKaraokeSingletonService.instance();
        YukiKaraokeSingletonService.KaraokeListener livePlayer = service.selfRef.get();
        synchronized (singleton.listeners) {
            YukiKaraokeSingletonService.KaraokeListener founded = singleton.findListener(0L);
            if (founded == livePlayer) {
                YukiLogger.debug(YukiKaraokeSingletonService.TAG, "[YukiLiveListener] karaoke listener is removed: 0");
                singleton.listeners.remove("0");
            } else {
                YukiLogger.debug(YukiKaraokeSingletonService.TAG, "[YukiLiveListener] karaoke listener removing is skipped: 0");
            }
        }
        service.audioDeviceMonitor.unregister();
    }

    final YukiKaraokeService service;
}
