/*
 * Reacts to player lifecycle callbacks by driving the activity's loading indicators and its stream
 * status manager. Buffering shows loading and schedules a not-recovered check, and playing stops
 * polling and the time updater and cancels that check. Completion and IO errors start status
 * polling. On playing, it also sends the PK match-ready request once, guarded by the activity's
 * pkReadyRef flag. Most other callbacks are empty.
 */
package com.linecorp.linecast.p7creator2

import androidx.lifecycle.viewModelScope
import com.linecorp.linecast.apiclient.p7model.PKInfoView
import com.linecorp.linecast.apiclient.p7model.PKMatchReadyRequest
import com.linecorp.linecast.player.CommonPlayerFragment
import com.linecorp.linecast.logging.Logger
import com.linecorp.videoplayer.VideoPlayer
import kotlinx.coroutines.launch

class PlayerEventListener(val activity: BroadCastingMainActivity2) : CommonPlayerFragment.PlayerControllerEventListener {

    override fun onBuffering(playerController: CommonPlayerFragment, player: VideoPlayer) {
        activity.showRecordLoading()
        activity.hideCompetitorLoading()
        // The scheduled check is cancelled by onPlaying, onPaused and onError below.
        activity.streamStatusManager.scheduleNotRecoveredCheck()
    }

    override fun onPlaying(playerController: CommonPlayerFragment, player: VideoPlayer) {
        activity.stopStatusPolling()
        activity.stopTimeUpdater()
        activity.streamStatusManager.cancelNotRecoveredCheck()

        // A missing PK info or match id becomes an empty id. The request below still needs the
        // status to be READY, which requires the info to be present.
        val pkMatchId = activity.pkGameManager.pkInfoView?.pkMatchId ?: ""
        // pkReadyRef is set before the launch, so repeated onPlaying calls send at most one
        // request, even if that request fails. Nothing in this listener clears the flag.
        if (activity.pkGameManager.pkInfoView?.status == PKInfoView.MatchStatus.READY && !activity.pkReadyRef.element) {
            activity.pkReadyRef.element = true
            val viewModel = activity.viewModel
            // The item version is a fixed literal sent with every ready request.
            val request = PKMatchReadyRequest(
                pkGameItemVersion = "1.0.0",
                pkMatchId = pkMatchId
            )
            val callback = PkMatchReadyCallback(this@PlayerEventListener)
            // The call runs on the view model scope. Its result reaches PkMatchReadyCallback,
            // which finishes on-air on failure.
            viewModel.viewModelScope.launch(block = PKMatchReadyCall(request, callback))
        }

        // Logs on every playing event, and the flag it shows already includes any change made
        // above.
        Logger.log(
            "BroadCastingMainActivity",
            "onPlaying() PkInfoView=${activity.pkGameManager.pkInfoView}, already ready=${activity.pkReadyRef.element}"
        )
    }

    override fun onPrepared(playerController: CommonPlayerFragment, player: VideoPlayer) {
    }

    override fun onShouldStartPlayback(
        playerController: CommonPlayerFragment,
        bufferedDurationMs: Long,
        rebuffering: Boolean,
        startPlayback: Boolean
    ) {
    }

    override fun onPlayerReady(playerController: CommonPlayerFragment, player: VideoPlayer) {
    }

    override fun onPaused(playerController: CommonPlayerFragment, player: VideoPlayer) {
        activity.streamStatusManager.cancelNotRecoveredCheck()
    }

    override fun onShouldContinueLoading(
        playerController: CommonPlayerFragment,
        bufferedDurationMs: Long,
        bufferTimeState: String,
        targetBufferSizeReached: Boolean,
        isBuffering: Boolean
    ) {
    }

    override fun onCompletion(playerController: CommonPlayerFragment, player: VideoPlayer) {
        // If streamId4 is null, the elvis return skips polling entirely. Otherwise polling starts,
        // tagged with this callback's name.
        activity.streamStatusManager.startPolling(activity.streamId4 ?: return, "onCompletion")
    }

    override fun onVideoSizeChanged(
        playerController: CommonPlayerFragment,
        width: Int,
        height: Int,
        pixelWidthHeightRatio: Float
    ) {
    }

    override fun onFpsChanged(playerFragment: CommonPlayerFragment, oldFps: Int, newFps: Int) {
    }

    override fun onTracksSelected(
        playerController: CommonPlayerFragment,
        targetBufferSize: Long,
        minBufferMs: Long,
        maxBufferMs: Long,
        bufferForPlaybackMs: Long,
        bufferForPlaybackAfterRebufferMs: Long
    ) {
    }

    override fun onError(playerController: CommonPlayerFragment, player: VideoPlayer, errorMessage: String) {
        activity.streamStatusManager.cancelNotRecoveredCheck()
    }

    override fun onIOError(playerController: CommonPlayerFragment, player: VideoPlayer, errorMessage: String) {
        activity.hideCompetitorLoading()
        // Competitor loading is hidden even when streamId4 is null and polling is skipped.
        activity.streamStatusManager.startPolling(activity.streamId4 ?: return, "onIOError")
    }

    override fun onUpdatePosition(playerController: CommonPlayerFragment, playingTime: Long, currentPosition: Long, duration: Long) {
    }
}
