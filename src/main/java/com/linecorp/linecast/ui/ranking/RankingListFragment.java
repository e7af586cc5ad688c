/*
 * Shows one period page of the follower ranking: it fetches the list, turns the first streamer
 * into a large card and the rest into numbered rows, and shows them through the base list
 * machinery. Two event buses are used. A private bus carries click events from its own list items
 * and is registered only while the view exists. The default bus brings RankingTabEvent refresh
 * requests and sticky login events from onCreate until onDestroy.
 */
package com.linecorp.linecast.ui.ranking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;
import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;
import com.linecorp.linecast.apiservice.RankingService;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.itemview.RankingStreamerLargeItem;
import com.linecorp.linecast.ui.common.listing.itemview.StreamerItem;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class RankingListFragment extends ItemLoadFragment {
    /**
     * Period of this page, read from the arguments in onCreate; it is null before then, which
     * setUserVisibleHint checks for.
     */
    private RankingPeriod tab;

    /**
     * Private bus handed to each list item, so item clicks reach only this fragment and not other
     * pages subscribed to the default bus.
     */
    @NonNull
    private EventBus eventBus;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The stored index selects a period by ordinal; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        this.tab = RankingPeriod.values()[args.getInt("arg_tab")];

        this.eventBus = new EventBus();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Items survive in listModel across view recreation, so the list is fetched only when it
        // is still empty.
        if (listModel.getItemCount() == 0) {
            reload();
        }

        swipeRefreshLayout.setEnabled(true);
        eventBus.register(this);
        return view;
    }

    @Override
    public final void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser || this.tab == null) {
            return;
        }

        switch (this.tab) {
            case DAILY: {
                LineCastApp.getEventTracker().logPage("Ranking - TopFollowerDaily");
                break;
            }
            case WEEKLY: {
                LineCastApp.getEventTracker().logPage("Ranking - TopFollowerWeekly");
                break;
            }
            case MONTHLY: {
                LineCastApp.getEventTracker().logPage("Ranking - TopFollowerMonthly");
                break;
            }
        }
    }

    @Override
    public final void onDestroyView() {
        eventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public final void reload() {
        // The loading flag stops overlapping requests, and a null loadingChanger means the base
        // view is not ready to show progress.
        if (loading || loadingChanger == null) {
            return;
        }
        loading = true;
        // An empty list shows the full-screen loading state, while a list that already has items
        // keeps them and shows the pull-to-refresh spinner instead. The spinner is posted so that
        // it starts after the layout pass.
        if (listModel.getItemCount() == 0) {
            loadingChanger.showLoading();
        } else if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public final void run() {
                    RankingListFragment.this.setRefreshing(true);
                }
            });
        }
        RankingService.fetchStreamerList(this.tab.label, RankingType.BY_FOLLOWERS.apiType,
                new ApiCallback3<ResultContainer<List<StreamerRankingView>>>(this) {

                    @Override
                    public final void onFailure(Throwable e) {
                        finishLoading();
                        // The response can arrive after the view is destroyed, so the error and
                        // content states are shown only while a view exists.
                        if (getView() != null) {
                            loadingChanger.showError(ErrorMessages.imageResForError(e),
                                    ErrorMessages.stringResForError(e), R.string.common_reload);
                        }
                    }

                    @Override
                    public final void onSuccess(ResultContainer<List<StreamerRankingView>> container) {
                        finishLoading();
                        List<ListItem> list = new ArrayList<>();
                        if (container != null) {
                            List<?> array = container.getResult();
                            // Example: a result of five streamers gives one large card for index 0
                            // and rows ranked 2 through 5 (i + 1) for indices 1 to 4.
                            if (array != null && array.size() > 0) {
                                RankingStreamerLargeItem first =
                                        new RankingStreamerLargeItem((StreamerRankingView) array.get(0), eventBus);
                                first.rankingType = RankingStreamerLargeItem.RankingSort.BY_FOLLOWERS;
                                list.add(first);

                                for (int i = 1, size = array.size(); i < size; i++) {
                                    StreamerItem item =
                                            new StreamerItem((StreamerFollowingView) array.get(i), eventBus);
                                    item.setRanking(StreamerItem.RankingSort.BY_FOLLOWERS, i + 1);
                                    list.add(item);
                                }
                            }
                        }

                        // Items are replaced even when the result is null or empty, so a reload
                        // with no data clears the previous list.
                        listModel.setItems(list);
                        if (getView() != null) {
                            loadingChanger.showContent();
                        }
                    }

                    private void finishLoading() {
                        loading = false;
                        setRefreshing(false);
                    }
                });
    }

    @Override
    public final void loadMore() {

    }

    @Subscribe
    public final void onScrollToTopEvent(@NonNull RankingTabEvent event) {
        // Only the page whose type and period both match the request refreshes; the other pages
        // subscribed to the default bus ignore it.
        if (event.rankingType != RankingType.BY_FOLLOWERS || this.tab != event.period) {
            return;
        }

        refreshView();
    }

    @Subscribe
    public final void onRankingItemEvent(@NonNull StreamerItem.ClickEvent e) {
        // A streamer who is on air opens their live stream; otherwise the streamer's page opens.
        if (e.streamer.isOnAir()) {
            AppNavigator.playStreamById(getActivity(),
                    e.streamer.getOnAirStreamProp().getOnAirStreamId(), "Ranking");
        } else {
            AppNavigator.openStreamerPage(getActivity(), e.streamer.getId());
        }
    }

    @Subscribe
    public final void onRankingLargeItemEvent(@NonNull RankingStreamerLargeItem.ClickEvent e) {
        if (e.streamer.isOnAir()) {
            AppNavigator.playStreamById(getActivity(),
                    e.streamer.getOnAirStreamProp().getOnAirStreamId(), "Ranking");
        } else {
            AppNavigator.openStreamerPage(getActivity(), e.streamer.getId());
        }
    }

    /**
     * Because the event is sticky, a login posted before this fragment registered in onCreate is
     * delivered right away. It triggers a reload only once the user is logged in and the fragment
     * is still alive.
     */
    @Subscribe(sticky = true)
    public final void onLoginEvent(@NonNull LoginEvent event) {
        if (!event.loggedIn) {
            return;
        }

        if (ComponentUtils.isFragmentAlive(this)) {
            reload();
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_ranking_item;
    }

    @Override
    public final int getEmptyMessageResId() {
        return R.string.ranking_nodata;
    }
}
