/*
 * Attaches a tab-selection listener that swaps the text style of TextView custom tab views between
 * selected and unselected and posts the selected tab's title as a
 * MyPageListFragment.TabTitleEvent. Both methods do nothing for a null layout.
 */
package com.linecorp.linecast.ui.common.pager;

import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.ui.userpage.MyPageListFragment;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public final class TabSelectionListeners {

    /**
     * Tabs whose custom view is not a TextView are ignored by both callbacks.
     */
    public static void addTabListeners(@Nullable TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof TextView) {
                    TextView textView = (TextView) tab.getCustomView();
                    // The selected title is posted on the bus from EventBus.getDefault() each time a tab is
                    // selected.
                    EventBus.getDefault().post(new MyPageListFragment.TabTitleEvent(textView.getText().toString()));
                    // The selected style here matches the one createTabView gives position 0.
                    TextViewCompat.setTextAppearance(textView, R.style.text_tab_btn);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof TextView) {
                    TextViewCompat.setTextAppearance((TextView) tab.getCustomView(), R.style.text_tab_btn_not_selected);
                }
            }

            // Reselecting a tab neither posts an event nor changes its style.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public static void clearTabListeners(@Nullable TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }
        // Removes every selection listener on the layout, including ones not added by
        // addTabListeners.
        tabLayout.clearOnTabSelectedListeners();
    }
}
