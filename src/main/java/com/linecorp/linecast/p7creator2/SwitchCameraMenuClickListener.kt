/*
 * Stateless click listener that posts MenuAction.SwitchCamera on the default EventBus when tapped.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import org.greenrobot.eventbus.EventBus

internal object SwitchCameraMenuClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        EventBus.getDefault().post(BroadCastingMenuFragment.MenuAction.SwitchCamera)
    }
}
