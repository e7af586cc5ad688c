package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import java.io.Serializable

/**
 * Implementations are Serializable, so every property type they expose must be serializable as
 * well.
 */
interface P7Stream : Serializable {
    val streamId: String?
    val title: String?
    val channelSnapshot: ChannelSnapshotView?
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isOnAir")
    val onAir: Boolean
    val createdTime: Long
    val heartCount: Long
    val viewerCount: Long
    /**
     * May be null or empty; playUrl then falls back to autoPlayUrl.
     */
    val rtmpPlayUrl: String?
    val autoPlayUrl: String?

    // Prefers the RTMP URL, falling back to the auto-play URL when it is missing or empty
    val playUrl: String?
        get() = if (rtmpPlayUrl.isNullOrEmpty()) autoPlayUrl else rtmpPlayUrl

    val debateTopic: String?
    val coverImageUrl: String?
    /**
     * The only mutable member, so a bookmark toggle can be applied locally without rebuilding the
     * stream.
     */
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isBookmark")
    var bookmark: Boolean
    val chatCount: Long?

    val talkType: String?
    val categoryName: String?
    val durationSec: Int?
    val ongoingPK: Boolean
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isOngoingPledge")
    val ongoingPledge: Boolean
    val sourceType: String?
    val liveMode: LiveMode?
    val accessPolicy: AccessPolicy?
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isJoinedRankingEvent")
    val joinedRankingEvent: Boolean
}
