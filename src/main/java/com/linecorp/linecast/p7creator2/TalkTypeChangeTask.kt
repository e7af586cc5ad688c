/*
 * LabeledRunnable that asks the multi-guest fragment to change the talk type. It sends a
 * MultiAudioTalkRequest built from the activity's current stream id, with its other two arguments
 * null.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkRequest
import com.linecorp.linecast.ui.common.LabeledRunnable

class TalkTypeChangeTask internal constructor(label: String, private val activity: BroadCastingMainActivity2) : LabeledRunnable(label) {
    override fun run() {
        BroadCastingMainActivity2.getMultiGuestFragment(activity).changeTalkType(MultiAudioTalkRequest(BroadCastingMainActivity2.getStreamIdString(activity),
                null, null))
    }
}
