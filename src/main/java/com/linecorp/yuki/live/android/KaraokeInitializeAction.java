/*
 * Runnable that builds a service's audio pipeline. It gets an engine handle from native code and
 * registers the service with the singleton under that handle. It then creates the decoder, file
 * player, monitor recorder, SoundTouch processor and headset receiver, wiring each back to the
 * service through its weak self-reference. The service's sampleRate must be set and an activity
 * supplied before it runs.
 */
package com.linecorp.yuki.live.android;

import android.app.Activity;
import android.content.Context;

import com.linecorp.yuki.effect.android.YukiLogger;
import com.linecorp.yuki.effect.android.decoder.AudioFilePlayer;
import com.linecorp.yuki.live.android.audio.HeadsetReceiver;
import com.linecorp.yuki.live.android.audio.SoundTouch;
import com.linecorp.yuki.live.android.decoder.AudioDecoder;

final class KaraokeInitializeAction implements Runnable {
    KaraokeInitializeAction(YukiKaraokeService service, Activity activity) {
        this.service = service;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The handle comes first because the singleton key, the file player and every later native
        // call depend on it.
        service.engineHandle = service.initialize_native();
        YukiKaraokeSingletonService singleton = YukiKaraokeSingletonService.instance();
        long engineHandle = service.engineHandle;
        YukiKaraokeSingletonService.KaraokeListener karaokeListener = service.selfRef.get();
        // Locking the map keeps this put from racing with findListener and the release path; the
        // key is the decimal string of the handle, e.g. 42 becomes "42".
        synchronized (singleton.listeners) {
            singleton.listeners.put(String.valueOf(engineHandle), karaokeListener);
        }
        service.decoder = new AudioDecoder(service.sampleRate);
        service.decoder.listener = service.selfRef.get();
        service.audioPlayer = new AudioFilePlayer(activity, service.decoder, service.engineHandle);
        service.audioPlayer.setListener(service.selfRef.get());
        service.audioPlayer.karaokeMode = true;
        service.monitor = new MonitorAudioRecorder(activity);
        service.soundTouch = new SoundTouch();
        service.soundTouch.nativeInstance = SoundTouch.newInstance();
        YukiLogger.debug(SoundTouch.TAG, "SoundTouch method is called: initialize");
        // SoundTouch gets the service's sample rate and then a single channel, matching the mono
        // two-bytes-per-sample layout onPcmData assumes when it halves the byte count.
        service.soundTouch.applySampleRate(service.sampleRate);
        SoundTouch soundTouch = service.soundTouch;
        soundTouch.setChannel(soundTouch.nativeInstance, 1);
        YukiLogger.debug(SoundTouch.TAG, "SoundTouch method is called: setChannel");
        Context applicationContext = activity.getApplicationContext();
        service.audioDeviceMonitor = new HeadsetReceiver(applicationContext);
        service.audioDeviceMonitor.listener = service.selfRef.get();
        // Registration comes last, so plug events can reach onHeadsetPlugChanged only after
        // engineHandle has been set.
        service.audioDeviceMonitor.register();
    }

    final YukiKaraokeService service;
    final Activity activity;
}
