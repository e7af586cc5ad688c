/*
 * Shows the top-earner ranking for one period, chosen by an ordinal in the fragment arguments, as
 * a single list with no paging. loadFirst asks RankingService for the whole list, makes the first
 * entry a large header and the rest numbered StreamerItems, then updates the loading view if a
 * view still exists. The default EventBus, held from onCreate to onDestroy, brings scroll-to-top
 * and login events. A private bus, passed to every item, is held only while the view exists.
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

public class TopEarnerFragment extends ItemLoadFragment {
    /**
     * Key for the period ordinal; the same string is used by TopSpenderFragment.
     */
    public static final String ARG_TAB = "arg_tab";

    @NonNull
    private RankingDuration durationTab;
    @NonNull
    private EventBus uiEventBus;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored int is a RankingDuration ordinal: 1 picks WEEKLY, a missing key reads as 0
        // and gives DAILY, and a value outside 0..2 throws ArrayIndexOutOfBoundsException.
        durationTab = RankingDuration.values()[getArguments().getInt(ARG_TAB)];
        uiEventBus = new EventBus();
        // This registration lasts until onDestroy, so tab and login events arrive even while the
        // view is gone. Because onLoginEvent is sticky, it also receives the latest LoginEvent at
        // once.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A view rebuilt over an adapter that still has items shows them without fetching again.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }
        swipeRefreshLayout.setEnabled(true);
        // Registered here and unregistered in onDestroyView, so each view lifetime registers once;
        // EventBus rejects a second registration of the same subscriber.
        uiEventBus.register(this);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            sendGaScreenByDuration();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ranking_item;
    }

    @Override
    public void onDestroyView() {
        uiEventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void loadFirst() {
        // While a request is running, or before a loading view exists, the call returns at once
        // and is not queued.
        if (isLoading || loadingViewChanger == null) {
            return;
        }

        isLoading = true;
        // An empty list shows the full-screen progress; otherwise the old items stay and only the
        // refresh spinner runs.
        if (adapter.getItemCount() == 0) {
            loadingViewChanger.showProgress();
        } else {
            setRefreshing(true);
        }
        RankingService.loadStreamerList(durationTab.period, RankingType.TOP_EARNER.apiType, new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void handleUnhandledError(Throwable e) {
                finishLoading();
                if (getView() != null) {
                    loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e),
                            R.string.common_reload);
                }
            }

            @Override
            public final void onResult(Object result) {
                ResultContainer rs = (ResultContainer) result;

                finishLoading();

                ArrayList<ItemView> list = new ArrayList<>();
                if (rs != null) {
                    List rankingViewList = (List) rs.getResult();
                    // A null or empty result yields an empty list, which still replaces the old
                    // items. Otherwise entry 0 must be a StreamerRankingView and later entries
                    // UserViews.
                    if (rankingViewList != null && rankingViewList.size() > 0) {
                        // add header
                        RankingStreamerLargeItem item =
                                new RankingStreamerLargeItem((StreamerRankingView) rankingViewList.get(0), recyclerApngManager, uiEventBus);
                        item.rankingType = RankingStreamerLargeItem.RankingType.TOP_EARNERS;
                        list.add(item);

                        // add rest streamers
                        for (int i = 1, size = rankingViewList.size(); i < size; i++) {
                            StreamerItem streamer = new StreamerItem((UserView) rankingViewList.get(i), uiEventBus, recyclerApngManager);
                            // The header holds rank 1, so index 1 is shown as rank 2 and index 9
                            // as rank 10.
                            streamer.setRanking(StreamerItem.RankingType.TOP_EARNERS, i + 1);
                            list.add(streamer);
                        }
                    }
                }
                adapter.setItems(list);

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
        // The visibility hint can arrive before onCreate sets durationTab, and then nothing is
        // logged.
        if (durationTab == null) {
            return;
        }

        switch (durationTab) {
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
        // Both type and period must match: an event for TOP_EARNER and WEEKLY is ignored by the
        // daily and monthly earner tabs and by every spender tab.
        if (event.type != RankingType.TOP_EARNER ||
                durationTab != event.duration) {
            return;
        }

        scrollToTop();
    }

    @Subscribe
    public void onRankingItemEvent(StreamerItem.StreamerEvent event) {
        if (!(event.user instanceof UserOnAirView)) {
            return;
        }

        if (((UserOnAirView) event.user).getOnAir()) {
            PageNavigator.playOnAirUser(getActivity(), (UserOnAirView) event.user, "Ranking");
        } else {
            PageNavigator.openStreamerPage(getActivity(), event.user.getId());
        }
    }

    @Subscribe
    public void onRankingLargeItemEvent(RankingStreamerLargeItem.StreamerEvent event) {
        if (event.ranking.isOnAir()) {
            PageNavigator.playOnAirUser(getActivity(), event.ranking, "Ranking");
        } else {
            PageNavigator.openStreamerPage(getActivity(), event.ranking.getId());
        }
    }

    @Subscribe(sticky = true)
    public void onLoginEvent(LoginEvent event) {
        // A failed login changes nothing. After a successful one, the list reloads while the
        // fragment is alive, and loadFirst's own guards still drop the call if a load is running.
        if (!event.isLoginSuccess()) {
            return;
        }

        if (FragmentUtils.isAlive(this)) {
            loadFirst();
        }
    }
}
