/*
 * Interface for serializable play data: implementers supply nullable URLs and paths, a required
 * status, non-null rubyCount and retryPeriodSec, and optional linked views. Only archivedPledge
 * and pkMatchId are declared as var, so implementers must let callers reassign them.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus
import java.io.Serializable

interface PlayInfoView : Serializable {

    val playUrl: String?

    val rtmpPlayUrl: String?

    val downloadBasePath: String?

    val waterMarkUrl: String?

    val status: StreamStatus

    val rubyCount: Long

    val retryPeriodSec: Long

    val stream: StreamFollowingView?

    val chatRoomUrl: String?

    val chatArchivedPath: String?

    val timeInfo: ServerTime?

    val pledge: PledgeInfoView?

    var archivedPledge: PledgeInfoView?

    var pkMatchId: String?

    val rankingEvent: RankingEventTinyInfoView?

    companion object {
        private const val serialVersionUID: Long = -3416561640045098141L
    }
}
