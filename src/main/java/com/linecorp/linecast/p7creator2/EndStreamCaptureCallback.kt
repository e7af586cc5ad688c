/*
 * Receives the bitmap from an end-of-stream capture and sets it as the broadcasting background. It
 * then shows the broadcast result for the stored info and runs the end dialog.
 */
package com.linecorp.linecast.p7creator2

import android.graphics.Bitmap
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo
import com.linecorp.linecast.logging.Logger

internal class EndStreamCaptureCallback(
    private val activity: BroadCastingMainActivity2,
    private val info: OnAirEndedInfo
) : (Bitmap?) -> Unit {

    override fun invoke(value: Bitmap?) {
        // Logs only whether a bitmap arrived, not its contents.
        Logger.log("BroadCastingMainActivity", "showEndStreamView::captureAsync callback: bitmap:" + (value != null))
        activity.setBroadcastingBackground(value)
        activity.showBroadcastResult(info)
        activity.runShowDialogEnd()
    }
}
