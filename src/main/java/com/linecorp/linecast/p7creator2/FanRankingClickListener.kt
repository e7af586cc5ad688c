/*
 * Singleton click handler that posts ControlAction.FanRanking to the default EventBus for any
 * clicked view.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import org.greenrobot.eventbus.EventBus

internal object FanRankingClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        EventBus.getDefault().post(BroadCastingStatusFragment2.ControlAction.FanRanking)
    }
}
