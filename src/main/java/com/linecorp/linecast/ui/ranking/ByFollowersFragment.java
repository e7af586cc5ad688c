/*
 * Shows the streamer ranking by followers for one period, with the top entry as a large card and
 * the others as ranked rows. The period comes from the arguments in onCreate, which also
 * subscribes to the default bus for tab scroll and login events until onDestroy. A private bus,
 * registered between onCreateView and onDestroyView, delivers clicks from the list items.
 * loadFirst requests the full list at once and replaces what the adapter holds, and item clicks
 * either play a live stream or open the streamer page.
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

public class ByFollowersFragment extends ItemLoadFragment {
    public static final String ARG_TAB = "arg_tab";
    private RankingDuration durationTab;

    @NonNull
    private EventBus uiEventBus;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // ARG_TAB must hold a RankingDuration ordinal; a value outside values() throws an index
        // exception.
        durationTab = RankingDuration.values()[args.getInt(ARG_TAB)];
        // Items post their clicks to this bus, so only this fragment handles them.
        uiEventBus = new EventBus();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Fetches only when nothing is loaded, so kept items survive a view rebuild without a new
        // request.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }
        swipeRefreshLayout.setEnabled(true);
        uiEventBus.register(this);
        return v;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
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
        // No request is made before the view exists (loadingViewChanger is null) or while an
        // earlier request is still running.
        if (isLoading || loadingViewChanger == null) {
            return;
        }
        isLoading = true;
        if (adapter.getItemCount() == 0) {
            loadingViewChanger.showProgress();
        } else if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(true);
                }
            });
        }
        RankingService.loadStreamerList(durationTab.period, RankingType.BY_FOLLOWERS.apiType, new LifecycleObservedApiSubscriber<ResultContainer<List<StreamerRankingView>>>(this) {
            @Override
            public void onResult(ResultContainer<List<StreamerRankingView>> result) {
                finishLoading();
                ArrayList<ItemView> itemViews = new ArrayList<>();
                if (result != null) {
                    List<StreamerRankingView> rankingList = result.getResult();
                    // The first entry becomes the large card, and entry i after it becomes a row
                    // with rank i + 1, e.g. index 4 shows rank 5.
                    if (rankingList != null && rankingList.size() > 0) {
                        // 1st
                        RankingStreamerLargeItem list0 = new RankingStreamerLargeItem(rankingList.get(0), recyclerApngManager, uiEventBus);
                        list0.rankingType = RankingStreamerLargeItem.RankingType.BY_FOLLOWERS;
                        itemViews.add(list0);
                        // other
                        int listSize = rankingList.size();
                        for (int i = 1; i < listSize; ++i) {
                            // Wrapping item
                            StreamerItem cellItem = new StreamerItem(rankingList.get(i), uiEventBus, recyclerApngManager);
                            cellItem.setRanking(StreamerItem.RankingType.BY_FOLLOWERS, i + 1);
                            itemViews.add(cellItem);
                        }
                    }
                }
                // A missing or empty result still replaces the items with an empty list.
                adapter.setItems(itemViews);
                // The view may have been destroyed before the reply arrived, so the content is
                // shown only if a view exists.
                if (getView() != null) {
                    loadingViewChanger.showContent();
                }
            }

            // The success and failure paths share this, so both reset isLoading and hide the
            // spinner.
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
        // Periods outside these three cases send no page log.
        switch (durationTab) {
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
    }

    @Subscribe
    public void onScrollToTopEvent(RankingTabEvent event) {
        // All ranking fragments share the default bus, so the scroll is limited to the one
        // matching both ranking type and period.
        if (event.type == RankingType.BY_FOLLOWERS &&
                durationTab == event.duration) {
            scrollToTop();
        }
    }

    @Subscribe
    public void onRankingItemEvent(StreamerItem.StreamerEvent event) {
        // Users that are not a UserOnAirView are ignored.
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
     * As a sticky subscriber, this also receives the last LoginEvent when it registers in
     * onCreate. After a successful login it reloads only while the fragment is active, and the
     * loadFirst guards skip the call if no view exists or a load is running.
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
