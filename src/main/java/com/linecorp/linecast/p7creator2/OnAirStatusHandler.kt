/*
 * Decides from an on-air status lookup whether to keep streaming with the given URL info or to end
 * the stream. Only a successful result whose status is FINISHED sets the banned view and stops the
 * stream. A success with no status, and any failure, fall through to applying the streaming URL.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.OnAirStatusView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus
import com.linecorp.linecast.util.FragmentUtils

class OnAirStatusHandler internal constructor(
    private val activity: BroadCastingMainActivity2,
    private val info: StreamingUrlInfo
) : (Result<*>) -> Unit {

    override fun invoke(result: Result<*>) {
        // Returns silently when the activity is no longer valid, so neither the stop path nor the
        // URL path runs.
        if (!FragmentUtils.isActivityValid(activity)) {
            return
        }
        if (result.isSuccess) {
            val resultContainer = result.getOrNull() as ResultContainer<OnAirStatusView>?
            val status: OnAirStatusView? = resultContainer?.result
            if (status != null) {
                if (status.status == StreamStatus.FINISHED) {
                    BroadCastingMainActivity2.setBannedView(activity, status.bannedInfo)
                    BroadCastingMainActivity2.stopStream(activity, false)
                } else {
                    BroadCastingMainActivity2.applyStreamingUrl(activity, info)
                }
            } else {
                BroadCastingMainActivity2.applyStreamingUrl(activity, info)
            }
        } else {
            BroadCastingMainActivity2.applyStreamingUrl(activity, info)
        }
    }
}
