/*
 * Serializable event for a user removed from a multi-audio slot. It has the same shape as the join
 * event, but uses its own nested SlotInfo.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.SlotPlayInfoView
import java.io.Serializable

class KickoutMultiAudioData(
        val slotInfo: SlotInfo?,
        val user: User?,
        val sentAt: Long?
) :
        Serializable {

    /**
     * This is a distinct type from the join and leave SlotInfo, so instances can't be passed
     * between them, and its lock and mute may be null.
     */
    class SlotInfo(
            val slotId: Int,
            val slotPlayInfo: SlotPlayInfoView?,
            val lock: Boolean?,
            val mute: Boolean?
    ) :
            Serializable


    companion object {
        private const val serialVersionUID = 228580451794660045L
    }
}
