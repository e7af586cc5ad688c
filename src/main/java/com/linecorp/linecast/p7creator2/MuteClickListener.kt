/*
 * Singleton click handler that posts ControlAction.Mute to the default EventBus, whichever view
 * was clicked.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import org.greenrobot.eventbus.EventBus

internal object MuteClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        EventBus.getDefault().post(BroadCastingStatusFragment2.ControlAction.Mute)
    }
}
