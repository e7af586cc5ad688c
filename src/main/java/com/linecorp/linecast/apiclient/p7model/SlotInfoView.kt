/*
 * Models one multi-audio slot as a pending invitation, current play info, or neither, along with
 * lock and mute flags. Derived getters read through whichever part is present: rubyCount falls
 * back to 0 and the other getters fall back to null. Companion factories build this state from
 * join data, invitation data, a bare user, or nothing at all.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.SlotPlayInfoView.SlotInvitationStatus
import com.linecorp.linecast.p7chat.model.data.JoinMultiAudioData
import com.linecorp.linecast.p7chat.model.data.SendMultiAudioInvitationData

import java.io.Serializable

data class SlotInfoView(
        val slotId: Int,
        val multiAudioInvitation: MultiAudioInvitationView?,
        val slotPlayInfo: SlotPlayInfoView?,
        val lock: Boolean,
        val mute: Boolean) : Serializable {

    val multiAudioId get() = slotPlayInfo?.multiAudioId

    // The invited user takes precedence over the user currently playing in the slot
    val userView: UserView? get() = (multiAudioInvitation?.user ?: slotPlayInfo?.user) as UserView?

    val rubyCount get() = slotPlayInfo?.rubyCount ?: 0

    /**
     * Null when there is no play info or when the play info has no RTMP URL.
     */
    val rtmpPlayUrl get() = slotPlayInfo?.rtmpPlayUrl

    /**
     * True only when neither the invitation nor the play info carries a user, so a slot with play
     * info but no user still counts as empty.
     */
    fun isEmpty() = userView == null

    /**
     * False whenever play info is absent, including for invitation-only slots.
     */
    fun isOnAir() = slotPlayInfo?.status == SlotInvitationStatus.ON_AIR

    companion object {
        @JvmStatic
        fun create(slotId: Int, userTinyView: UserTinyView?, status: SlotInvitationStatus = SlotInvitationStatus.REGISTERED): SlotInfoView {
            // Produces an unlocked, unmuted slot with no invitation, and the status defaults to
            // REGISTERED.
            return SlotInfoView(slotId, null, SlotPlayInfoView("", userTinyView, null, status, 0), false, false)
        }

        @JvmStatic
        fun create(joinData: JoinMultiAudioData): SlotInfoView {
            // Throws if joinData.slotInfo is null. Any invitation on the joined slot is dropped.
            return SlotInfoView(joinData.slotInfo!!.slotId, null,
                    joinData.slotInfo.slotPlayInfo, joinData.slotInfo.lock, joinData.slotInfo.mute)
        }

        @JvmStatic
        fun create(invitationData: SendMultiAudioInvitationData): SlotInfoView {
            // Keeps only the invitation, so isOnAir is false and rubyCount is 0.
            return SlotInfoView(invitationData.slotInfo.slotId,
                    invitationData.slotInfo.multiAudioInvitation, null, false, false)
        }

        fun create(slotId: Int, multiAudioInvitationView: MultiAudioInvitationView?): SlotInfoView {
            return SlotInfoView(slotId, multiAudioInvitationView, null, false, false)
        }

        @JvmStatic
        fun createEmpty(slotId: Int): SlotInfoView {
            // isEmpty() returns true and rubyCount is 0.
            return SlotInfoView(slotId, null, null, false, false)
        }
    }
}
