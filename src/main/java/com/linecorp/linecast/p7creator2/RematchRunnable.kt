/*
 * Sends a PK rematch request for the given match: it disables the rematch button, launches the
 * call in the view model's scope, and on completion either re-enables the button and shows the
 * mapped error, or reports that the request was sent.
 */
package com.linecorp.linecast.p7creator2

import androidx.lifecycle.viewModelScope
import com.linecorp.live.R
import com.linecorp.linecast.apiclient.p7model.PKInfoView
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.player.pk.PkOverlayLayer
import com.linecorp.linecast.util.FragmentUtils
import kotlinx.coroutines.launch

class RematchRunnable(private val activity: BroadCastingMainActivity2, private val pkInfo: PKInfoView) :
    Runnable {
    override fun run() {
        // The button stays disabled while the call runs, so repeated taps cannot send duplicate
        // requests.
        activity.findViewById<PkOverlayLayer>(com.linecorp.linecast.R.id.pkOverlayLayer).setEnableRematchButton(false)

        // Captured before launching, so the success toast depends on whether a PK was in progress
        // when the rematch was requested, not when the reply arrives.
        val isNotStarted = activity.pkState.currentPkInfo == null
        activity.viewModel.run {
            viewModelScope.launch(
                block = PkMatchIdCallLambda(
                    pkInfo.pkMatchId, fun(it: kotlin.Result<Any?>) {
                        activity.run {
                            // The callback can arrive after the activity is gone, so all UI work
                            // is guarded by isAlive.
                            if(FragmentUtils.isAlive(this)) {
                                when {
                                    it.isFailure -> {
                                        activity.findViewById<PkOverlayLayer>(com.linecorp.linecast.R.id.pkOverlayLayer)
                                            .setEnableRematchButton(true)
                                        val error: Throwable? = it.exceptionOrNull()
                                        UiUtil.showToastResource(ErrorMapper.messageForError(error))
                                    }
                                    // On success the toast appears only if no PK was in progress
                                    // at request time. Otherwise nothing is shown, and the button
                                    // stays disabled.
                                    it.isSuccess -> if (isNotStarted) activity.showToast(activity.getString(R.string.liveglobal_yourbattles_toast_battlerequestsent))
                                }
                            }
                        }
                    }
                )
            )
        }
    }
}
