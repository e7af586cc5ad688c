/*
 * Supplies the two pages of a ViewPager2. Position 0 gets a USER LevelFragment and any other
 * position a STREAMER one, and each created fragment is recorded by position in fragments.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class LevelPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> LevelFragment.newInstance(LevelType.USER).also {
                fragments.put(position, it)
            }
            else -> LevelFragment.newInstance(LevelType.STREAMER).also {
                fragments.put(position, it)
            }
        }
    }

    /**
     * Holds only fragments this adapter built in createFragment, keyed by page position; creating
     * a page again for the same position replaces its entry.
     */
    val fragments = SparseArray<LevelFragment>()
}
