/*
 * Lists the user's recently viewed streams in a recycler view. loadFirst() fetches the whole list
 * in one request, drops streams of blocked streamers and replaces the adapter's items, so hasNext
 * becomes false and loadNext() has nothing to do. A private EventBus carries item clicks from each
 * StreamItem to uiEventListener, which plays the stream or opens the streamer page. The default
 * bus brings reload (ReservedEventD, LegacyMarker) and scroll-to-top (PlaceholderMarker) requests.
 * isLoading keeps requests from overlapping.
 */
package com.linecorp.linecast.ui.userpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.events.ReservedEventD;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.UserPageItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.itemview.StreamItem;
import com.linecorp.linecast.ui.userpage.flags.LegacyMarker;
import com.linecorp.linecast.ui.userpage.flags.PlaceholderMarker;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyRecentViewingFragment extends UserPageItemLoadFragment implements ErrorView.ReloadListener {
    @NonNull
    private LoadingViewChanger loadingViewChanger;

    @NonNull
    private EventBus uiEventBus;
    /**
     * Registered only on uiEventBus, so it hears clicks from this fragment's own items and no
     * other list's.
     */
    private Object uiEventListener = new Object() {
        @Subscribe
        public void onRecentStreamItemEvent(StreamItem.ClickEvent e) {
            if (e.type == StreamItem.ClickEvent.ClickTarget.Click) {
                // The player gets every listed stream plus the clicked one, built by getStreams()
                // in adapter order.
                PageNavigator.playStream(getActivity(), getStreams(), e.stream, "My Page");
                LineCastApp.getEventTracker().logActionWithTarget("MyPage", "Recent viewing", "Stream");

            } else if (e.type == StreamItem.ClickEvent.ClickTarget.Streamer) {

                PageNavigator.openStreamerPage(getActivity(), e.stream.getStreamer().getId());
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One bus per fragment instance, made in onCreate so it outlives view recreation; items
        // built later post their clicks to it.
        uiEventBus = new EventBus();

        // Bound to the fragment's lifecycle, not the view's, and released in onDestroy.
        recyclerApngManager = new RecyclerItemViewApngManager(getLifecycle());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_userpage_recyclerview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        uiEventBus.register(uiEventListener);

        EventBus.getDefault().register(this);

        loadingViewChanger = new LoadingViewChanger();
        loadingViewChanger.bindViews(view, view.findViewById(R.id.recycler_view), this);

        // Fetches only when the adapter is empty, so recreating the view keeps existing items
        // without a new request.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        loadingViewChanger.release();
        uiEventBus.unregister(uiEventListener);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recyclerApngManager = null;
    }

    @Override
    public void loadFirst() {
        // isLoading is reset in both the result and error paths, so the next call after either
        // path can start a request.
        if (isLoading) {
            return;
        }
        isLoading = true;

        // When the error view is up, it stays in place during the retry instead of switching to
        // progress.
        if (!isErrorView()) {
            loadingViewChanger.showProgress();
        }

        P7UserService.getRecentStreamList2(new LifecycleObservedApiSubscriber<ResultContainer<List<StreamView>>>(this) {
            @Override
            public void onResult(ResultContainer<List<StreamView>> containerdata) {
                resetLoading();

                loadingViewChanger.showContent();

                List<StreamView> list = containerdata.getResult();

                ArrayList<ItemView> recentList = new ArrayList<>();

                if (list != null) {
                    for (StreamView streamView : list) {
                        // Skip streams of blocked streamers
                        if (!ViewerBlockListManager.getInstance().isBlocked(streamView.getStreamer().getId())) {
                            // Each item shares the APNG manager and posts clicks to uiEventBus,
                            // which is how uiEventListener receives them.
                            recentList.add(StreamItem.create(streamView, recyclerApngManager, uiEventBus));
                        }
                    }
                }
                adapter.setItems(recentList);

                // Called after the items are replaced, so views tracked for the old list are
                // dropped.
                recyclerApngManager.clearViews();

                showContentView();
                // The whole history arrives in one response, so paging stops here.
                hasNext = false;

            }

            private void resetLoading() {
                isLoading = false;
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                resetLoading();

                loadingViewChanger.showError(
                        ErrorMapper.iconForError(e),
                        ErrorMapper.messageForError(e),
                        R.string.common_reload
                );
            }
        });
    }

    @Override
    public void loadNext() {

    }

    @Override
    public int getZeroTextResourceId() {
        return R.string.mypage_cast_recent_history_no_content;
    }

    /**
     * Skips items that are not StreamItem and returns a new list on every call.
     */
    private ArrayList<P7Stream> getStreams() {
        ArrayList<P7Stream> streams = new ArrayList<>();

        for (ItemView itemView : adapter.items) {
            if (itemView instanceof StreamItem) {
                streams.add(((StreamItem) itemView).stream);
            }
        }
        return streams;
    }

    @Subscribe
    public void onRefreshDeleteRecentViewingEvent(ReservedEventD e) {
        // Clearing first means the reload starts from an empty list rather than showing removed
        // entries.
        adapter.clearItems();
        loadFirst();
    }

    @Subscribe
    public void onRefreshMyPageEvent(LegacyMarker e) {
        loadFirst();
    }

    @Subscribe
    public void onScrollToTopEvent(PlaceholderMarker o) {
        // Both pager tabs receive the event, so only the one the user currently sees scrolls.
        if (getUserVisibleHint()) {
            scrollToTop();
        }
    }

    @Override
    public void onClickReloadButton() {
        loadFirst();
    }

}
