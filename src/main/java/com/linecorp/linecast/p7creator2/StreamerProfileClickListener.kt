/*
 * Singleton click handler that posts two events to the default EventBus in order:
 * ControlAction.StreamerProfile, then a "UserPopup_Click" QueryItem tagged "Streamer".
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import com.linecorp.linecast.p7creator.event.QueryItem
import org.greenrobot.eventbus.EventBus

internal object StreamerProfileClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        EventBus.getDefault().post(BroadCastingStatusFragment2.ControlAction.StreamerProfile)
        EventBus.getDefault().post(QueryItem("UserPopup_Click", "Streamer", null))
    }
}
