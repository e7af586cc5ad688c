/*
 * Holds a streamer's playback details for one stream: its URLs, status, server time, ruby count,
 * retry period, pledge and ranking data, plus the streamer's channel. Only archivedPledge and
 * pkMatchId can be reassigned after construction.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus

data class StreamerPlayInfoView(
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
  val channelWithFollowing: ChannelWithFollowingView?
) : PlayInfoView {
  companion object {
    /**
     * Java serialization compares this value with stored data, so changing it makes earlier
     * serialized instances unreadable.
     */
    private const val serialVersionUID = 2133808410839720189L
  }
}
