/*
 * Holds one audio bitrate as an immutable, Java-serializable value object.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class AudioQualityView(
    val audioBitrate: Int
) : Serializable
