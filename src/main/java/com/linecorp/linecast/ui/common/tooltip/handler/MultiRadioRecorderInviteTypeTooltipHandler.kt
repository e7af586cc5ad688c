/*
 * Shows a plain text popup tooltip with narrow side margins at the anchor view, once the anchor is
 * visible. createTooltip closes any earlier popup and stores the new one in the base-class popup
 * field. It then registers this handler as the popup's dismiss listener and shows it inside the
 * parent view.
 */
package com.linecorp.linecast.ui.common.tooltip.handler

import android.view.View
import android.view.ViewGroup
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ui.common.tooltip.TooltipManager
import com.linecorp.linecast.ui.common.tooltip.TooltipPopup
import com.linecorp.linecast.ui.common.tooltip.condition.ViewVisibleCondition
import com.linecorp.live.R

class MultiRadioRecorderInviteTypeTooltipHandler(anchorView: View, rootView: View) : TooltipHandler(anchorView, rootView) {
    init {
        conditions.add(ViewVisibleCondition(anchorView))
    }

    override fun getName(): String {
        return "MultiRadioRecorderInviteType"
    }

    override fun createTooltip() {
        // Closing the previous popup first keeps a repeated call from leaving an untracked popup
        // on screen.
        popup?.dismiss()
        val popup = TooltipPopup()
        this.popup = popup
        popup.setDismissListener(this)
        popup.setText(LineCastApp.getInstance().resources.getString(R.string.liveglobal_audiopanelguide_tooltip_changeguesttypesetting))
        popup.useNarrowRightMargin()
        popup.useNarrowLeftMargin()
        // The cast throws if the parent view is not a ViewGroup.
        popup.show(parent as ViewGroup, anchor, TooltipManager.TooltipType.OTHER, false)
    }

    companion object
}
