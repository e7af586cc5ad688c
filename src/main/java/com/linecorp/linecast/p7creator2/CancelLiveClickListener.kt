/*
 * On click, records the live cancel with showMessage in multi-audio mode, or as a tracked
 * Recorder_Onair event otherwise, then refreshes the bottom area.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode

class CancelLiveClickListener(private val activity: BroadCastingMainActivity2) : View.OnClickListener {
    override fun onClick(v: View?) {
        // liveMode must hold a value, because a null throws NullPointerException here.
        val isMultiAudio = activity.viewModel.liveMode.getValue()!! == LiveMode.MULTI_AUDIO
        if (isMultiAudio)
            activity.showMessage("CancelLive_Click", null, null)
        else
            BroadCastingMainActivity2.trackEvent("Recorder_Onair", "CancelLive_Click")
        activity.runRefreshBottom()
    }
}
