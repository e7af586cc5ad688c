/*
 * Defines the fixed broadcast encoding tiers. Each tier pairs a resolution with a video bitrate,
 * an audio bitrate and a frame rate, and createPreset turns a tier into an encoder preset. Gson
 * maps the JSON strings named in SerializedName onto the constants.
 */
package com.linecorp.linecast.p7creator.common;

import com.google.gson.annotations.SerializedName;
import com.linecorp.yuki.live.android.model.AspectRatio;
import com.linecorp.yuki.live.android.model.BroadcastResolution;
import com.linecorp.yuki.live.android.model.EncoderPreset;

public enum StreamQuality {
    @SerializedName("HIGH") HIGH(BroadcastResolution.R720p, 2000000, 128000, 30),
    @SerializedName("MIDDLE") MIDDLE(BroadcastResolution.R360p, 950000, 64000, 30),
    @SerializedName("LOW") LOW(BroadcastResolution.R180p, 200000, 64000, 15),
    @SerializedName("RADIO") RADIO(BroadcastResolution.R360p, 200000, 128000, 15),
    @SerializedName("COLLABO") COLLABO(BroadcastResolution.R240p, 300000, 64000, 15)
    ;
    private final BroadcastResolution resolution;
    private final int videoBitrate;
    private final int audioBitrate;
    private final int frameRate;
    private final int keyframeInterval;
    private final int bframeCount;

    StreamQuality(BroadcastResolution resolution, int videoBitrate, int audioBitrate, int frameRate) {
        this.resolution = resolution;
        this.videoBitrate = videoBitrate;
        this.audioBitrate = audioBitrate;
        this.frameRate = frameRate;
        // Keyframe interval and B-frame count are the same for every tier; only the four
        // constructor arguments differ between constants.
        this.keyframeInterval = 10000;
        this.bframeCount = 3;
    }

    public final EncoderPreset createPreset() {
        // The aspect ratio is fixed at 16:9 for every tier, whatever its resolution.
        EncoderPreset preset = EncoderPreset.newEncoderPreset(this.resolution.getValue(), AspectRatio.Ratio16x9.getValue(), this.videoBitrate, this.audioBitrate, this.bframeCount, this.frameRate, this.keyframeInterval);
        // The baseline profile flag is set on every preset this method returns.
        preset.useBaselineProfile(true);
        return preset;
    }
}
