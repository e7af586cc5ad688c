/*
 * Result callback for an empty-slot request. On success it marks the slot empty in the fragment by
 * its id; on failure it maps the exception to a message resource and shows that as a toast.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.SlotInfoView
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.UiUtil

/**
 * Empty Slot을 설정한다.
 */
internal class EmptySlotHandler(private val slot: SlotInfoView, private val fragment: MultiGuestFragment) : (Result<Any>) -> Unit {
    override fun invoke(result: Result<Any>) {
        if (result.isSuccess) {
            fragment.setEmptySlot(slot.slotId)
        }
        else {
            val exception = result.exceptionOrNull()

            if (exception != null) {
                val message = ErrorMapper.messageForError(exception)
                UiUtil.showToastResource(message)
            }
        }
    }
}
