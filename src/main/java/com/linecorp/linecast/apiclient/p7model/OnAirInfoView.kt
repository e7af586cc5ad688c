/*
 * Carries a live broadcast's state (counts, viewer ranking, poll, pledge, event, slot and talk
 * details) as one Java-serializable value.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType
import java.io.Serializable

/**
 * Only pkMatchId is var, so it can be reassigned after construction; as a constructor property it
 * feeds equals, hashCode and copy. slotTinyInfos is typed as a mutable ArrayList, unlike viewers.
 */
data class OnAirInfoView(val streamId: String?,
                         val streamerLevel: Int,
                         val heartCount: Long,
                         val rubyCount: Long,
                         val viewerCount: Long,
                         val viewers: List<UserRankingView>?,
                         val guestStreamCount: Int,
                         val retryPeriodSec: Int,
                         val streamerType: StreamerType?,
                         val pollId: Long,
                         val pollCreatedTime: Long,
                         val pledgeAmount: Int?,
                         val pledgeStatus: PledgeStatus?,
                         val eventStat: RankingEventStatView?,
                         var pkMatchId: String?,
                         val slotTinyInfos: ArrayList<SlotInfoTinyView>?,
                         val talkStat: MultiAudioTalkStatView?) : Serializable {

    companion object {
        /**
         * Must stay fixed for serialized instances to remain readable.
         */
        private const val serialVersionUID = -3617567431719380775L
    }
}
