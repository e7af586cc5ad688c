/*
 * Turns ViewPager page selection into preview mode events on the default EventBus, while the
 * scroll callbacks do nothing.
 */
package com.linecorp.linecast.p7creator2

import androidx.viewpager.widget.ViewPager
import com.linecorp.linecast.logging.Logger
import org.greenrobot.eventbus.EventBus

class ModePageChangeListener internal constructor() : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        Logger.w(BroadCastingPreviewFragment.TAG, "onPageSelected:$position")
        // Page 0 posts VideoMode, 1 posts AudioMode and 2 posts MultiGuestMode. Any other position
        // is only logged, so the page order must match this mapping.
        when (position) {
            0 -> {
                EventBus.getDefault().post(BroadCastingPreviewFragment.PreviewAction.VideoMode)
            }
            1 -> {
                EventBus.getDefault().post(BroadCastingPreviewFragment.PreviewAction.AudioMode)
            }
            2 -> {
                EventBus.getDefault().post(BroadCastingPreviewFragment.PreviewAction.MultiGuestMode)
            }
        }
    }
}
