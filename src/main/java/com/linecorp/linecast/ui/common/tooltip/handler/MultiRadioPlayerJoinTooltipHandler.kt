/*
 * Shows a full-screen tooltip fragment with a text and a 105 by 105 dp image over the host
 * fragment, once the anchor view is visible. createTooltip creates the FullTooltipFragment,
 * subscribes this handler to its lifecycle and adds it to the host; dismiss removes it using the
 * FullTooltipFragment simple class name. While the fragment is up, the showing flag makes
 * isShowing true. The dismissed flag keeps an explicit dismiss apart from the fragment being
 * destroyed some other way.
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

class MultiRadioPlayerJoinTooltipHandler(anchorView: View, rootView: View, private val fragment: Fragment)
    : TooltipHandler(anchorView, rootView), LifecycleObserver {

    /**
     * Raised in createTooltip and lowered by dismiss or onDismiss; isShowing returns true whenever
     * it is set.
     */
    private var showing: Boolean = false
    /**
     * Only dismiss sets this, so the ON_DESTROY from that same removal returns early rather than
     * calling onDismiss twice.
     */
    private var dismissed: Boolean = false

    init {
        conditions.add(ViewVisibleCondition(anchorView))
    }

    override fun getName(): String {
        return "MultiRadioPlayerJoin"
    }

    override fun createTooltip() {
        showing = true

        // The local tooltip fragment hides the host field of the same name, so the host is
        // addressed as this.fragment.
        val fragment = FullTooltipFragment.newInstance(
                LineCastApp.getInstance().resources.getString(R.string.liveglobal_audiopanelguide_tooltip_taptojoinasguest),
                R.drawable.player_tooltip_img_multiguestaudio_plus,
                UiUtil.dipToPixelsInt(105),
                UiUtil.dipToPixelsInt(105)
        )
        // Needed so onDestroy runs when the tooltip fragment is destroyed.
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
        // No root fragment manager for the host means the destroy is ignored.
        if (findRootFragmentManager(fragment) == null) return
        onDismiss()
    }

    companion object
}
