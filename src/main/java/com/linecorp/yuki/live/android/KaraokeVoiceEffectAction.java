/*
 * Runnable that loads a voice effect by name and passes it to the native engine. The first name in
 * AudioVoiceEffector.EFFECTS maps to the string "none", and any other name is read as text from
 * the app's assets.
 */
package com.linecorp.yuki.live.android;

import com.linecorp.yuki.live.android.audio.AudioVoiceEffector;

final class KaraokeVoiceEffectAction implements Runnable {

    KaraokeVoiceEffectAction(YukiKaraokeService service, String effectName) {
        this.service = service;
        this.effectName = effectName;
    }

    @Override
    public final void run() {
        String effectJsonString;
        // effectName must be non-null, since equals is called on it.
        if (effectName.equals(AudioVoiceEffector.EFFECTS[0])) {
            effectJsonString = "none";
        } else {
            try {
                effectJsonString = AudioVoiceEffector.readTextFromAssets(service.activity.getApplicationContext(), effectName);
            } catch (Exception e) {
                // A read failure is printed and null is then passed to setEffect_native.
                e.printStackTrace();
                effectJsonString = null;
            }
        }
        service.setEffect_native(service.engineHandle, effectJsonString);
    }

    final String effectName;

    final YukiKaraokeService service;
}
