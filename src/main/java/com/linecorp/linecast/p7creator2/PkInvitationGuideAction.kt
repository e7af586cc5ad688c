/*
 * Posts a PK guide to chat only when the streamer has no PK invitation, and skips this while
 * recording, private or in MULTI_AUDIO mode. When the awaited reply succeeds without a
 * pkInvitationId, it hands a guide message with a click handler to chatSettings. It posts what
 * that call returns as a PkGuideChat payload and reports show and click events through
 * showMessage.
 */
package com.linecorp.linecast.p7creator2

import androidx.lifecycle.viewModelScope
import com.linecorp.linecast.apiclient.p7model.PKInvitationView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.PayloadType
import com.linecorp.linecast.p7chat.model.data.GuideExtMessageData
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.live.R
import kotlinx.coroutines.launch

internal class PkInvitationGuideAction(private val activity: BroadCastingMainActivity2) : () -> Unit {
    override fun invoke() {
        val vm = activity.viewModel
        if (vm.isRecording || vm.effectiveAccessPolicy.value == AccessPolicy.PRIVATE || vm.liveMode.value == LiveMode.MULTI_AUDIO) {
            return
        }
        // The Result<ResultContainer<PKInvitationView>> arrives through CallbackOnlyCoroutine in
        // viewModelScope, so the work is cancelled when the view model is cleared.
        vm.viewModelScope.launch(block = CallbackOnlyCoroutine({ result: Result<ResultContainer<PKInvitationView>> ->
            if (FragmentUtils.isAlive(activity) && result.isSuccess) {
                val pkInvItem = result.getOrNull()?.result
                val pkInvId = pkInvItem?.pkInvitationId
                // A null container, null result or null id all count as having no invitation. An
                // existing invitation suppresses the guide.
                if (pkInvId == null) {
                    activity.chatSettings?.let {
                        it.putGuideMessage(
                                GuideExtMessageData(
                                        5,
                                        R.drawable.chat_guide_pk,
                                        activity.getString(R.string.liveglobal_chat_button_challengesomeonetoapkmatch),
                                        { _ ->
                                            activity.runStopStreaming()
                                            // Menus close first; the PK page opens only while
                                            // nothing else is running.
                                            if (!activity.viewModel.isRecording) {
                                                // isRecording is checked when the guide is tapped,
                                                // after runStopStreaming has run.
                                                activity.runRefreshState()
                                            }
                                            activity.showMessage("InductionChat_Detail", "GoPK_Click", null)
                                        }
                                )
                        ).let { data ->
                            activity.addPayloadToChat(Payload(PayloadType.PkGuideChat, data))
                            activity.showMessage("InductionChat_Detail", "GoPK_Show", null)
                        }
                    }
                }
            }
        }))
    }
}
