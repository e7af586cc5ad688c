/*
 * A tooltip condition that passes while the activity's broadcast state is Streaming or
 * RTMPConnected. The states are compared by identity, so any other state fails.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.p7creator2.BroadCastingMainActivity2.StreamState
import com.linecorp.linecast.ui.common.tooltip.condition.TooltipCondition

class StreamingTooltipCheck(private val activity: BroadCastingMainActivity2) : TooltipCondition {
    override fun check(): Boolean {
        return activity.broadcastState === StreamState.Streaming
                || activity.broadcastState === StreamState.RTMPConnected
    }
}
