/*
 * Shows the user's recently watched streams as one list with no paging. onFirstLoad fetches the
 * list, drops streams from blocked streamers, and wraps each stream in a StreamItem that posts to
 * a private EventBus. A subscriber on that bus opens playback or the streamer page, while the
 * default bus delivers delete, refresh and scroll-to-top events. The inherited loadingMore flag
 * keeps requests from overlapping.
 */
package com.linecorp.linecast.ui.userpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.events.ReservedEventD;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.UserPageItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.itemview.StreamItem;
import com.linecorp.linecast.ui.userpage.model.UserPageAnchor;
import com.linecorp.linecast.ui.userpage.model.UserPageTag;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecentViewingFragment extends UserPageItemLoadFragment implements ErrorView.ErrorRetryListener {
    @NonNull
    private EventBus eventBus;
    @NonNull
    private LoadingViewChanger loadingViewChanger;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A private bus means this list's item events reach only this fragment's subscriber;
        // creating it in onCreate keeps it across view recreation.
        eventBus = new EventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = super.onCreateView(inflater, container, state);

        eventBus.register(subscriber);
        EventBus.getDefault().register(this);

        loadingViewChanger = new LoadingViewChanger();
        loadingViewChanger.bindWithListener(view, view.findViewById(R.id.recycler_view), this);
        // A recreated view with items still in the adapter shows them without fetching again.
        if (listAdapter.getItemCount() == 0) {
            onFirstLoad();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Both buses are unregistered so a destroyed view gets no events.
        EventBus.getDefault().unregister(this);
        loadingViewChanger.unbind();
        eventBus.unregister(subscriber);

        super.onDestroyView();
    }

    private Object subscriber = new Object() {
        @Subscribe
        public void onRecentStreamItemEvent(StreamItem.StreamItemEvent event) {
            if (event.type == StreamItem.StreamItemEvent.Action.Click) {
                // The playlist holds every StreamItem currently in the adapter, in order, and
                // other item types are skipped.
                ArrayList<StreamView> list = new ArrayList<>();
                for (ListItem item : listAdapter.items) {
                    if (item instanceof StreamItem) {
                        list.add(((StreamItem) item).streamView);
                    }
                }

                AppNavigator.playStreamInList(getActivity(), list, event.streamView, "My Page");
                LineCastApp.getEventTracker().logActionWithTarget("MyPage", "Recent viewing", "Stream");
            } else if (event.type == StreamItem.StreamItemEvent.Action.Streamer) {
                AppNavigator.openStreamerPage(getActivity(), event.streamView.getStreamer().getId());
            }
        }
    };

    @Override
    public final void onFirstLoad() {
        // Calls are ignored while a request is in flight; both callbacks clear the flag.
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        // After an error the error view stays in place instead of the spinner until the retry
        // finishes.
        if (!isErrorShown()) {
            loadingViewChanger.showProgress();
        }
        P7UserService.getRecentStreamList2(new ApiCallback3<ResultContainer<List<StreamView>>>(this) {
            private void resetLoadingState() {
                loadingMore = false;
            }

            @Override
            public void onSuccess(ResultContainer<List<StreamView>> result) {
                resetLoadingState();
                loadingViewChanger.showContent();
                List<StreamView> broadcasts = result.getResult();
                List<ListItem> items = new ArrayList<>();
                if (broadcasts != null) {
                    for (StreamView view : broadcasts) {
                        // Blocked streamers are filtered only here, at load time; for example,
                        // five streams with one blocked streamer give four items.
                        if (!ViewerBlockListManager.getInstance().isBlocked(view.getStreamer().getId())) {
                            items.add(StreamItem.create(view, eventBus));
                        }
                    }
                }
                // Replaces the adapter contents rather than appending to them.
                listAdapter.setItems(items);
                onLoadComplete();
                // Everything arrives in one response, which is why onLoadMore is empty.
                hasMorePages = false;
            }

            @Override
            public void onError(Throwable e) {
                resetLoadingState();
                loadingViewChanger.showErrorResource(ErrorMessages.imageResForError(e), ErrorMessages.stringResForError(e), R.string.common_reload);
            }
        });
    }

    @Subscribe
    public void onRefreshDeleteRecentViewingEvent(ReservedEventD event) {
        // Clearing first means deleted history disappears even when the following fetch fails.
        listAdapter.clear();
        onFirstLoad();
    }

    @Subscribe
    public void onRefreshMyPageEvent(UserPageAnchor event) {
        onFirstLoad();
    }

    @Subscribe
    public void onScrollToTopEvent(UserPageTag event) {
        // Only the fragment visible to the user reacts, so hidden instances do not scroll.
        if (getUserVisibleHint()) {
            refreshView();
        }
    }

    @Override
    public final void onLoadMore() {
    }

    @Override
    public final void refresh() {
        onFirstLoad();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_common_userpage_recyclerview;
    }

    @Override
    public final int getEmptyTextRes() {
        return R.string.mypage_cast_recent_history_no_content;
    }
}
