package com.linecorp.linecast.ui.userpage.userlevel

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Links a TabLayout to a ViewPager2 as soon as it is made: one tab per page, selection kept in
 * step both ways. The configurator, when given, sets up each tab (e.g. its title).
 */
class BenefitTabMediator(
    tabLayout: TabLayout,
    viewPager: ViewPager2,
    configurator: TabConfigurator? = null
) {
    interface TabConfigurator {
        fun configureTab(tab: TabLayout.Tab, position: Int)
    }

    init {
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            configurator?.configureTab(tab, position)
        }.attach()
    }
}
