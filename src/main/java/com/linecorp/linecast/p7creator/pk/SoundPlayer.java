/*
 * Enum singleton that holds shared sound-playback objects as public mutable fields; callers set
 * and read them directly.
 */
package com.linecorp.linecast.p7creator.pk;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public enum SoundPlayer {

    INSTANCE;

    public Context context;

    public AudioManager audioManager;
    public SoundPool soundPool;
    public HashMap<Integer, Integer> sounds;
}
