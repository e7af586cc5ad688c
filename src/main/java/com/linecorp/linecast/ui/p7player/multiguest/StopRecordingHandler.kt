/*
 * Only a successful result stops the slot's guest recording through the fragment; a failed result
 * is ignored without any message.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.SlotInfoView

/**
 * 녹화를 중지한다.
 */
internal class StopRecordingHandler(private val slot: SlotInfoView, private val fragment: MultiGuestFragment) : (Result<Any>) -> Unit {
    override fun invoke(result: Result<Any>) {
        if (result.isSuccess) {
            fragment.stopGuestRecording(slot.slotId)
        }
    }
}
