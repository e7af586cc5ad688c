/*
 * Forwards every click, whatever view fired it, to the activity's runStopStreaming.
 */
package com.linecorp.linecast.p7creator2

import android.view.View

class ActionClickListener(private val activity: BroadCastingMainActivity2) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.runStopStreaming()
    }
}
