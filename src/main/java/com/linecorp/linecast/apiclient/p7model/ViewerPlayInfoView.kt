/*
 * Holds one stream's play data for a viewer as immutable properties, apart from the reassignable
 * archivedPledge, pkMatchId and bookmarks. The PlayInfoView fields are overridden from that
 * interface, and the rest are viewer-specific.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus

/**
 * Generated equals, hashCode and copy use every constructor property, including the var ones, so
 * reassigning bookmarks changes equality. The JvmName annotation makes Java callers see
 * isBlockedByViewer().
 */
data class ViewerPlayInfoView(
        override val stream: StreamFollowingView?,
        override val status: StreamStatus?,
        override val playUrl: String?,
        override val rtmpPlayUrl: String?,
        override val chatRoomUrl: String?,
        override val chatArchivedPath: String?,
        override val downloadBasePath: String?,
        override val timeInfo: ServerTime?,
        override val rubyCount: Long,
        override val retryPeriodSec: Long,
        override val waterMarkUrl: String?,
        override val pledge: PledgeInfoView?,
        override var archivedPledge: PledgeInfoView?,
        override val rankingEvent: RankingEventTinyInfoView?,
        override var pkMatchId: String?,
        @get:JvmName("isBlockedByViewer")
        val blockedByViewer: Boolean,
        val channelWithFollowing: ChannelWithFollowingView?,
        val viewers: List<UserRankingView>?,
        val viewerSentHeartCount: Int,
        val watchLogTransmissionIntervalSecs: List<Long>?,
        var bookmarks: ArrayList<BookmarkView>?,
        val guestStreamViewMode: GuestCallModeType?,
        val guestStreamCount: Int
) : PlayInfoView {

    companion object {
        /**
         * A const in the companion object becomes a static field of this class, which is where
         * Java serialization looks for it. Changing the value makes earlier serialized forms
         * unreadable.
         */
        private const val serialVersionUID = 531735272971334822L
    }

}
