/*
 * Shows the streamer ranking by viewers for one period, rendering the first entry as a large card
 * and the remaining ones as numbered rows. onCreate takes the period from the arguments and
 * registers on the default bus until onDestroy for tab scroll and login events. A private bus,
 * registered from onCreateView until onDestroyView, receives clicks from the built items.
 * loadFirst fetches the complete ranking in one call and swaps the adapter contents, and clicks
 * lead to the live stream or to the streamer page.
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

public class ByViewersFragment extends ItemLoadFragment {
    public static final String ARG_TAB = "arg_tab";
    private RankingDuration durationTab;

    @NonNull
    private EventBus uiEventBus;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The argument under ARG_TAB is used as a RankingDuration ordinal; an index outside
        // values() throws.
        durationTab = RankingDuration.values()[args.getInt(ARG_TAB)];
        // Passed to every item so their click events go only to this fragment.
        uiEventBus = new EventBus();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen is logged each time this tab becomes visible, with a name chosen by period.
        if (isVisibleToUser) {
            sendGaScreenByDuration();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // An empty adapter triggers the first fetch; items that are already present are reused
        // when the view is rebuilt.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }
        swipeRefreshLayout.setEnabled(true);
        uiEventBus.register(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        uiEventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void loadFirst() {
        // Returns early before the view is created or while a request is still in flight.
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
        RankingService.loadStreamerList(durationTab.period, RankingType.BY_VIEWERS.apiType, new LifecycleObservedApiSubscriber<ResultContainer<List<StreamerRankingView>>>(this) {
            @Override
            public void onResult(ResultContainer<List<StreamerRankingView>> result) {
                finishLoading();
                ArrayList<ItemView> itemViews = new ArrayList<>();
                if (result != null) {
                    List<StreamerRankingView> rankingList = result.getResult();
                    // Entry 0 becomes the large card, and each entry i from 1 on becomes a row
                    // ranked i + 1, so the third entry shows rank 3.
                    if (rankingList != null && rankingList.size() > 0) {
                        // 1st
                        RankingStreamerLargeItem list0 = new RankingStreamerLargeItem(rankingList.get(0), recyclerApngManager, uiEventBus);
                        list0.rankingType = RankingStreamerLargeItem.RankingType.BY_VIEWERS;
                        itemViews.add(list0);
                        // other
                        int listSize = rankingList.size();
                        for (int i = 1; i < listSize; ++i) {
                            // Wrapping item
                            StreamerItem cellItem = new StreamerItem(rankingList.get(i), uiEventBus, recyclerApngManager);
                            cellItem.setRanking(StreamerItem.RankingType.BY_VIEWERS, i + 1);
                            itemViews.add(cellItem);
                        }
                    }
                }
                // When the result or its list is null or empty, the adapter is cleared with an
                // empty list.
                adapter.setItems(itemViews);
                // The reply may outlive the view, so the content is shown only while getView() is
                // non-null.
                if (getView() != null) {
                    loadingViewChanger.showContent();
                }
            }

            // Called from both the result path and the error path, so the guard and the spinner
            // are always reset.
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
        // No page is logged for a period outside these three.
        switch (durationTab) {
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
    }

    @Subscribe
    public void onScrollToTopEvent(RankingTabEvent event) {
        // Since every ranking fragment hears this event on the shared bus, only the one matching
        // this type and period scrolls to the top.
        if (event.type == RankingType.BY_VIEWERS &&
                durationTab == event.duration) {
            scrollToTop();
        }
    }

    @Subscribe
    public void onRankingItemEvent(StreamerItem.StreamerEvent event) {
        // Only UserOnAirView users lead to navigation; other user types do nothing.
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
     * Sticky delivery means the last LoginEvent also arrives when onCreate registers. A successful
     * login reloads the ranking while the fragment is active, and loadFirst ignores the call if no
     * view exists or a load is already running.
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
