/*
 * A tooltip condition that passes only while the multi-guest fragment reports the quick join type,
 * evaluated again on each check.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.MultiAudioInfoView
import com.linecorp.linecast.ui.common.tooltip.condition.TooltipCondition

class QuickJoinTooltipCheck(private val activity: BroadCastingMainActivity2) : TooltipCondition {
    override fun check(): Boolean {
        return activity.multiGuestFragment.getJoinType() == MultiAudioInfoView.JoinType.QUICK
    }
}
