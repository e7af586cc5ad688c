/*
 * Serializable event for a user joining a multi-audio slot. It carries the slot's id, play info,
 * lock and mute flags, the user and the send time.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.SlotPlayInfoView
import java.io.Serializable

class JoinMultiAudioData(
        val slotInfo: SlotInfo?,
        val user: User?,
        val sentAt: Long?
) : Serializable {

    /**
     * Here lock and mute are non-null, unlike the nullable flags in the kickout and leave SlotInfo
     * types.
     */
    class SlotInfo(
            val slotId: Int,
            val slotPlayInfo: SlotPlayInfoView?,
            val lock: Boolean,
            val mute: Boolean
    ) : java.io.Serializable


    companion object {
        private const val serialVersionUID = -4753469511988400557L
    }
}
