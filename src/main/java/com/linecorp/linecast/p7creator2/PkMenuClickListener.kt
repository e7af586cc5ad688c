/*
 * Stateless click listener that posts MenuAction.PK on the default EventBus.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import org.greenrobot.eventbus.EventBus

internal object PkMenuClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        EventBus.getDefault().post(BroadCastingMenuFragment.MenuAction.PK)
    }
}
