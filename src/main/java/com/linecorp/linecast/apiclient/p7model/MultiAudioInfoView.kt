/*
 * Holds one multi-audio session's join type, stream id, background and seat layout, talk id and
 * slot list. It is Serializable so it can be passed around whole, and createEmpty supplies a
 * ready-made placeholder.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioBackgroundType
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioSeatType

import java.io.Serializable

data class MultiAudioInfoView(
    val joinType: JoinType?,
    val streamId: String?,
    val backgroundType: MultiAudioBackgroundType?,
    val seatType: MultiAudioSeatType?,
    val talkId: Long?,
    val slotInfos: ArrayList<SlotInfoView>?
) : Serializable {
    enum class JoinType {
        QUICK, INVITE
    }

    companion object {
        /**
         * Placeholder defaults are INVITE join, an empty stream id, BG_1 and SEAT_TYPE_1, no talk
         * id, and eight empty slots numbered 1 through 8.
         */
        fun createEmpty(): MultiAudioInfoView = MultiAudioInfoView(
            JoinType.INVITE,
            "",
            MultiAudioBackgroundType.BG_1,
            MultiAudioSeatType.SEAT_TYPE_1,
            null,
            arrayListOf(
                SlotInfoView.createEmpty(1),
                SlotInfoView.createEmpty(2),
                SlotInfoView.createEmpty(3),
                SlotInfoView.createEmpty(4),
                SlotInfoView.createEmpty(5),
                SlotInfoView.createEmpty(6),
                SlotInfoView.createEmpty(7),
                SlotInfoView.createEmpty(8)
            )
        )
    }
}
