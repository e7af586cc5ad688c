/*
 * Carries the broadcast settings as a mutable bean: each field is a plain slot behind its
 * accessors, and isAudioOnly is the one value derived rather than stored, read through the main
 * encoder preset. Setters store the given objects themselves with no checks, so later changes to a
 * stored preset or option object show through here.
 */
package com.linecorp.yuki.live.android.model;

import androidx.annotation.Keep;

import com.linecorp.yuki.camera.effect.android.model.EffectConfig;
import com.linecorp.yuki.camera.effect.android.model.EffectOptions;

/**
 * Broadcast set-up: the encoder presets of the main and the guest-call stream, the camera and
 * effect options, the channels to receive, adaptive bitrate, and the audio-only and radio modes.
 * A null channel param means no guest call.
 */
@Keep
public class LiveParam {
    private EncoderPreset encoderPreset;
    private EncoderPreset collaboEncoderPreset;
    private EffectOptions cameraParam;
    private EffectConfig effectParam;
    private ChannelParam channelParam;
    private boolean adaptiveBitrateEnabled;
    /**
     * This class has getters but no setters for minBitrate and collaboMinBitrate, so they stay 0
     * unless something other than these methods assigns them.
     */
    private int minBitrate;
    private int collaboMinBitrate;
    private boolean radioMode;
    /**
     * Likewise disableOpensles and channelMirrorEnabled can only be read here, and they stay false
     * unless something other than these methods assigns them.
     */
    private boolean disableOpensles;
    private boolean channelMirrorEnabled;

    @Keep
    public LiveParam() {
    }

    public EncoderPreset getEncoderPreset() {
        return encoderPreset;
    }

    public void setEncoderPreset(EncoderPreset encoderPreset) {
        this.encoderPreset = encoderPreset;
    }

    public EncoderPreset getCollaboEncoderPreset() {
        return collaboEncoderPreset;
    }

    public void setCollaboEncoderPreset(EncoderPreset collaboEncoderPreset) {
        this.collaboEncoderPreset = collaboEncoderPreset;
    }

    public EffectOptions getCameraParam() {
        return cameraParam;
    }

    public void setCameraParam(EffectOptions cameraParam) {
        this.cameraParam = cameraParam;
    }

    public EffectConfig getEffectParam() {
        return effectParam;
    }

    public void setEffectParam(EffectConfig effectParam) {
        this.effectParam = effectParam;
    }

    public ChannelParam getChannelParam() {
        return channelParam;
    }

    public void setChannelParam(ChannelParam channelParam) {
        this.channelParam = channelParam;
    }

    public boolean isAdaptiveBitrateEnabled() {
        return adaptiveBitrateEnabled;
    }

    public void setAdaptiveBitrateEnabled(boolean adaptiveBitrateEnabled) {
        this.adaptiveBitrateEnabled = adaptiveBitrateEnabled;
    }

    public int getMinBitrate() {
        return minBitrate;
    }

    public int getCollaboMinBitrate() {
        return collaboMinBitrate;
    }

    /**
     * Derived, not stored: false when no main preset is set, otherwise whatever that preset
     * reports; radioMode plays no part.
     */
    public boolean isAudioOnly() {
        return encoderPreset != null && encoderPreset.isAudioOnly();
    }

    public boolean isRadioMode() {
        return radioMode;
    }

    public void setRadioMode(boolean radioMode) {
        this.radioMode = radioMode;
    }

    public boolean isDisableOpensles() {
        return disableOpensles;
    }

    public boolean isChannelMirrorEnabled() {
        return channelMirrorEnabled;
    }
}
