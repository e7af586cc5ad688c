/*
 * Logs a tracking event when a tab in the detail fragment's tab layout is selected; reselecting
 * and unselecting a tab do nothing.
 */
package com.linecorp.linecast.ui.rankingevent;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.LineCastApp;

final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    final RankingEventDetailFragment fragment;

    TabSelectedListener(RankingEventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Only the tab at index 1 is logged, and only while the fragment's
        // detailTabTrackingEnabled flag is true, which is read again on each selection.
        if (tab.getPosition() == 1 && fragment.detailTabTrackingEnabled) {
            LineCastApp.getEventTracker().logActionWithTarget("EventDetailPage", "DetailTab_Click", null);
        }
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

    }
}
