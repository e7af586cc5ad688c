/*
 * Stateless click listener that posts MenuAction.GuestCall on the default EventBus when tapped.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import org.greenrobot.eventbus.EventBus

internal object GuestCallMenuClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        EventBus.getDefault().post(BroadCastingMenuFragment.MenuAction.GuestCall)
    }
}
