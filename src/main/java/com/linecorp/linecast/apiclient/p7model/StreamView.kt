/*
 * Data class holding one stream's details, overriding the P7Stream properties and adding a
 * streamer summary. The JvmName annotations make Java callers see boolean getters such as
 * isOnAir() and isBookmark().
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode

/**
 * Only bookmark is a var, so changing it in place also changes equals and hashCode. streamer is
 * the one property that does not come from P7Stream.
 */
data class StreamView(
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

    val streamer: StreamerTinyView?
) : P7Stream {

    /**
     * A private const in the companion becomes a static field on StreamView, which fixes its
     * serialization version id.
     */
    companion object {
        private const val serialVersionUID = -4384307869264836510L
    }
}
