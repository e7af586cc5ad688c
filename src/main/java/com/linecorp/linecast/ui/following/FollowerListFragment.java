/*
 * Shows a paged list of a streamer's followers, fetched through getFollowerList, with one
 * ViewerItem row per user. loadFirst and loadNext both check isLoading, set up the loading UI and
 * call loadData. loadData issues the request with the stored nextCursor, and its subscriber
 * replaces or appends rows, updates the cursor and clears isLoading on success or on error. Rows
 * post clicks to a private EventBus registered in onCreate and unregistered in onDestroy, and
 * onViewerItemClick turns those clicks into navigation.
 */
package com.linecorp.linecast.ui.following;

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
import com.linecorp.linecast.apiclient.p7model.ViewerView;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.ViewerItem;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FollowerListFragment extends ItemLoadFragment {
    private static final String TAG = FollowerListFragment.class.getSimpleName();

    private static final String ARG_STREAMER_ID = "arg_streamer_id";
    private static final String ARG_MY_PAGE = "arg_my_page";

    /**
     * Set by newInstance, or restored from the arguments in onCreate. It is used for the request
     * and for the current-user check in onStart.
     */
    @Nullable private String streamerId = null;
    /**
     * Server cursor for the next page; null requests the first page. loadFirst clears it, and each
     * successful response sets it.
     */
    @Nullable private String nextCursor = null;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Handed to each ViewerItem so its clicks are delivered to onViewerItemClick.
     */
    private EventBus uiEventBus;

    public static FollowerListFragment newInstance(String streamerId) {
        return newInstance(streamerId, false);
    }

    /**
     * Keeps both values in the arguments so a recreated fragment can recover them. streamerId is
     * also set on the instance right away.
     */
    public static FollowerListFragment newInstance(String streamerId, boolean isMyPage) {
        Bundle args = new Bundle();
        args.putString(ARG_STREAMER_ID, streamerId);
        args.putBoolean(ARG_MY_PAGE, isMyPage);

        FollowerListFragment fragment = new FollowerListFragment();
        fragment.setArguments(args);
        fragment.streamerId = streamerId;
        return fragment;
    }

    @Override
    public int getZeroTextResourceId() {
        // Chooses the empty-list text from the my-page flag. newInstance always sets the arguments
        // this relies on.
        boolean isMyPage = getArguments().getBoolean(ARG_MY_PAGE, false);
        if (isMyPage) {
            return R.string.mychannel_no_follower;
        }
        return R.string.channel_no_follower;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a recreated fragment only has its arguments
        if (streamerId == null && getArguments() != null) {
            streamerId = getArguments().getString(ARG_STREAMER_ID);
        }
        // A separate bus per fragment, so only subscribers registered here receive the row clicks.
        uiEventBus = new EventBus();
        uiEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before nulling leaves the bus holding no reference to the destroyed
        // fragment.
        uiEventBus.unregister(this);
        uiEventBus = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The cast requires an AppCompatActivity host.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.live_actionbar_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.mychannel_follower);
        }

        setHasOptionsMenu(true);

        // Loads only when the adapter has no rows, so rows that are already present survive a view
        // recreation without a refetch.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // No page log while the app is in the background. The label is chosen by comparing
        // streamerId with the current user.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            if (LineCastApp.isCurrentUser(streamerId)) {
                LineCastApp.getEventTracker().logPage("MyPage - Follower");
            } else {
                LineCastApp.getEventTracker().logPage("UserPage - Follower");
            }
        }
    }

    @Override
    public void loadFirst() {
        // Ignores the call while a request is pending. isLoading is reset only in the subscriber's
        // hideLoadingState.
        if (isLoading) return;
        isLoading = true;

        hasNext = false;
        // A null cursor makes loadData fetch the first page.
        nextCursor = null;

        // With an empty list, the full progress view is shown; otherwise the swipe spinner is
        // shown, unless it is already spinning from a pull.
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
        // Same in-flight guard as loadFirst; the request then uses the cursor from the previous
        // page.
        if (isLoading) return;
        isLoading = true;
        loadingViewChanger.showProgress();
        loadData(false);
    }

    private void loadData(boolean reset) {
        // Read once and captured for the rows built in this response.
        final boolean isMyPage = getArguments().getBoolean(ARG_MY_PAGE, false);

        final LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<ViewerView>>> subscriber =
                new LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<ViewerView>>>(this) {
                    @Override
                    public final void onResult(ResultContainer<PaginationContainer<ViewerView>> result) {
                        // Called before any other handling, so an empty page also ends the loading
                        // state.
                        hideLoadingState();

                        PaginationContainer<ViewerView> userList = result.getResult();
                        List<ViewerView> data = userList.getData();
                        // An empty page stops paging. A reset also clears the existing rows.
                        if (data == null || data.isEmpty()) {
                            if (reset) {
                                adapter.clearItems();
                            }
                            nextCursor = null;
                            // This is always false here, since the cursor was just set to null.
                            hasNext = nextCursor != null;
                            loadingViewChanger.showContent();
                            return;
                        }

                        ArrayList<ItemView> viewList = new ArrayList<>();
                        for (ViewerView user : userList.getData()) {
                            ViewerItem old = new ViewerItem(user, ViewerItem.ListSource.FOLLOWERS, isMyPage,
                                    recyclerApngManager, uiEventBus);
                            viewList.add(old);
                        }

                        // A reset swaps in the new rows, while a later page is appended to the
                        // existing ones.
                        if (reset) {
                            adapter.setItems(viewList);
                        } else {
                            adapter.appendItems(viewList);
                        }

                        nextCursor = userList.getNext();
                        // A null next cursor ends paging, so a later loadNext has no cursor to
                        // continue from.
                        hasNext = nextCursor != null;
                        loadingViewChanger.showContent();
                    }

                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        hideLoadingState();
                        // Shows an error view with a reload action and leaves the rows and cursor
                        // untouched.
                        loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e), R.string.common_reload);
                    }

                    private void hideLoadingState() {
                        isLoading = false;
                        setRefreshing(false);
                        loadingViewChanger.hideProgress();
                    }
                };

        // The call is created now with the current nextCursor, where null means the first page.
        AuthRequestManager.getInstance()
                .requestWithRefresh(LineCastApp.getService(P7StreamerApi.class).getFollowerList(streamerId, nextCursor), subscriber, false);
    }

    @Subscribe
    public void onViewerItemClick(ViewerItem.UserHolder holder) {
        Logger.debug(TAG, "onViewerItemClick:" + holder);
        // Only UserOnAirView users lead to navigation. A live user with stream properties starts
        // playback, and any other user opens the streamer page.
        if (holder.user instanceof UserOnAirView) {
            UserOnAirView user = (UserOnAirView) holder.user;
            if (user.getOnAir() && user.getOnAirStreamProp() != null) {
                boolean isMyPage = getArguments().getBoolean(ARG_MY_PAGE, false);
                PageNavigator.playOnAirUser(getActivity(), user, isMyPage ? "MyPage - Follower" : "UserPage - Follower");
            } else {
                PageNavigator.openStreamerPage(getActivity(), holder.user.getId());
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Shared recycler layout, which must contain R.id.toolbar for the view binder.
        return R.layout.common_recyclerview_fragment;
    }
}
