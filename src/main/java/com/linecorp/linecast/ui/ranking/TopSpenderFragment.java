/*
 * Shows the top-spender ranking for one period, chosen by an ordinal in the fragment arguments, as
 * one list with no paging. loadFirst fetches the whole list from RankingService, makes the first
 * entry a large header and the rest numbered StreamerItems, then updates the loading view if a
 * view exists. The default EventBus, registered from onCreate to onDestroy, delivers scroll-to-top
 * and login events. A private bus passed to every item is registered only between onCreateView and
 * onDestroyView.
 */
package com.linecorp.linecast.ui.ranking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;
import com.linecorp.linecast.apiclient.p7model.UserOnAirView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiservice.RankingService;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.RankingStreamerLargeItem;
import com.linecorp.linecast.ui.common.listing.itemview.StreamerItem;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TopSpenderFragment extends ItemLoadFragment {
    public static final String ARG_TAB = "arg_tab";

    private RankingDuration durationTab;
    @NonNull
    private EventBus uiEventBus;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the period ordinal: 2 gives MONTHLY, and an absent key gives DAILY.
        durationTab = RankingDuration.values()[getArguments().getInt(ARG_TAB)];
        uiEventBus = new EventBus();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Only an empty adapter triggers a fetch, so a view recreated over kept items shows them
        // without a new request.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }
        swipeRefreshLayout.setEnabled(true);
        uiEventBus.register(this);
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ranking_item;
    }

    @Override
    public void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            sendGaScreenByDuration();
        }
    }

    @Override
    public void onDestroyView() {
        uiEventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void loadFirst() {
        // While a request runs, further calls return at once and are not queued.
        if (isLoading || loadingViewChanger == null) {
            return;
        }

        isLoading = true;
        if (adapter.getItemCount() == 0) {
            loadingViewChanger.showProgress();
        } else if (swipeRefreshLayout != null){
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(true);
                    }
                });
            }
        }
        // The period string and the TOP_SPENDER type string choose which ranking the service
        // returns.
        RankingService.loadStreamerList(durationTab.period, RankingType.TOP_SPENDER.apiType, new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void handleUnhandledError(Throwable e) {
                // Clearing isLoading lets the reload action start a new request; the error view is
                // set only while a view exists.
                finishLoading();
                if (getView() != null) {
                    loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e),
                            R.string.common_reload);
                }
            }

            @Override
            public final void onResult(Object result) {
                ResultContainer rs = (ResultContainer) result;

                // The loading state is cleared before the list is built, so a failure while
                // building still allows a later reload.
                finishLoading();

                ArrayList<ItemView> list = new ArrayList<>();
                if (rs != null) {
                    List rankingViewList = (List) rs.getResult();
                    // A null result or empty list gives an empty item list, which still replaces
                    // the old items. Otherwise entry 0 must be a StreamerRankingView and later
                    // entries UserViews.
                    if (rankingViewList != null && rankingViewList.size() > 0) {
                        // add header
                        RankingStreamerLargeItem item =
                                new RankingStreamerLargeItem((StreamerRankingView) rankingViewList.get(0), recyclerApngManager, uiEventBus);
                        item.rankingType = RankingStreamerLargeItem.RankingType.BY_SPENT;
                        list.add(item);

                        // add rest streamers
                        for (int i = 1, size = rankingViewList.size(); i < size; i++) {
                            StreamerItem streamer = new StreamerItem((UserView) rankingViewList.get(i), uiEventBus, recyclerApngManager);
                            // Position i is shown as rank i+1 because the header holds rank 1, so
                            // index 4 shows rank 5.
                            streamer.setRanking(StreamerItem.RankingType.BY_SPENT, i + 1);
                            list.add(streamer);
                        }
                    }
                }
                adapter.setItems(list);


                // A response that arrives after onDestroyView still updates the adapter but leaves
                // the loading view alone.
                if (getView() != null) {
                    loadingViewChanger.showContent();
                }
            }

            private void finishLoading() {
                isLoading = false;
                setRefreshing(false);
            }
        });
    }

    private void sendGaScreenByDuration() {
        // A visibility hint that comes before onCreate finds durationTab null and logs nothing.
        if (durationTab == null) {
            return;
        }

        switch (durationTab) {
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
    }

    @Override
    public void loadNext() {
        // no more data
    }

    @Override
    public int getZeroTextResourceId() {
        return R.string.ranking_nodata;
    }

    @Subscribe
    public void onScrollToTopEvent(RankingTabEvent event) {
        // Both type and period must match: an event for TOP_SPENDER and DAILY scrolls only the
        // daily spender tab.
        if (event.type != RankingType.TOP_SPENDER ||
                durationTab != event.duration) {
            return;
        }

        scrollToTop();
    }

    @Subscribe
    public void onRankingItemEvent(StreamerItem.StreamerEvent event) {
        // Users without on-air status are ignored.
        if (!(event.user instanceof UserOnAirView)) {
            return;
        }

        // Live users start playback tagged "Ranking"; the others open the streamer page by id.
        if (((UserOnAirView) event.user).getOnAir()) {
            PageNavigator.playOnAirUser(getActivity(), (UserOnAirView) event.user, "Ranking");
        } else {
            PageNavigator.openStreamerPage(getActivity(), event.user.getId());
        }
    }

    @Subscribe
    public void onRankingLargeItemEvent(RankingStreamerLargeItem.StreamerEvent event) {
        // The header entry carries its own on-air flag, so it needs no type check.
        if (event.ranking.isOnAir()) {
            PageNavigator.playOnAirUser(getActivity(), event.ranking, "Ranking");
        } else {
            PageNavigator.openStreamerPage(getActivity(), event.ranking.getId());
        }
    }

    @Subscribe(sticky = true)
    public void onLoginEvent(LoginEvent event) {
        // Only a successful login reloads, and only while FragmentUtils.isAlive reports the
        // fragment alive. Since the subscription is sticky, the last LoginEvent also arrives on
        // registration in onCreate.
        if (!event.isLoginSuccess()) {
            return;
        }

        if (FragmentUtils.isAlive(this)) {
            loadFirst();
        }
    }
}
