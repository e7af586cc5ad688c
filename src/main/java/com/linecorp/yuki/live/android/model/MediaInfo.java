/*
 * Holds the encoders' set-up as a plain mutable record whose fields are read and written one by
 * one. No setter checks a range or keeps related values in step, so changing fps leaves
 * frameDuration and keyFrameInterval as they were.
 */
package com.linecorp.yuki.live.android.model;

import androidx.annotation.Keep;

/**
 * The encoding set-up that the encoders read: video size, rate, bitrate and profile, and the audio
 * format. EncoderPreset.toMediaInfo builds it; the native side sends it as JSON with these field
 * names.
 */
@Keep
public class MediaInfo {
    private int sourceType;
    private int ctsOffset;
    /**
     * Stored as a double, unlike fps, so a fractional duration is kept; nothing here derives it
     * from fps or fps from it.
     */
    private double frameDuration;
    private int fps;
    /** Milliseconds between key frames. */
    private int keyFrameInterval;
    /**
     * The two profile flags are separate, so both or neither may be set; nothing here picks one
     * over the other.
     */
    private boolean baselineProfile;
    private boolean mainProfile;
    private boolean landscapeMode;
    private int encodingWidth;
    private int encodingHeight;
    /**
     * dpi has a getter but no setter, so it stays 0 unless something other than these methods
     * assigns it.
     */
    private int dpi;
    private int videoBitrate;
    private int audioBitrate;
    private int audioChannel;
    /**
     * A double, while the channel count and bitrates are ints; a caller that needs an int rate
     * must narrow it, as 44100.0 to 44100.
     */
    private double audioSampleRate;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getCtsOffset() {
        return ctsOffset;
    }

    public void setCtsOffset(int ctsOffset) {
        this.ctsOffset = ctsOffset;
    }

    public double getFrameDuration() {
        return frameDuration;
    }

    public void setFrameDuration(double frameDuration) {
        this.frameDuration = frameDuration;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    /**
     * The profile and landscape flags are read through is/use accessors, but the fields keep the
     * names baselineProfile, mainProfile and landscapeMode.
     */
    public boolean isUsedBaselineProfile() {
        return baselineProfile;
    }

    public void useBaselineProfile(boolean use) {
        this.baselineProfile = use;
    }

    public boolean isUsedMainProfile() {
        return mainProfile;
    }

    public void useMainProfile(boolean use) {
        this.mainProfile = use;
    }

    public boolean isUsedLandscapeMode() {
        return landscapeMode;
    }

    public void useLandscapeMode(boolean use) {
        this.landscapeMode = use;
    }

    public int getEncodingWidth() {
        return encodingWidth;
    }

    public void setEncodingWidth(int encodingWidth) {
        this.encodingWidth = encodingWidth;
    }

    public int getEncodingHeight() {
        return encodingHeight;
    }

    public void setEncodingHeight(int encodingHeight) {
        this.encodingHeight = encodingHeight;
    }

    public int getDpi() {
        return dpi;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    public void setAudioChannel(int audioChannel) {
        this.audioChannel = audioChannel;
    }

    public double getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(double audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }
}
