/*
 * Lists the selectable voice effect names and reads a whole text asset into a String.
 */
package com.linecorp.yuki.live.android.audio;

import android.content.Context;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class for changing voice.
 */
@Keep
public class AudioVoiceEffector {

    public static final String[] EFFECTS = {
        "none",
        "devil",
        "everest",
        "ghost",
        "minions",
        "radio",
        "speech",
        "karaoke",
        "Annoying Fruit",
        "Ailen",
        "robot",
        "parrot",
        "echolight",
        "echoheavy",
    };

    public static String readTextFromAssets(Context context, String name) throws IOException {
        InputStream is = context.getAssets().open(name);
        try {
            // The buffer is sized from available() and filled by one read. The stream is closed
            // even if reading throws, and the bytes decode with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            return new String(buffer);
        } finally {
            is.close();
        }
    }
}
