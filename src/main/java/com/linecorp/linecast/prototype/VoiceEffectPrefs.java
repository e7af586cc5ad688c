/*
 * Keeps a one-time "shown" flag for the voice effect prefix in a private preferences file of the
 * app; it reads false until marked.
 */
package com.linecorp.linecast.prototype;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.linecast.LineCastApp;

public final class VoiceEffectPrefs {
    public static final String PREFERENCE_NAME = "TOOLTIP_HISTORY_PREFERENCE_NAME";
    public static final String KEY_VOICE_EFFECT_PERFIX_SHOWN = "key.VoiceEffectPrefix.VOICESHOWN";

    public static boolean isVoiceEffectPrefixShown() {
        SharedPreferences prefs = LineCastApp.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_VOICE_EFFECT_PERFIX_SHOWN, false);
    }

    /**
     * apply() updates the in-memory value at once and writes to disk in the background.
     */
    public static void markVoiceEffectPrefixShown() {
        LineCastApp.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_VOICE_EFFECT_PERFIX_SHOWN, true).apply();
    }
}
