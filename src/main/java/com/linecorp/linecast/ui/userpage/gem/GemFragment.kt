/*
 * Shows a two-tab gem screen: a ViewPager with a rewards page and a current-gems page, bound to a
 * TabLayout, under a toolbar whose navigation acts as back. onViewCreated builds the pager, labels
 * and custom tab views, then moves to pageIndex. Tab selection logs a page view and stores the
 * position in currentPosition, which onStart reuses to log again when the screen returns.
 * onDestroyView detaches the adapter and the shared tab listeners.
 */
package com.linecorp.linecast.ui.userpage.gem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.common.pager.TabPagerAdapter
import com.linecorp.linecast.ui.common.pager.TabSelectionListeners
import com.linecorp.live.R
import kotlinx.android.synthetic.main.fragment_gem.*

class GemFragment(private val pageIndex: Int = 0) : P7BaseFragment() {

    // Last selected tab: 0 for rewards, 1 for current gems. onStart reads it to pick the page name
    // to log.
    private var currentPosition: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gem, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        val adapter = TabPagerAdapter(activity, childFragmentManager)
        // Both tabs receive this fragment's own arguments bundle. The order of these calls fixes
        // positions 0 and 1 that the selection listener and onStart rely on.
        adapter.addTab(GemRewardsFragment::class.java, arguments, context?.getString(R.string.liveglobal_gems_tab_rewards))
        adapter.addTab(GemHistoryFragment::class.java, arguments, context?.getString(R.string.liveglobal_gems_tab_currentgems))
        viewPager.adapter = adapter
        // A limit of 2 covers both pages, so neither page fragment is torn down while switching
        // tabs.
        viewPager.offscreenPageLimit = 2
        tabs.setupWithViewPager(viewPager)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        LineCastApp.getEventTracker().logPage("MyPage - Gems - Rewards")
                        currentPosition = 0
                    }
                    1 -> {
                        LineCastApp.getEventTracker().logPage("MyPage - Gems - CurrentGems")
                        currentPosition = 1
                    }
                }
            }
        })
        TabSelectionListeners.addTabListeners(tabs)
        val tabCount = tabs.tabCount
        // Runs after setupWithViewPager has created one tab per adapter page, so tab i gets the
        // adapter's custom view for index i.
        for (i in 0 until tabCount) {
            val tab = tabs.getTabAt(i)
            tab?.customView = adapter.createTabView(i)
        }

        viewPager.currentItem = pageIndex
    }

    override fun onStart() {
        super.onStart()
        // Logging is skipped while the process is in the background, so only a foreground return
        // to this screen records a page view.
        if (!LineCastApp.getProcessLifecycle().isInBackground) {
            if (currentPosition == 0) {
                LineCastApp.getEventTracker().logPage("MyPage - Gems - Rewards")
            } else if (currentPosition == 1) {
                LineCastApp.getEventTracker().logPage("MyPage - Gems - CurrentGems")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewPager.adapter = null
        TabSelectionListeners.clearTabListeners(tabs)
    }

    companion object {
        @JvmStatic
        fun newInstance(): GemFragment {
            val args = Bundle()
            val fragment = GemFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
