/*
 * Shows the best-PK streamer ranking for one period as a list: the first entry is a large card and
 * the rest are numbered rows. onCreate reads the period from the arguments and joins the default
 * event bus until onDestroy, to receive tab scroll and login events. A private bus, joined from
 * onCreateView to onDestroyView, carries clicks from the items this fragment builds. loadFirst
 * fetches the whole list in one request and replaces the adapter contents. Click events open
 * either the live stream or the streamer page.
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

public class BestPKFragment extends ItemLoadFragment {
    public static final String ARG_TAB = "arg_tab";
    @NonNull
    private RankingDuration durationTab;

    @NonNull
    private EventBus uiEventBus;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must carry an ordinal of RankingDuration under ARG_TAB; an index outside
        // values() throws here.
        durationTab = RankingDuration.values()[args.getInt(ARG_TAB)];
        // Items get this private bus instead of the default one, so their clicks reach only this
        // fragment.
        uiEventBus = new EventBus();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Loads only when the adapter is empty, so a view recreated over items that are already
        // loaded does not fetch them again.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }
        swipeRefreshLayout.setEnabled(true);
        uiEventBus.register(this);
        return v;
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
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void loadFirst() {
        // A null loadingViewChanger means the view does not exist yet; isLoading drops repeat
        // calls until the running request finishes.
        if (isLoading || loadingViewChanger == null) {
            return;
        }
        isLoading = true;
        // An empty list gets the full-screen progress; a list that already has items keeps showing
        // them under the pull-to-refresh spinner.
        if (adapter.getItemCount() == 0) {
            loadingViewChanger.showProgress();
        } else {
            setRefreshing(true);
        }
        RankingService.loadStreamerList(durationTab.period, RankingType.BEST_PK.apiType, new LifecycleObservedApiSubscriber<ResultContainer<List<StreamerRankingView>>>(this) {
            @Override
            public void onResult(ResultContainer<List<StreamerRankingView>> result) {
                finishLoading();
                ArrayList<ItemView> itemViews = new ArrayList<>();
                if (result != null) {
                    List<StreamerRankingView> rankingList = result.getResult();
                    // Index 0 becomes the large card, and each later index i becomes a row ranked
                    // i + 1, so the second entry shows rank 2.
                    if (rankingList != null && rankingList.size() > 0) {
                        // 1st
                        RankingStreamerLargeItem list0 = new RankingStreamerLargeItem(rankingList.get(0), recyclerApngManager, uiEventBus);
                        list0.rankingType = RankingStreamerLargeItem.RankingType.BEST_PK;
                        list0.rankingPeriod = durationTab;
                        itemViews.add(list0);
                        // other
                        int listSize = rankingList.size();
                        for (int i = 1; i < listSize; ++i) {
                            // Wrapping item
                            StreamerItem cellItem = new StreamerItem(rankingList.get(i), uiEventBus, recyclerApngManager);
                            cellItem.setRanking(StreamerItem.RankingType.BEST_PK, i + 1);
                            cellItem.duration = durationTab;
                            itemViews.add(cellItem);
                        }
                    }
                }
                // A null or empty result still sets an empty list, which clears any earlier items.
                adapter.setItems(itemViews);
                // The response can arrive after the view is gone, so the loading view is updated
                // only while a view exists.
                if (getView() != null) {
                    loadingViewChanger.showContent();
                }
            }

            // Both the success path and the error path call this, so both clear the loading guard
            // and stop the spinner.
            private void finishLoading() {
                isLoading = false;
                setRefreshing(false);
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                finishLoading();
                if (getView() != null) {
                    loadingViewChanger.showError(ErrorMapper.iconForError(e),
                            ErrorMapper.messageForError(e), R.string.common_reload);
                }
            }
        });
    }

    @Override
    public void loadNext() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ranking_item;
    }

    @Override
    public int getZeroTextResourceId() {
        return R.string.ranking_nodata;
    }

    private void sendGaScreenByDuration() {
        if (durationTab == null) {
            return;
        }
        // Any period other than these three logs nothing.
        switch (durationTab) {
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
    }

    @Subscribe
    public void onScrollToTopEvent(RankingTabEvent event) {
        // Every ranking fragment on the default bus receives this event, so only the one whose
        // type and period both match scrolls.
        if (event.type == RankingType.BEST_PK &&
                durationTab == event.duration) {
            scrollToTop();
        }
    }

    @Subscribe
    public void onRankingItemEvent(StreamerItem.StreamerEvent event) {
        // Only users of type UserOnAirView are handled; other user objects are ignored.
        if (event.user instanceof UserOnAirView) {
            UserOnAirView userOnAirView = (UserOnAirView) event.user;
            if (userOnAirView.getOnAir()) {
                PageNavigator.playOnAirUser(getActivity(), userOnAirView, "Ranking");
            } else {
                PageNavigator.openStreamerPage(getActivity(), event.user.getId());
            }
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

    /**
     * Because the subscription is sticky, the last posted LoginEvent is also delivered when
     * onCreate registers. A successful login reloads the list while the fragment is active, and
     * loadFirst's own guards drop the call if no view exists or a load is running.
     */
    @Subscribe(sticky = true)
    public void onLoginEvent(LoginEvent loginEvent) {
        if (!loginEvent.isLoginSuccess()) {
            return;
        }
        if (FragmentUtils.isFragmentActive(this)) {
            loadFirst();
        }
    }
}
