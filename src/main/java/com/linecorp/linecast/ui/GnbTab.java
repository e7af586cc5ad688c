package com.linecorp.linecast.ui;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.ui.home.HomeFragment;
import com.linecorp.linecast.ui.ranking.RankingFragment;
import com.linecorp.linecast.ui.search.SearchTabFragment;
import com.linecorp.linecast.ui.userpage.MyPageFragment;

/**
 * The tabs of the bottom navigation bar, in button order, with the fragment each shows. The
 * ordinal is the tab's index in MainFragment (button index and fragment tag).
 */
public enum GnbTab {
    HOME(HomeFragment.class),
    SEARCH(SearchTabFragment.class),
    RANKING(RankingFragment.class),
    MY_PAGE(MyPageFragment.class);

    public final Class<? extends Fragment> fragmentClass;

    GnbTab(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public static int ordinalOf(GnbTab tab) {
        return tab.ordinal();
    }

    /** The tab at that index; HOME for an index out of range. */
    public static GnbTab fromOrdinal(int ordinal) {
        GnbTab[] tabs = values();
        return ordinal >= 0 && ordinal < tabs.length ? tabs[ordinal] : HOME;
    }
}
