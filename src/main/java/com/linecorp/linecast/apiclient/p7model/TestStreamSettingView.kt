/*
 * Serializable holder of an optional streaming quality and RTMP URL string; its serial version is
 * set explicitly.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class TestStreamSettingView(
    val quality: StreamingQuality?,
    val rtmpUrl: String?
) : Serializable {

    companion object {

        private const val serialVersionUID = 1221655451454717606L
    }
}
