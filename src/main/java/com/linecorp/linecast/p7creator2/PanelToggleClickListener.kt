/*
 * Toggles a SlidingUpPanelLayout between collapsed and expanded on each click. A panel in any
 * other state, such as hidden, anchored or dragging, is left unchanged.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import com.sothree.slidinguppanel.SlidingUpPanelLayout

class PanelToggleClickListener (private val layout : SlidingUpPanelLayout)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        if (layout.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
        } else if (layout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)
        }
    }
}
