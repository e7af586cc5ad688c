/*
 * Shows a paged list of a streamer's fans, fetched through getFanList. On the first page, the
 * first entry is drawn as a large item, and every later entry carries a running rank number.
 * loadFirst and loadNext share the isLoading flag and the nextCursor field with loadData. The
 * subscriber in loadData fills or extends the adapter, and it clears isLoading on success or on
 * error. Item views post clicks to the fragment's own EventBus, which is created in onCreate and
 * released in onDestroy, and the two @Subscribe handlers either play a live stream or open the
 * streamer's page.
 */
package com.linecorp.linecast.ui.fan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7StreamerApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserOnAirView;
import com.linecorp.linecast.apiclient.p7model.ViewerRankingView;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.RankingFanLargeItem;
import com.linecorp.linecast.ui.common.listing.itemview.ViewerItem;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FanRankingListFragment extends ItemLoadFragment {
    private static final String TAG = FanRankingListFragment.class.getSimpleName();

    /**
     * Argument keys. newInstance also copies the streamer id into the field, while the my-page
     * flag is read back from the arguments each time it is needed.
     */
    private static final String ARG_STREAMER_ID = "arg_streamer_id";
    private static final String ARG_MY_PAGE = "arg_my_page";

    /**
     * Set directly by newInstance and, if still null, restored from the arguments in onCreate. It
     * is passed to getFanList and to the current-user check in onStart.
     */
    @Nullable private String streamerId = null;
    /**
     * Cursor for the next page as returned by the server, where null requests the first page.
     * loadFirst clears it, and each successful response replaces it.
     */
    @Nullable private String nextCursor = null;

    /**
     * Filled by the view binder, which fails the bind if the layout lacks this id, and set back to
     * null on unbind.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    private EventBus uiEventBus;

    public static FanRankingListFragment newInstance(String streamerId) {
        return newInstance(streamerId, false);
    }

    /**
     * Both values go into the arguments so a fragment recreated by the framework can read them
     * back. streamerId is also set on the instance so it is available before onCreate.
     */
    public static FanRankingListFragment newInstance(String streamerId, boolean isMyPage) {
        Bundle args = new Bundle();
        args.putString(ARG_STREAMER_ID, streamerId);
        args.putBoolean(ARG_MY_PAGE, isMyPage);

        FanRankingListFragment fragment = new FanRankingListFragment();
        fragment.setArguments(args);
        fragment.streamerId = streamerId;
        return fragment;
    }

    @Override
    public int getZeroTextResourceId() {
        // Picks the empty-list message from the my-page flag. This assumes the arguments exist,
        // which newInstance ensures.
        boolean isMyPage = getArguments().getBoolean(ARG_MY_PAGE, false);
        if (isMyPage) {
            return R.string.mychannel_no_fan;
        }
        return R.string.userpage_no_fan;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a recreated fragment only has its arguments
        if (streamerId == null && getArguments() != null) {
            streamerId = getArguments().getString(ARG_STREAMER_ID);
        }
        // A bus of its own per fragment instance, so events posted by these items are delivered
        // only to subscribers registered on it.
        uiEventBus = new EventBus();
        uiEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before the reference is dropped, so the bus keeps no reference to the
        // destroyed fragment.
        uiEventBus.unregister(this);
        uiEventBus = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Assumes the host is an AppCompatActivity; any other host fails this cast.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.live_actionbar_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.mypage_menu_fans);
        }

        setHasOptionsMenu(true);

        // Fetches only when the adapter is empty, so a recreated view whose adapter still has rows
        // keeps them without a new request.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Skips page logging while the process is in the background. The label comes from
        // comparing streamerId with the current user, not from the my-page argument.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            if (LineCastApp.isCurrentUser(streamerId)) {
                LineCastApp.getEventTracker().logPage("MyPage - Fans");
            } else {
                LineCastApp.getEventTracker().logPage("UserPage - Fans");
            }
        }
    }

    @Override
    public void loadFirst() {
        // Drops a call made while a request is in flight. Only the subscriber's hideLoadingState
        // clears isLoading again.
        if (isLoading) return;
        isLoading = true;

        // Clearing the cursor makes loadData request the first page.
        hasNext = false;
        nextCursor = null;

        // With no rows, the full progress view is shown. Otherwise the swipe-refresh spinner is
        // turned on, unless a pull gesture has already turned it on.
        if (adapter.getItemCount() == 0) {
            loadingViewChanger.showProgress();
        } else if (swipeRefreshLayout != null) {
            if(!swipeRefreshLayout.isRefreshing()) {
                setRefreshing(true);
            }
        }

        loadData(true);
    }

    @Override
    public void loadNext() {
        // Continues from the nextCursor left by the previous response.
        if (isLoading) return;
        isLoading = true;
        loadingViewChanger.showProgress();
        loadData(false);
    }

    private void loadData(boolean reset) {
        // Read once here and captured by the subscriber for the items it builds.
        final boolean isMyPage = getArguments().getBoolean(ARG_MY_PAGE, false);

        final LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<ViewerRankingView>>> subscriber =
                new LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<ViewerRankingView>>>(this) {
                    @Override
                    public final void onResult(ResultContainer<PaginationContainer<ViewerRankingView>> result) {
                        // Runs first so isLoading is cleared even when the page turns out to be
                        // empty.
                        hideLoadingState();

                        PaginationContainer<ViewerRankingView> viewerList = result.getResult();
                        List<ViewerRankingView> data = viewerList.getData();
                        // A missing or empty page ends paging, and the adapter rows are left
                        // unchanged.
                        if (data == null || data.isEmpty()) {
                            nextCursor = null;
                            hasNext = false;
                            loadingViewChanger.showContent();
                            return;
                        }

                        ArrayList<ItemView> viewList = new ArrayList<>();

                        // on first page, add large view for top viewer
                        int firstItemRank = reset ? 0 : adapter.getItemCount();
                        int size = data.size();
                        for (int i = 0; i < size; i++) {
                            // i <= 0 holds only for i == 0, so only the first row of a reset load
                            // becomes the large item.
                            if (reset && i <= 0) {
                                viewList.add(new RankingFanLargeItem(data.get(i), isMyPage, recyclerApngManager, uiEventBus));
                            } else {
                                ViewerItem item = new ViewerItem(data.get(i), ViewerItem.ListSource.FANS, isMyPage, recyclerApngManager, uiEventBus);
                                // Rank is 1-based and counts the rows already shown. On the first
                                // page, index 0 is the large item with no rank and index 1 gets
                                // 0+1+1 = 2. With 20 rows shown, index 0 of the next page gets
                                // 20+0+1 = 21.
                                item.rank = firstItemRank + i + 1;
                                viewList.add(item);
                            }
                        }

                        // A reset replaces all rows, while a next page is added after the current
                        // ones.
                        if (reset) {
                            adapter.setItems(viewList);
                        } else {
                            adapter.appendItems(viewList);
                        }

                        // A null next cursor means there is no further page; otherwise loadNext
                        // sends this cursor.
                        hasNext = viewerList.getNext() != null;
                        nextCursor = viewerList.getNext();
                        loadingViewChanger.showContent();
                    }

                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        hideLoadingState();
                        // Shows an error view with a reload action. The rows and nextCursor are
                        // kept as they were.
                        loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e), R.string.common_reload);
                    }

                    private void hideLoadingState() {
                        isLoading = false;
                        setRefreshing(false);
                        loadingViewChanger.hideProgress();
                    }
                };

        // The request is built now with the current nextCursor, so null asks for the first page.
        AuthRequestManager.getInstance()
                .requestWithRefresh(LineCastApp.getService(P7StreamerApi.class).getFanList(streamerId, nextCursor), subscriber, false);
    }

    @Subscribe
    public void onViewerItemClick(ViewerItem.UserHolder holder) {
        Logger.debug(TAG, "onViewerItemClick:" + holder);
        // Only holders whose user is a UserOnAirView lead anywhere. A live user with stream
        // properties opens the stream, and any other user opens the streamer page.
        if (holder.user instanceof UserOnAirView) {
            UserOnAirView user = (UserOnAirView) holder.user;
            if (user.getOnAir() && user.getOnAirStreamProp() != null) {
                boolean isMyPage = getArguments().getBoolean(ARG_MY_PAGE, false);
                PageNavigator.playOnAirUser(getActivity(), user, isMyPage ? "MyPage - Fans" : "UserPage - Fans");
            } else {
                PageNavigator.openStreamerPage(getActivity(), holder.user.getId());
            }
        }
    }

    @Subscribe
    public void onLargeViewerItemClick(RankingFanLargeItem.ClickEvent event) {
        Logger.debug(TAG, "onLargeViewerItemClick:" + event);
        // Same choice as for normal rows: play the stream if the user is live with stream
        // properties, else open the page.
        if (event.ranking.isOnAir() && event.ranking.getOnAirStreamProp() != null) {
            boolean isMyPage = getArguments().getBoolean(ARG_MY_PAGE, false);
            PageNavigator.playOnAirUser(getActivity(), event.ranking, isMyPage ? "MyPage - Fans" : "UserPage - Fans");
        } else {
            PageNavigator.openStreamerPage(getActivity(), event.ranking.getId());
        }
    }

    @Override
    public int getLayoutId() {
        // Shared list layout; the view binder requires it to contain R.id.toolbar.
        return R.layout.common_recyclerview_fragment;
    }
}
