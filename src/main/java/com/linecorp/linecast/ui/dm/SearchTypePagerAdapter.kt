/*
 * Supplies the fragments for a two-page ViewPager2. Position 0 gets a search-by-name fragment, and
 * every other position gets a search-by-display-ID fragment.
 */
package com.linecorp.linecast.ui.dm

import android.util.SparseArray

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.linecorp.linecast.apiclient.p7model.enums.SearchType

class SearchTypePagerAdapter(fg: Fragment) : FragmentStateAdapter(fg) {

    private val fragments: SparseArray<DMNewMessageSearchTypeFragment> = SparseArray()

    /**
     * The count is fixed at two, so createFragment only ever receives position 0 or 1.
     */
    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment {
        val fragment = when (position) {
            0 -> DMNewMessageSearchTypeFragment.newInstance(SearchType.NAME)
            else -> DMNewMessageSearchTypeFragment.newInstance(SearchType.DISPLAY_ID)
        }
        fragments.put(position, fragment)
        return fragment
    }
}
