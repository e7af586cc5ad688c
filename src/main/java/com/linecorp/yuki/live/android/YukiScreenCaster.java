/*
 * Screen broadcaster on top of YukiLiveCore that feeds a MediaProjection into an EncoderService
 * and starts the audio engine. The projection in place when initialize runs is the one handed to
 * the encoder; setting a new one afterwards does not reach the encoder already built. pause has no
 * effect before initialize.
 */
package com.linecorp.yuki.live.android;

import android.app.Activity;
import android.media.projection.MediaProjection;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.linecorp.yuki.base.android.DebugLog;
import com.linecorp.yuki.live.android.audio.AudioEngine;
import com.linecorp.yuki.live.android.encoder.EncoderService;
import com.linecorp.yuki.live.android.model.LiveParam;

public class YukiScreenCaster extends YukiLiveCore implements EncoderService.ErrorListener {

    private final static String TAG = YukiScreenCaster.class.getSimpleName();

    @Keep
    public YukiScreenCaster(@NonNull MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    @Keep
    public void setMediaProejection(@NonNull MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    @Keep
    @Override
    public void pause() {
        // Does nothing before initialization; afterwards it only sets the inherited paused flag.
        if(isInitialized() == false) {
            return;
        }
        DebugLog.logDebug(TAG, "pause()");
        paused = true;
    }

    @Keep
    @Override
    public void initialize(Activity activity, LiveParam param) {
        // A second call returns at once, so the encoder, session and audio engine are created only
        // once.
        if(isInitialized()) {
            // already initialized.
            return;
        }

        super.initialize(activity, param);

        encoder = new EncoderService(mediaProjection, broadcaster);
        // Encoder errors are reported back to this object through the ErrorListener it implements.
        encoder.listener = this;
        session = new MediaNeloLogger(encoder);
        AudioEngine.getInstance().initialize(activity.getApplicationContext(), this);
    }

}
