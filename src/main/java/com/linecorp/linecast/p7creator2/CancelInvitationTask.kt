/*
 * Labeled runnable that, when run, cancels one multi-audio invitation through the activity's
 * multi-guest fragment and shows a message once the fragment calls back.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdListRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationView
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.p7player.multiguest.MultiGuestSlotView

class CancelInvitationTask(
        private val view: MultiAudioInvitationView,
        label: String,
        private val activity: BroadCastingMainActivity2,
        private val slot: MultiGuestSlotView.ViewEvent
        ) : LabeledRunnable(label) {
    override fun run() {
        // The request takes a list of ids, so the single invitation id is wrapped in a one-element
        // list.
        val multiAudioInvitationIdListRequest = MultiAudioInvitationIdListRequest(arrayListOf(this.view.multiAudioInvitationId))
        // slotInfo must be set by the time run executes; a null throws NullPointerException before
        // cancelInvitation is called.
        activity.multiGuestFragment.cancelInvitation(multiAudioInvitationIdListRequest, slot.slotInfo!!.slotId) {
            activity.showMessage("InviteCancel_Click", null,null)
        }
    }
}
