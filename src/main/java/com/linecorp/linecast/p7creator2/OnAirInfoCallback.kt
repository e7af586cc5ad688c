/*
 * Poll listener for on-air info. On each successful poll it shows any pending streamer level-up
 * toast and copies the streamer level into the current play info. It then publishes the view to
 * the view model's onAirInfo. A poll error only shows a toast, and only when the network is
 * unavailable.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.live.R
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.RelayPoller
import com.linecorp.linecast.level.LevelUpManager
import com.linecorp.linecast.p7creator.pk.BroadcastNetworkChecker
import com.linecorp.linecast.ui.common.UiUtil

class OnAirInfoCallback(
    private val activity: BroadCastingMainActivity2
) : RelayPoller.PollListener<OnAirInfoView> {

    override fun onSuccess(value: ResultContainer<OnAirInfoView>) {
        // An empty result returns before any toast or state change.
        value.result ?: return
        val onAirInfoView = value.result ?: return
        LevelUpManager.toastPendingStreamerLevelUp(activity)

        activity.viewModel
            .currentPlayInfo()?.stream?.streamer
            ?.streamerLevel = onAirInfoView.streamerLevel
        activity.viewModel.onAirInfo.setValue(onAirInfoView)
    }

    override fun onError(error: Throwable) {
        if (!BroadcastNetworkChecker.isNetworkAvailable(activity)) {
            UiUtil.showToastResource(R.string.recording_error_network_unstable)
        }
    }
}
