/*
 * Serializable channel record implementing IChannelView, where every reference field is nullable
 * so absent values stay null.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

/**
 * followerCount is the only var, so changing it after construction also changes equals and
 * hashCode, which the data class derives from all of these properties.
 */
data class ChannelView(override val channelId: String?,
                       override val name: String?,
                       override val description: String?,
                       override val profileImageUrl: String?,
                       override val bigBannerImageUrl: String?,
                       override val smallBannerImageUrl: String?,
                       override val enableToApply: Boolean,
                       override var followerCount: Long,
                       override val applyUrl: String?,
                       override val onAirProgramProp: OnAirProgramPropView?)
    : IChannelView, Serializable {
    companion object {
        private val serialVersionUID = 2717674092489132447L
    }
}
