/*
 * Handles status results from the stream status manager for the played stream. When the stream is
 * on air, it stops polling if the player is already playing, and otherwise restarts the player
 * from its preparing URL. When the stream is suspended, it stops playback and polling and notifies
 * the activity. Banned, finished and return-to-home events each make the PK game manager finish
 * on-air.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.OnAirResultView
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView
import com.linecorp.linecast.apiclient.p7model.StreamerBannedView
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus
import com.linecorp.linecast.ui.p7player.StreamStatusManager
import com.linecorp.linecast.logging.Logger

class StreamStatusListener(private val activity: BroadCastingMainActivity2) : StreamStatusManager.StreamStatusListener {
    override fun onGetStatusResult(manager: StreamStatusManager, status: OnAirStatusView?, throwable: Throwable?) {
        val commonPlayerFragment = activity.commonPlayerFragment
        // The throwable is never inspected. A missing player fragment or a null status ends
        // handling before anything is logged.
        if (commonPlayerFragment == null || status == null) return
        Logger.log("BroadCastingMainActivity", "onGetStatusResult(Competitor) status:${status.status} playing:${commonPlayerFragment.isPlaying}")
        if (status.status == StreamStatus.ON_AIR) {
            if (commonPlayerFragment.isPlaying) {
                manager.stopPolling()
            } else {
                // Stopping and then preparing rebuilds playback from the preparing URL, and the
                // stream id is then set again from the activity's streamId4.
                commonPlayerFragment.run {
                    stopPlayer()
                    preparePlayer(preparingUrl)
                    setStreamId(this@StreamStatusListener.activity.streamId4)
                }
            }
        } else if (status.status == StreamStatus.SUSPEND) {
            commonPlayerFragment.stopPlayer()
            activity.stopStatusPolling()
            activity.onCompetitorSuspended()
        }
    }

    override fun onGetStatusPollingStarted(manager: StreamStatusManager) {}

    override fun onGetStatusPollingStopped(manager: StreamStatusManager) {}

    override fun onStreamNotRecovered(manager: StreamStatusManager) {
        // Restarts polling under this callback's tag unless streamId4 is null.
        manager.startPolling(activity.streamId4 ?: return, "onStreamNotRecovered")
    }

    override fun onStreamBanned(manager: StreamStatusManager, bannedInfo: StreamerBannedView) {
        activity.pkGameManager.finishOnAir()
    }

    override fun onStreamFinished(manager: StreamStatusManager, streamResult: OnAirResultView?) {
        activity.pkGameManager.finishOnAir()
    }

    override fun onReturnToHome(manager: StreamStatusManager) {
        activity.pkGameManager.finishOnAir()
    }
}
