/*
 * Singleton click handler that posts two events to the default EventBus in order:
 * ControlAction.PrivateInvitationList, then a "PrivateInvite_Click" QueryItem with both other
 * fields null.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import com.linecorp.linecast.p7creator.event.QueryItem
import org.greenrobot.eventbus.EventBus

internal object PrivateInvitationClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        EventBus.getDefault().post(BroadCastingStatusFragment2.ControlAction.PrivateInvitationList)
        EventBus.getDefault().post(QueryItem("PrivateInvite_Click", null, null))
    }
}
