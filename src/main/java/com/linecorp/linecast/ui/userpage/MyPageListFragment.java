/*
 * A screen with a toolbar and a two-tab pager: the user's own streams and recently viewed streams.
 * onCreateView binds the views, registers on the default EventBus, makes the toolbar the
 * activity's action bar and builds the tabs once. onDestroyView undoes this in reverse. Touches on
 * the pager post BooleanHolder events, and TabTitleEvent notifications are logged as tab
 * analytics.
 */
package com.linecorp.linecast.ui.userpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.pager.TabPagerAdapter;
import com.linecorp.linecast.ui.common.pager.TabSelectionListeners;
import com.linecorp.linecast.ui.userpage.flags.BooleanHolder;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyPageListFragment extends P7BaseFragment {
    public static final String TAG = "MyPageListFragment";

    @Bind(R.id.content_view)
    LinearLayout contentView;
    @Bind(R.id.viewpager)
    RtlViewPager viewPager;
    @Bind(R.id.tabs)
    TabLayout tabLayout;

    public static MyPageListFragment newInstance() {
        return new MyPageListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_userpage_list, container, false);
        // Must run before anything touches tabLayout or viewPager, since those fields are null
        // until bound.
        ButterKnife.bind(this, root);

        EventBus.getDefault().register(this);

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setTitle(R.string.search_result_stream);
        actionBar.setHomeAsUpIndicator(R.drawable.live_actionbar_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setHasOptionsMenu(true);

        // Tabs are built only when the layout has none, so repeated calls on the same TabLayout
        // don't add duplicate tabs or listeners.
        if (tabLayout.getTabCount() == 0) {
            initTabList();
            TabSelectionListeners.addTabListeners(this.tabLayout);
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // Runs before ButterKnife.unbind, which nulls tabLayout; in the other order, this call
        // would get null.
        TabSelectionListeners.clearTabListeners(this.tabLayout);
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initTabList() {
        // The child fragment manager makes both tab pages children of this fragment.
        final TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this.getActivity(), getChildFragmentManager());
        tabPagerAdapter.addTab(MyStreamFragment.class, null, getString(R.string.mychannel_broadcasting));
        tabPagerAdapter.addTab(MyRecentViewingFragment.class, null, getString(R.string.mypage_cast_recent_history));
        viewPager.setAdapter(tabPagerAdapter);
        // A limit of 2 covers both tabs, so neither page is destroyed when the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // The first tab is selected without a tab event, so its view is logged directly as
        // MyStreams.
        LineCastApp.getEventTracker().logActionWithTarget("MyPage", "Streams_Detail", "MyStreams");

        this.viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Posts false while a touch is in progress and true when it ends or is cancelled;
                // returning false leaves the touch to the pager for swiping.
                if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                    EventBus.getDefault().post(new BooleanHolder(false));

                } else {
                    EventBus.getDefault().post(new BooleanHolder(true));
                }
                return false;
            }
        });

        // Must follow setupWithViewPager, which creates the tabs from the adapter; before that
        // getTabAt would find no tabs to decorate.
        final int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; ++i) {
            tabLayout.getTabAt(i).setCustomView(tabPagerAdapter.createTabView(i));
        }
    }

    @Subscribe
    public void onDecorateEvent(TabTitleEvent tabTitleEvent) {
        // Matches on the displayed title, so any title other than the broadcasting one, including
        // a changed string, is logged as RecentlyViewed.
        if (tabTitleEvent.title.equals(getString(R.string.mychannel_broadcasting))) {
            LineCastApp.getEventTracker().logActionWithTarget("MyPage", "Streams_Detail", "MyStreams");
        } else {
            LineCastApp.getEventTracker().logActionWithTarget("MyPage", "Streams_Detail", "RecentlyViewed");
        }
    }

    /**
     * Carries only the tab's title text, which onDecorateEvent compares with the localized
     * broadcasting string.
     */
    public static final class TabTitleEvent {
        public String title;

        public TabTitleEvent(String str) {
            this.title = str;
        }
    }
}
