/*
 * Holds one stream entry with its streamer and implements P7Stream, so code written against that
 * interface can read it. Every field is read-only except bookmark, which can be changed in place.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode

/**
 * JvmName gives Java callers isOnAir, isBookmark and similar getters, which the compiler would
 * otherwise flag on overriding members; ongoingPK keeps its default getter. Because bookmark is a
 * constructor var, changing it changes equals and hashCode.
 */
data class StreamFollowingView(
    override val streamId: String?,
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isOnAir")
    override val onAir: Boolean,
    override val coverImageUrl: String?,
    override val autoPlayUrl: String?,
    override val rtmpPlayUrl: String?,
    override val title: String?,
    override val viewerCount: Long,
    override val heartCount: Long,
    override val createdTime: Long,
    override val accessPolicy: AccessPolicy?,
    override val channelSnapshot: ChannelSnapshotView?,
    override val chatCount: Long?,
    override val durationSec: Int?,
    override val categoryName: String?,
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isOngoingPledge")
    override val ongoingPledge: Boolean,
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isJoinedRankingEvent")
    override val joinedRankingEvent: Boolean,
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isBookmark")
    override var bookmark: Boolean,
    override val liveMode: LiveMode?,
    override val ongoingPK: Boolean,
    override val sourceType: String?,
    override val talkType: String?,
    override val debateTopic: String?,
    val streamer: StreamerFollowingView?
) : P7Stream
