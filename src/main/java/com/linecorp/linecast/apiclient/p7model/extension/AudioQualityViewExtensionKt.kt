/*
 * Builds an EncoderPreset from an AudioQualityView.
 */
package com.linecorp.linecast.apiclient.p7model.extension

import com.linecorp.linecast.apiclient.p7model.AudioQualityView
import com.linecorp.yuki.live.android.model.AspectRatio
import com.linecorp.yuki.live.android.model.BroadcastResolution
import com.linecorp.yuki.live.android.model.EncoderPreset

/**
 * Every video setting is a fixed constant. Only the audio bitrate comes from the receiver, so two
 * views with the same audioBitrate give the same preset.
 */
fun AudioQualityView.convert(): EncoderPreset {
    val streamingResolution = BroadcastResolution.R360p
    val streamingAspectRatio = AspectRatio.Ratio16x9

    val videoOutputWidth = streamingResolution.value
    val videoOutputHeight = streamingAspectRatio.value

    val videoBitrate = 1000 * 1000 // 1Mbps
    val videoFps = 1
    val videoGopSec = 15
    val audioBitrate = this.audioBitrate
    val audioSampleRate = 1000

    // Arguments are passed by position, so they must follow the order that newEncoderPreset
    // expects.
    return EncoderPreset.newEncoderPreset(videoOutputWidth, videoOutputHeight,
        videoBitrate, audioBitrate, videoFps, videoGopSec, audioSampleRate)
}
