/*
 * Shows a full-screen tooltip fragment with a text and a 164 by 135 dp image over the host
 * fragment, once the anchor view is visible. createTooltip builds the FullTooltipFragment, makes
 * this handler an observer of its lifecycle and adds it to the host; dismiss removes it again. The
 * showing flag makes isShowing report true while the fragment is up. The dismissed flag lets
 * onDestroy tell an explicit dismissal apart from the fragment being destroyed some other way.
 */
package com.linecorp.linecast.ui.common.tooltip.handler

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.billing2.addFragment
import com.linecorp.linecast.billing2.findRootFragmentManager
import com.linecorp.linecast.billing2.removeFragment
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.tooltip.FullTooltipFragment
import com.linecorp.linecast.ui.common.tooltip.condition.ViewVisibleCondition
import com.linecorp.live.R

class BackgroundTooltipHandler(anchorView: View, rootView: View, private val fragment: Fragment)
    : TooltipHandler(anchorView, rootView), LifecycleObserver {

    /**
     * Set by createTooltip and cleared on both dismissal paths; isShowing checks it before asking
     * the base class.
     */
    private var showing: Boolean = false
    /**
     * Set only in dismiss, so the ON_DESTROY that follows that removal does not run onDismiss a
     * second time.
     */
    private var dismissed: Boolean = false

    init {
        conditions.add(ViewVisibleCondition(anchorView))
    }

    override fun getName(): String {
        return "MultiRadioBg"
    }

    override fun createTooltip() {
        showing = true

        // This local name shadows the host fragment field, so the host is reached as this.fragment
        // when adding.
        val fragment = FullTooltipFragment.newInstance(
                LineCastApp.getInstance().resources.getString(R.string.liveglobal_audiopanelguide_tooltip_streamwhileondifferentapp),
                R.drawable.tooltip_img_bgstream,
                UiUtil.dipToPixelsInt(164),
                UiUtil.dipToPixelsInt(135)
        )
        // Observing the tooltip's own lifecycle is what lets onDestroy notice it being torn down.
        fragment.lifecycle.addObserver(this)
        addFragment(this.fragment, fragment)
    }

    override fun dismiss() {
        showing = false
        dismissed = true
        val tooltipFragment = FullTooltipFragment::class.java.simpleName
        removeFragment(fragment, tooltipFragment)
        super.dismiss()
    }

    override fun onDismiss() {
        super.onDismiss()
        showing = false
    }

    override fun isShowing(): Boolean {
        if (showing) {
            return true
        }
        return super.isShowing()
    }

    // The tooltip fragment went away without dismiss() being called
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        if (dismissed) return
        // Skips the dismissal callback when no root fragment manager can be found for the host
        // fragment.
        if (findRootFragmentManager(fragment) == null) return
        onDismiss()
    }

    companion object
}
