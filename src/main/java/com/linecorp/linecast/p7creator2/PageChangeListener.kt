/*
 * Listens to pager changes and, on each page selection, resets the activity's last event time when
 * one is set. Scroll callbacks do nothing.
 */
package com.linecorp.linecast.p7creator2

import androidx.viewpager.widget.ViewPager

class PageChangeListener(private val activity: BroadCastingMainActivity2 ): ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // A zero lastEventTime means there is nothing to reset, so the call is skipped.
        activity.run { if (lastEventTime != 0L) resetLastEventTime() }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
