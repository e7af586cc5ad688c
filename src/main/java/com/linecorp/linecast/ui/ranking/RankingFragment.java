/*
 * Shows a ranking screen with five categories, each backed by its own pager holding daily, weekly
 * and monthly pages, plus one duration tab strip that follows whichever pager is visible.
 * onCreateView binds the views and builds the pagers through initViewPager. A tap on a category
 * label shows that category's pager and hides the other four, marks the label selected, stores the
 * category in currRankingTab, logs page views and scrolls the label strip so the label sits in the
 * middle. A listener shared by all pagers records the chosen duration per category in
 * currDurationTabMap. sendGaScreenByTab and scrollToTop read that map, so initViewPager must fill
 * it before they run.
 */
package com.linecorp.linecast.ui.ranking;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.ScrollToTopable;
import com.linecorp.linecast.ui.common.pager.TabPagerAdapter;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class RankingFragment extends P7BaseFragment implements ScrollToTopable {
    /**
     * Takes no arguments; all state starts from field defaults and from initViewPager.
     */
    public static RankingFragment newInstance() {
        return new RankingFragment();
    }

    /**
     * Starts as TOP_EARNER, matching the top-earner pager that initViewPager shows first.
     */
    private RankingType currRankingTab = RankingType.TOP_EARNER;
    /**
     * Maps each category to the duration page last selected in its pager. initViewPager sets all
     * five to DAILY, and onPageSelected updates the entry of whichever category is current.
     */
    private Map<RankingType, RankingDuration> currDurationTabMap = new HashMap<>();

    /**
     * Holds the pixel offset from the most recent scroll callback, or -1 before any scroll, so a
     * settled scroll can be told apart from one that stopped between pages.
     */
    private int lastPositionOffsetPixels = -1;
    /**
     * One instance serves all five pagers and cannot tell which one fired, so it files each
     * selection under currRankingTab, the category whose pager is the visible one.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            lastPositionOffsetPixels = positionOffsetPixels;
        }

        @Override
        public final void onPageSelected(int position) {
            // A negative app bar y means the bar is partly or fully scrolled off, so it is
            // expanded again whenever the duration page changes.
            if (isInVisibleAppBarLayout()) {
                appBar.setExpanded(true);
            }

            // The page position indexes RankingDuration.values(). Pages were added as DAILY,
            // WEEKLY, MONTHLY, so position 1 means the weekly page only if the enum declares the
            // durations in that same order.
            currDurationTabMap.put(currRankingTab, RankingDuration.values()[position]);
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
            // Expands the bar only once scrolling has stopped exactly on a page (offset 0) while
            // the bar is partly hidden.
            if (state == ViewPager.SCROLL_STATE_IDLE && lastPositionOffsetPixels == 0 && isInVisibleAppBarLayout()) {
                appBar.setExpanded(true);
            }
        }
    };
    @Bind(R.id.best_pk_text)
    View bestPKView;
    @Bind(R.id.top_earner_text)
    View topEarnerView;
    @Bind(R.id.top_spender_text)
    View topSpenderView;
    @Bind(R.id.by_followers_text)
    View byFollowersView;
    @Bind(R.id.by_viewers_text)
    View byViewersView;
    @Bind(R.id.best_pk_viewpager)
    RtlViewPager bestPKViewPager;
    @Bind(R.id.top_earner_viewpager)
    RtlViewPager topEarnerViewPager;
    @Bind(R.id.top_spender_viewpager)
    RtlViewPager topSpenderViewPager;
    @Bind(R.id.by_follower_viewpager)
    RtlViewPager byFollowerViewPager;
    @Bind(R.id.by_viewer_viewpager)
    RtlViewPager byViewerViewPager;
    @Bind(R.id.duration_tabs)
    TabLayout contentTabLayout;
    @Bind(R.id.appbar)
    AppBarLayout appBar;
    @Bind(R.id.ranking_tab_scroll)
    HorizontalScrollView horizontalScrollView;
    @Bind(R.id.ranking_tab_container)
    ViewGroup tabContainer;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_ranking_tab, container, false);
        ButterKnife.bind(this, view);

        // Adapters and listeners are set up only when the freshly bound best-PK pager has no child
        // views yet.
        if (bestPKViewPager.getChildCount() == 0) {
            initViewPager();
        }

        // A null outline provider removes the app bar's elevation shadow; the method exists only
        // from API 21 (LOLLIPOP).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            appBar.setOutlineProvider(null);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Skips logging while the fragment is hidden or not added, or while the app is in the
        // background; onHiddenChanged logs when the fragment is later shown.
        if (!this.isVisible() || LineCastApp.getProcessLifecycle().isInBackground())
            return;

        LineCastApp.getEventTracker().logPage("Ranking");
        sendGaScreenByTab(currRankingTab);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Logs the screen and the current category each time the fragment goes from hidden to
        // shown.
        if (!hidden) {
            LineCastApp.getEventTracker().logPage("Ranking");
            sendGaScreenByTab(currRankingTab);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears all bound view fields so the fragment holds no old views between this call and
        // the next onCreateView.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Gives every pager its own three-page adapter and the shared listener, then leaves only the
     * top-earner pager visible and attached to the tab strip, to match the default currRankingTab.
     */
    private void initViewPager() {
        addAdapterToViewPager(topEarnerViewPager, RankingType.TOP_EARNER);
        addAdapterToViewPager(topSpenderViewPager, RankingType.TOP_SPENDER);
        addAdapterToViewPager(byFollowerViewPager, RankingType.BY_FOLLOWERS);
        addAdapterToViewPager(byViewerViewPager, RankingType.BY_VIEWERS);
        addAdapterToViewPager(bestPKViewPager, RankingType.BEST_PK);

        topEarnerViewPager.addOnPageChangeListener(onPageChangeListener);
        topSpenderViewPager.addOnPageChangeListener(onPageChangeListener);
        byFollowerViewPager.addOnPageChangeListener(onPageChangeListener);
        byViewerViewPager.addOnPageChangeListener(onPageChangeListener);
        bestPKViewPager.addOnPageChangeListener(onPageChangeListener);

        contentTabLayout.setupWithViewPager(topEarnerViewPager);
        setSelectedView(topEarnerView, true);
        setViewPagerVisibility(topSpenderViewPager, View.GONE);
        setViewPagerVisibility(byFollowerViewPager, View.GONE);
        setViewPagerVisibility(byViewerViewPager, View.GONE);
        setViewPagerVisibility(bestPKViewPager, View.GONE);

        // Every category starts on DAILY, which is item 0 that addAdapterToViewPager selects.
        currDurationTabMap.put(RankingType.BEST_PK, RankingDuration.DAILY);
        currDurationTabMap.put(RankingType.TOP_EARNER, RankingDuration.DAILY);
        currDurationTabMap.put(RankingType.TOP_SPENDER, RankingDuration.DAILY);
        currDurationTabMap.put(RankingType.BY_FOLLOWERS, RankingDuration.DAILY);
        currDurationTabMap.put(RankingType.BY_VIEWERS, RankingDuration.DAILY);
    }

    @OnClick({R.id.best_pk_text,
            R.id.top_earner_text,
            R.id.top_spender_text,
            R.id.by_followers_text,
            R.id.by_viewers_text})
    public void onRankingTabClick(View view) {
        // Each case shows one pager and selects one label; any other id falls to default, which
        // changes nothing, though the scroll below still runs.
        switch (view.getId()) {
            case R.id.best_pk_text:
                // The pager being shown is made VISIBLE first, so the tab strip is re-attached to
                // it before the others are hidden.
                setViewPagerVisibility(bestPKViewPager, View.VISIBLE);
                setViewPagerVisibility(topEarnerViewPager, View.GONE);
                setViewPagerVisibility(topSpenderViewPager, View.GONE);
                setViewPagerVisibility(byFollowerViewPager, View.GONE);
                setViewPagerVisibility(byViewerViewPager, View.GONE);

                setSelectedView(bestPKView, true);
                setSelectedView(topEarnerView, false);
                setSelectedView(topSpenderView, false);
                setSelectedView(byFollowersView, false);
                setSelectedView(byViewersView, false);

                currRankingTab = RankingType.BEST_PK;

                // Logs using that category's stored duration. For example, after viewing BEST_PK's
                // weekly page earlier, this logs "Ranking - BestPK" and then "Ranking -
                // BestPKWeekly".
                sendGaScreenByTab(RankingType.BEST_PK);
                break;
            case R.id.top_earner_text:
                setViewPagerVisibility(bestPKViewPager, View.GONE);
                setViewPagerVisibility(topEarnerViewPager, View.VISIBLE);
                setViewPagerVisibility(topSpenderViewPager, View.GONE);
                setViewPagerVisibility(byFollowerViewPager, View.GONE);
                setViewPagerVisibility(byViewerViewPager, View.GONE);

                setSelectedView(bestPKView, false);
                setSelectedView(topEarnerView, true);
                setSelectedView(topSpenderView, false);
                setSelectedView(byFollowersView, false);
                setSelectedView(byViewersView, false);

                currRankingTab = RankingType.TOP_EARNER;

                sendGaScreenByTab(RankingType.TOP_EARNER);
                break;
            case R.id.top_spender_text:
                setViewPagerVisibility(bestPKViewPager, View.GONE);
                setViewPagerVisibility(topEarnerViewPager, View.GONE);
                setViewPagerVisibility(topSpenderViewPager, View.VISIBLE);
                setViewPagerVisibility(byFollowerViewPager, View.GONE);
                setViewPagerVisibility(byViewerViewPager, View.GONE);

                setSelectedView(bestPKView, false);
                setSelectedView(topEarnerView, false);
                setSelectedView(topSpenderView, true);
                setSelectedView(byFollowersView, false);
                setSelectedView(byViewersView, false);

                currRankingTab = RankingType.TOP_SPENDER;

                sendGaScreenByTab(RankingType.TOP_SPENDER);
                break;
            case R.id.by_followers_text:
                setViewPagerVisibility(bestPKViewPager, View.GONE);
                setViewPagerVisibility(topEarnerViewPager, View.GONE);
                setViewPagerVisibility(topSpenderViewPager, View.GONE);
                setViewPagerVisibility(byFollowerViewPager, View.VISIBLE);
                setViewPagerVisibility(byViewerViewPager, View.GONE);

                setSelectedView(bestPKView, false);
                setSelectedView(topEarnerView, false);
                setSelectedView(topSpenderView, false);
                setSelectedView(byFollowersView, true);
                setSelectedView(byViewersView, false);

                currRankingTab = RankingType.BY_FOLLOWERS;

                sendGaScreenByTab(RankingType.BY_FOLLOWERS);
                break;
            case R.id.by_viewers_text:
                setViewPagerVisibility(bestPKViewPager, View.GONE);
                setViewPagerVisibility(topEarnerViewPager, View.GONE);
                setViewPagerVisibility(topSpenderViewPager, View.GONE);
                setViewPagerVisibility(byFollowerViewPager, View.GONE);
                setViewPagerVisibility(byViewerViewPager, View.VISIBLE);

                setSelectedView(bestPKView, false);
                setSelectedView(topEarnerView, false);
                setSelectedView(topSpenderView, false);
                setSelectedView(byFollowersView, false);
                setSelectedView(byViewersView, true);

                currRankingTab = RankingType.BY_VIEWERS;

                sendGaScreenByTab(RankingType.BY_VIEWERS);
                break;
            default:
                break;
        }

        // Runs after every tap, so the tapped label slides toward the middle of the strip.
        tryToScrollCenter(view.getId());
    }

    private void tryToScrollCenter(@IdRes int id) {
        // Looks the label up by id inside tabContainer and returns quietly if it is not there.
        View view = tabContainer.findViewById(id);
        if (view == null) {
            return;
        }

        int x = view.getLeft();
        int w = view.getWidth();
        int g = tabContainer.getWidth();

        // Widths are zero before layout, so the method logs and skips instead of scrolling by a
        // meaningless amount.
        if (w <= 0 || g <= 0) {
            Logger.e("tryToScrollCenter width <= 0 || containerWidth <= 0!!!!!!");
            return;
        }

        // Distance from the center of the visible scroll area to the tab's center
        int dx = (int) (x + w / 2f - horizontalScrollView.getScrollX() - horizontalScrollView.getWidth() / 2f);
        // For a label with left 600 and width 200, its center is 700. With scrollX 100 and a
        // scroll view 800 wide, the visible center is 500, so dx is 200 and the strip scrolls
        // right by 200.
        horizontalScrollView.smoothScrollBy(dx, 0);
    }

    private void addAdapterToViewPager(@NonNull ViewPager viewPager, @NonNull RankingType tabInfo) {
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        TabPagerAdapter adapter = new TabPagerAdapter(getActivity(), getChildFragmentManager());
        // Adding the durations in the order DAILY, WEEKLY, MONTHLY fixes them at positions 0, 1
        // and 2, which onPageSelected maps back through RankingDuration.values().
        addFragmentToAdapter(adapter, tabInfo, RankingDuration.DAILY);
        addFragmentToAdapter(adapter, tabInfo, RankingDuration.WEEKLY);
        addFragmentToAdapter(adapter, tabInfo, RankingDuration.MONTHLY);

        viewPager.setAdapter(adapter);
        // A limit of 3 covers all three pages, so switching durations keeps every page alive
        // instead of recreating it.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
    }

    private void addFragmentToAdapter(@NonNull TabPagerAdapter adapter, @NonNull RankingType tabInfo, @NonNull RankingDuration duration) {
        Bundle bundle = new Bundle();
        // Each page fragment receives the duration's index under the key given by its category;
        // the page title comes from the duration's string resource.
        bundle.putInt(tabInfo.argKey, duration.index);

        adapter.addTab(tabInfo.fragmentClass,
                bundle,
                getString(duration.titleRes));
    }

    private void setViewPagerVisibility(ViewPager viewPager, int visibility) {
        // The early return keeps the tab strip from being re-attached to a pager that is already
        // visible.
        if (viewPager.getVisibility() == visibility) {
            return;
        }

        if (visibility == View.VISIBLE) {
            // The strip is re-attached before the pager becomes visible, so its tabs show this
            // pager's pages and current item.
            contentTabLayout.setupWithViewPager(viewPager);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.GONE);
        }
    }

    private void setSelectedView(@NonNull View view, boolean selected) {
        view.setSelected(selected);
    }

    private boolean isInVisibleAppBarLayout() {
        return appBar.getY() < 0;
    }

    private void sendGaScreenByTab(@NonNull RankingType tabType) {
        // Logs two page names, the category and then the category with its duration. The duration
        // comes from currDurationTabMap, so the map needs an entry for tabType.
        RankingDuration duration = currDurationTabMap.get(tabType);

        switch (tabType) {
            case TOP_EARNER:
                LineCastApp.getEventTracker().logPage("Ranking - TopEarner");
                switch (duration) {
                    case DAILY:
                        LineCastApp.getEventTracker().logPage("Ranking - TopEarnerDaily");
                        break;
                    case WEEKLY:
                        LineCastApp.getEventTracker().logPage("Ranking - TopEarnerWeekly");
                        break;
                    case MONTHLY:
                        LineCastApp.getEventTracker().logPage("Ranking - TopEarnerMonthly");
                        break;
                }
                break;
            case TOP_SPENDER:
                LineCastApp.getEventTracker().logPage("Ranking - TopSpender");
                switch (duration) {
                    case DAILY:
                        LineCastApp.getEventTracker().logPage("Ranking - TopSpenderDaily");
                        break;
                    case WEEKLY:
                        LineCastApp.getEventTracker().logPage("Ranking - TopSpenderWeekly");
                        break;
                    case MONTHLY:
                        LineCastApp.getEventTracker().logPage("Ranking - TopSpenderMonthly");
                        break;
                }
                break;
            case BY_FOLLOWERS:
                LineCastApp.getEventTracker().logPage("Ranking - TopFollower");
                switch (duration) {
                    case DAILY:
                        LineCastApp.getEventTracker().logPage("Ranking - TopFollowerDaily");
                        break;
                    case WEEKLY:
                        LineCastApp.getEventTracker().logPage("Ranking - TopFollowerWeekly");
                        break;
                    case MONTHLY:
                        LineCastApp.getEventTracker().logPage("Ranking - TopFollowerMonthly");
                        break;
                }
                break;
            case BY_VIEWERS:
                LineCastApp.getEventTracker().logPage("Ranking - TopViewer");
                switch (duration) {
                    case DAILY:
                        LineCastApp.getEventTracker().logPage("Ranking - TopViewerDaily");
                        break;
                    case WEEKLY:
                        LineCastApp.getEventTracker().logPage("Ranking - TopViewerWeekly");
                        break;
                    case MONTHLY:
                        LineCastApp.getEventTracker().logPage("Ranking - TopViewerMonthly");
                        break;
                }
                break;
            case BEST_PK:
                LineCastApp.getEventTracker().logPage("Ranking - BestPK");
                switch (duration) {
                    case DAILY:
                        LineCastApp.getEventTracker().logPage("Ranking - BestPKDaily");
                        break;
                    case WEEKLY:
                        LineCastApp.getEventTracker().logPage("Ranking - BestPKWeekly");
                        break;
                    case MONTHLY:
                        LineCastApp.getEventTracker().logPage("Ranking - BestPKMonthly");
                        break;
                }
                break;
        }
    }

    @Override
    public void scrollToTop() {
        // Posts the current category and its selected duration to the default EventBus for its
        // subscribers, then expands the app bar.
        EventBus.getDefault().post(new RankingTabEvent(currRankingTab, currDurationTabMap.get(currRankingTab)));
        appBar.setExpanded(true);
    }
}
