/*
 * Stateless click listener that posts MenuAction.Comment on the default EventBus.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import org.greenrobot.eventbus.EventBus

internal object CommentMenuClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        EventBus.getDefault().post(BroadCastingMenuFragment.MenuAction.Comment)
    }
}
