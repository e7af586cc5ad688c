/*
 * Holds one stream's data as a value object that can still change in one way: bookmark is a var,
 * so it can be updated after construction. Every property has a default, and @JvmOverloads gives
 * Java callers constructors that leave off trailing parameters, down to one with no arguments. The
 * @get:JvmName annotations make four Boolean properties show up to Java as isX getters rather than
 * getX.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode

/**
 * The full implementation of [P7Stream].
 */
data class P7StreamView @JvmOverloads constructor(

        override val streamId: String = "",

        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("isOnAir")
        override val onAir: Boolean = false,

        override val coverImageUrl: String? = "",

        override val autoPlayUrl: String? = null,

        override val rtmpPlayUrl: String? = null,

        override val title: String = "",

        override val viewerCount: Long = 0,

        override val heartCount: Long = 0,

        override val createdTime: Long = 0,

        override val accessPolicy: AccessPolicy = AccessPolicy.PUBLIC,

        override val channelSnapshot: ChannelSnapshotView? = null,

        override val chatCount: Long? = null,

        override val durationSec: Int? = null,

        override val categoryName: String? = null,

        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("isOngoingPledge")
        override val ongoingPledge: Boolean = false,

        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("isJoinedRankingEvent")
        override val joinedRankingEvent: Boolean = false,

        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("isBookmark")
        override var bookmark: Boolean = false,

        override val liveMode: LiveMode = LiveMode.VIDEO,

        override val ongoingPK: Boolean = false,

        override val sourceType: String? = null,

        override val talkType: String? = null,

        override val debateTopic: String? = null

) : P7Stream {

    companion object {
        /**
         * If instances are Java-serialized, this value is checked against the one stored with the
         * data, so changing it makes earlier serialized forms unreadable.
         */
        private const val serialVersionUID = 9084850468110300081L
    }
}
