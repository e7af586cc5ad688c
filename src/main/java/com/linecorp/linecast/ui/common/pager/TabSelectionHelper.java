/*
 * Adds a tab listener that restyles tabs whose custom view is a TextView. The selected tab gets
 * text_tab_btn, and its text is wrapped in a MyPageListFragment.TabTitleEvent that is passed to
 * EventBus.getDefault().d. The tab losing selection gets text_tab_btn_not_selected.
 */
package com.linecorp.linecast.ui.common.pager;

import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.ui.userpage.MyPageListFragment;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public final class TabSelectionHelper {
    public static void attachTabListener(@Nullable TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without a TextView custom view are left unchanged and send no event.
                if (tab.getCustomView() instanceof TextView) {
                    TextView textView = (TextView) tab.getCustomView();
                    EventBus.getDefault().post(new MyPageListFragment.TabTitleEvent(textView.getText().toString()));

                    TextViewCompat.setTextAppearance(textView, R.style.text_tab_btn);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof TextView) {
                    TextViewCompat.setTextAppearance((TextView) tab.getCustomView(),
                        R.style.text_tab_btn_not_selected);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public static void detachTabListener(@Nullable TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }

        // Clears every tab-selected listener on the layout, not only the one added by
        // attachTabListener.
        tabLayout.clearOnTabSelectedListeners();
    }
}
