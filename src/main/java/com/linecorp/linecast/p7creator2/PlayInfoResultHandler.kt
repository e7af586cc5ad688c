/*
 * Applies streamer play info once it loads. It feeds the chat fragment and chat manager, starts
 * the chat session, and refreshes the guest call, PK game, indicator, live mode and server-time
 * state. On failure it falls back to the view model's stored streaming URL info, if there is any.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.StreamerPlayInfoView
import com.linecorp.linecast.util.FragmentUtils

class PlayInfoResultHandler internal constructor(
    val activity: BroadCastingMainActivity2,
    private val streamId: String
) : (Result<*>) -> Unit {

    override fun invoke(result: Result<*>) {
        if (!FragmentUtils.isActivityValid(activity)) {
            return
        }
        if (result.isSuccess) {
            // A success that carries null play info returns without applying anything.
            val view = result.getOrNull() as StreamerPlayInfoView? ?: return
            BroadCastingMainActivity2.getChatFragment(activity).setPlayInfoView(view)
            // The chat manager, when present, takes downloadBasePath as its stream id.
            BroadCastingMainActivity2.getChatManagerField(activity)?.setStreamId(view.downloadBasePath)
            BroadCastingMainActivity2.initChatSession(activity)
            BroadCastingMainActivity2.updateGuestCall(activity, "updatePlayInfo")
            BroadCastingMainActivity2.onPkGameStateChanged(activity, view.pkMatchId)
            BroadCastingMainActivity2.updatePnrIndicator(activity)
            BroadCastingMainActivity2.applyLiveMode(
                activity,
                BroadCastingMainActivity2.getViewModel(activity).liveMode.value
            )
            BroadCastingMainActivity2.applyServerTime(activity, view.timeInfo, BroadCastingMainActivity2.getViewModel(activity).serverTimeOffset)
            // The share request runs only while multi-guest is not active, and this handler is
            // passed along inside TweetShareCallback.
            if (!BroadCastingMainActivity2.isMultiGuestActiveFlag(activity)) {
                BroadCastingMainActivity2.getViewModel(activity).shareToTwitterIfNeed(streamId, TweetShareCallback(view, this))
            }
        } else {
            val streamingUrlInfo = BroadCastingMainActivity2.getViewModel(activity).streamingUrlInfo
            if (streamingUrlInfo != null) {
                BroadCastingMainActivity2.applyStreamingUrl(activity, streamingUrlInfo)
            }
        }
    }
}
