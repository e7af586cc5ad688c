/*
 * Defines the four main tabs in display order, each with its title string, icon drawable and
 * fragment class, and maps between tabs and their positions. fromIndex falls back to HOME for any
 * index outside 0 to 3, such as 4 or -1. indexOf2 returns the ordinal position, or -1 for null.
 */
package com.linecorp.linecast.ui;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.linecorp.linecast.ui.home.HomeFragment;
import com.linecorp.linecast.ui.ranking.RankingFragment;
import com.linecorp.linecast.ui.search.SearchTabFragment;
import com.linecorp.linecast.ui.userpage.MyPageFragment;
import com.linecorp.live.R;

import java.util.Arrays;

public enum MainTab {
    HOME(R.string.gnb_home, R.drawable.live_menu_ic_home, HomeFragment.class),
    SEARCH(R.string.gnb_discover, R.drawable.live_menu_ic_home, SearchTabFragment.class),
    RANKING(R.string.gnb_ranking, R.drawable.live_menu_ic_home, RankingFragment.class),
    MY_PAGE(R.string.gnb_mypage, R.drawable.live_menu_ic_mypage, MyPageFragment.class);

    @StringRes
    private final int titleId;
    @DrawableRes
    private final int iconId;
    /**
     * Fragment type shown for the tab; the enum holds the class, not an instance.
     */
    Class<? extends Fragment> fragmentClass;

    MainTab(@StringRes int titleId, @DrawableRes int iconId, Class<? extends Fragment> fragmentClass) {
        this.titleId = titleId;
        this.iconId = iconId;
        this.fragmentClass = fragmentClass;
    }

    public static MainTab fromIndex(int index) {
        MainTab[] values = MainTab.values();
        return index >= 0 && index < MainTab.values().length ? values[index] : HOME;
    }

    public static int indexOf2(MainTab tab) {
        return Arrays.asList(MainTab.values()).indexOf(tab);
    }
}
