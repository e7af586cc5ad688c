/*
 * Turns a share-URL request result into a tweet. On success with a non-empty URL, it formats the
 * share description from the streamer name, stream title and URL, then sends it through the player
 * manager. On failure it shows a centered unable-to-tweet toast.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.live.R
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.StreamerPlayInfoView
import com.linecorp.linecast.apiclient.p7model.enums.SnsType
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.util.ViewLayoutUtils

internal class TweetShareCallback(
    private val view: StreamerPlayInfoView,
    private val shareAction: PlayInfoResultHandler
) : (Result<Any?>) -> Unit {

    override fun invoke(value: Result<Any?>) {
        val task = value
        if (task.isSuccess) {
            // A null or empty URL on success does nothing, and no toast appears.
            val shareUrl = task.getOrNull() as String?
            if (!shareUrl.isNullOrEmpty()) {
                val shareText = shareAction.activity.getString(
                    R.string.player_share_description,
                    ViewLayoutUtils.wrapLtr(view.stream.streamer?.name),
                    view.stream.title,
                    shareUrl)
                LineCastApp.getPlayerManager().tweet(SnsType.TWITTER, shareText)
            }
        } else {
            UiUtil.showCenterToastResource(R.string.liveglobal_stream_toast_unabletotweet)
        }
    }
}
