/*
 * Offers a guest-invite guide in chat unless the streamer is recording, in MULTI_AUDIO mode or
 * already showing the guest-call chat style. It hands a guide message with a click handler to
 * chatSettings and posts what that call returns as a GuestCallGuideChat payload. Show and click
 * events are reported through showMessage.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.PayloadType
import com.linecorp.linecast.p7chat.model.data.GuideExtMessageData
import com.linecorp.live.R

internal class GuestInviteGuideAction(private val activity: BroadCastingMainActivity2) : () -> Unit {
    override fun invoke() {
        val vm = activity.viewModel
        if (vm.isRecording || vm.liveMode.value == LiveMode.MULTI_AUDIO || activity.chatFragment.isShowingGuestCallStyleChat) return
        // With no chatSettings, nothing is posted or reported.
        activity.chatSettings?.let {
            it.putGuideMessage(GuideExtMessageData(
                    4,
                    R.drawable.chat_guide_guest_call,
                    activity.getString(R.string.liveglobal_chat_button_invitesomeonetolivestream),
                    { _ ->
                        activity.runStopStreaming()
                        // Menus close first; the guest call page opens only while nothing else is
                        // running.
                        if (!activity.viewModel.isRecording) {
                            // isRecording is read at click time, after runStopStreaming has run,
                            // not when the guide was built.
                            activity.runShowStatus()
                        }
                        activity.showMessage("InductionChat_Detail", "GuestInvite_Click", null)
                    }
            )).let { data ->
                activity.addPayloadToChat(Payload(PayloadType.GuestCallGuideChat, data))
                activity.showMessage("InductionChat_Detail", "GuestInvite_Show", null)
            }
        }
    }
}
