/*
 * Singleton click handler that posts ControlAction.UnMute to the default EventBus, whichever view
 * was clicked.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import org.greenrobot.eventbus.EventBus

internal object UnMuteClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        EventBus.getDefault().post(BroadCastingStatusFragment2.ControlAction.UnMute)
    }
}
