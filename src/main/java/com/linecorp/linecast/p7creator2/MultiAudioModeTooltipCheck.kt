/*
 * A tooltip condition that holds only when the view model's current live mode is MULTI_AUDIO, so a
 * null value fails it.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.ui.common.tooltip.condition.TooltipCondition

class MultiAudioModeTooltipCheck(private val activity: BroadCastingMainActivity2) : TooltipCondition {
    override fun check(): Boolean {
        return activity.viewModel.liveMode.value == LiveMode.MULTI_AUDIO
    }
}
