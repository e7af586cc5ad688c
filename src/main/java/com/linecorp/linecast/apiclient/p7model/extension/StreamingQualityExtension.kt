/*
 * Maps a streaming quality onto an encoder preset with a 16:9 aspect ratio, translating its
 * numeric resolution to a broadcast resolution and enabling the baseline profile by name.
 */
package com.linecorp.linecast.apiclient.p7model.extension

import com.linecorp.linecast.apiclient.p7model.StreamingQuality
import com.linecorp.yuki.live.android.model.AspectRatio
import com.linecorp.yuki.live.android.model.BroadcastResolution
import com.linecorp.yuki.live.android.model.EncoderPreset
import java.util.Locale

fun StreamingQuality.convert(): EncoderPreset {
    val encoderPreset = EncoderPreset.newEncoderPreset(
            convertResolution(resolution).value,
            AspectRatio.Ratio16x9.value,
            videoBitrate,
            audioBitrate,
            3,
            framePerSecond,
            frameIntervalInMs)
    // This is a case-insensitive substring match, so both "Baseline" and "constrained-baseline"
    // enable it.
    encoderPreset.useBaselineProfile(profile.toLowerCase(Locale.ENGLISH).contains("baseline"))
    return encoderPreset
}

/**
 * Unlisted heights such as 1080 fall back to 360p.
 */
private fun convertResolution(resolution: Int) = when(resolution) {
    180 -> BroadcastResolution.R180p
    240 -> BroadcastResolution.R240p
    360 -> BroadcastResolution.R360p
    480 -> BroadcastResolution.R480p
    720 -> BroadcastResolution.R720p
    else -> BroadcastResolution.R360p
}
