/*
 * Describes a multi audio slot mode change by the slot, its play info, optional lock and mute
 * flags, the user and an optional send time.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.SlotPlayInfoView
import java.io.Serializable

class ChangeMultiAudioSlotModeData(
        val slotInfo: SlotInfo,
        val user: User,
        val sentAt: Long?
) : Serializable {
    companion object {
        private val serialVersionUID = 1504489696534301354L
    }

    /**
     * lock and mute are nullable, so null stays distinct from false for either flag.
     */
    class SlotInfo(
            val slotId: Int,
            val slotPlayInfo: SlotPlayInfoView,
            val lock: Boolean?,
            val mute: Boolean?
    ) : Serializable
}
