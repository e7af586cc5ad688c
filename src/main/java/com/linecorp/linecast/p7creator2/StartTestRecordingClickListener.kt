/*
 * Click handler that posts PreviewAction.StartTestRecording on the default EventBus, ignoring the
 * clicked view.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import org.greenrobot.eventbus.EventBus

internal object StartTestRecordingClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        EventBus.getDefault().post(BroadCastingPreviewFragment.PreviewAction.StartTestRecording)
    }
}
