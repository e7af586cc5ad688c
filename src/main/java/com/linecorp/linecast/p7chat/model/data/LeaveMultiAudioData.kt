/*
 * Serializable event for leaving a multi-audio slot. Unlike the join and kickout events, it
 * carries no user, only the slot state and send time.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.SlotPlayInfoView
import java.io.Serializable

class LeaveMultiAudioData(val slotInfo: SlotInfo?, val sentAt: Long?) : Serializable {

    class SlotInfo(val slotId: Int, val slotPlayInfo: SlotPlayInfoView?, val lock: Boolean?, val mute: Boolean?) : java.io.Serializable

    companion object {
        private const val serialVersionUID = 1464886251577532399L
    }
}
