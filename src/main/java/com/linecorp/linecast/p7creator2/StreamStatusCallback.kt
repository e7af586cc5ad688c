/*
 * Checks the stream status before recording. A FINISHED status shows an informational dialog whose
 * action is a StreamFinishedRunnable holding this callback. Any other status starts recording with
 * the stored streaming URL info. A failed request also starts recording, so only a confirmed
 * FINISHED status blocks it.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.live.R
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.util.FragmentUtils

internal class StreamStatusCallback(
    val activity: BroadCastingMainActivity2,
    private val info: StreamingUrlInfo
) : (Result<Any?>) -> Unit {

    override fun invoke(value: Result<Any?>) {
        if (!FragmentUtils.isValidLifecycle(activity)) {
            Logger.log("BroadCastingMainActivity", "getStreamStatus isValidLifecycle == false")
            return
        }
        val task = value

        if (task.isSuccess) {
            // A null container, result or status is not FINISHED, so recording starts.
            val status = (task.getOrNull() as ResultContainer<OnAirStatusView>?)?.result?.status

            if (status == StreamStatus.FINISHED) {
                UiUtil.showInformWithAction(
                    activity,
                    activity.getString(R.string.recording_error_suspend_morethan5min),
                    StreamFinishedRunnable(this)
                )
            } else {
                activity.startRecording(info)
            }
        } else {
            activity.startRecording(info)
        }
    }
}
