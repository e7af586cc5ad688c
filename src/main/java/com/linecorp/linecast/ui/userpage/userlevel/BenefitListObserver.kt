/*
 * Builds one benefit page per privilege group and opens the pager on the page whose level range
 * holds the user's level. That level comes from the view model's latest successful level result
 * and defaults to 1 when there is none. The pages go to the fragment's adapter and the tabs are
 * rebuilt. The page switch is then posted to the main looper, so it runs after the current message
 * finishes.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.linecorp.linecast.LinecastResources.ViewIds
import com.linecorp.linecast.level.LevelPrivilegeGroup

internal class BenefitListObserver(private val fragment: LevelFragment) : Observer<ArrayList<LevelPrivilegeGroup>?> {
    override fun onChanged(benefitGroupList: ArrayList<LevelPrivilegeGroup>?) {
        if (benefitGroupList == null) return
        val viewPagerItems = arrayListOf<LevelBenefitItem>()
        val levelInfoView = fragment.viewModel.getLevelResult(fragment.levelType).value
            ?.run { if (isSuccess) getOrNull()?.levelInfo else null }
        val userLevel = levelInfoView?.level ?: 1
        var currentPage = 0

        // Page index counts only the items actually added to the pager
        var itemIndex = 0
        for (item in benefitGroupList) {
            if (fragment.context == null) continue
            item ?: continue
            viewPagerItems.add(LevelBenefitItem(fragment.context!!, item, levelInfoView))
            // The ranges are inclusive, and when several groups match, the last one wins. For
            // example, groups 1..5 and 6..10 with level 7 select page 1.
            if (userLevel in item.minLevel..item.maxLevel) currentPage = itemIndex
            itemIndex++
        }
        fragment.itemAdapter.setItems(viewPagerItems)
        fragment.initTabs()
        Handler(Looper.getMainLooper()).post {
            fragment.view?.findViewById<ViewPager2>(ViewIds.benefitViewPager)?.setCurrentItem(currentPage, false)
        }
    }
}
