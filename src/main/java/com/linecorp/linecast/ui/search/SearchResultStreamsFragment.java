/*
 * Shows stream search results: the parent SearchResultsFragment pushes the first page through
 * onSearch, and loadNext fetches further pages of 50 from the search API. The network call runs on
 * the io scheduler and its results are observed on the main thread. searchSerial ties each page
 * request to the search it was made for, and nextCursor carries paging between the two paths.
 * Clicks arrive on a private EventBus: a stream by a blocked streamer prompts an unblock dialog,
 * any other stream opens the player with all loaded streams, and a streamer tap opens that
 * streamer's page.
 */
package com.linecorp.linecast.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7SearchApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.P7SearchResponse;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.BlockListManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.PageCursor;
import com.linecorp.linecast.ui.common.listing.itemview.StreamItem;
import com.linecorp.linecast.ui.p7player.bookmark.BookmarkUpdate;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchResultStreamsFragment extends ItemLoadFragment implements
        BlockListManager.BlockListener, SearchResultsFragment.SearchResultsListener {

    private static final String TAG = "SearchResultStreamsFragment";
    private String keyword;

    /**
     * Private bus given to each StreamItem; this fragment registers on it to receive item clicks.
     */
    private EventBus uiEventBus;

    /**
     * Cursor for the next page; null ends paging, and hasNext mirrors nextCursor != null.
     */
    private String nextCursor;

    /**
     * Counts searches so that a page requested for an earlier search is not applied.
     */
    private int searchSerial;

    public static SearchResultStreamsFragment newInstance() {
        return new SearchResultStreamsFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_results;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiEventBus = new EventBus();
        uiEventBus.register(this);
        // Also registered on the default bus, where bookmark updates arrive; both registrations
        // end in onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        uiEventBus.unregister(this);
        uiEventBus = null;

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView.setClipToPadding(false);
        setRefreshEnabled(false);

        // Block list callbacks are tied to the view: added here, removed in onDestroyView.
        ViewerBlockListManager.getInstance().addListener(this);
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            LineCastApp.getEventTracker().logPage("Search - Streams");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        SearchResultsFragment parentFragment = (SearchResultsFragment) getParentFragment();
        // Receives parent search results only between onStart and onStop.
        parentFragment.addSearchResultsListener(this);
    }

    @Override
    public void onDestroyView() {
        ViewerBlockListManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        SearchResultsFragment parentFragment = (SearchResultsFragment) getParentFragment();
        parentFragment.removeSearchResultsListener(this);
        KeyboardUtils.hideKeyboard(getActivity());

        super.onStop();
    }

    @Override
    public void onSearch(SearchResultsFragment.SearchResultsEvent event) {
        keyword = event.keyword;
        // Incremented for every search, including one with a null response, so any page still
        // loading for the previous search is discarded.
        searchSerial++;
        P7SearchResponse response = event.response;
        if (null == response) {
            adapter.clearItems();
            return;
        }

        List<StreamView> streamViews = response.getResult().getStreamViews().getData();
        if (streamViews != null && !streamViews.isEmpty()) {
            // The adapter is emptied before the items are built, so their offsets start from 0.
            adapter.clearItems();
            adapter.setItems(newItemListByStreamViewList(streamViews));
            recyclerApngManager.clearViews();

            nextCursor = response.getResult().getStreamViews().getNext();
            hasNext = nextCursor != null;

            loadingViewChanger.showContent();
        } else {
            nextCursor = null;
            hasNext = false;

            loadingViewChanger.showErrorMessage(getString(R.string.discover_search_no_result));
        }
    }

    @Override
    public void loadNext() {
        if (isLoading) {
            return;
        }

        isLoading = true;

        loadingViewChanger.showProgress();

        // Example: a request captures 3, then a new search raises searchSerial to 4; when the old
        // page returns, it is dropped.
        final int requestSerial = searchSerial;
        LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<StreamView>>> subscriber
                = new LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<StreamView>>>(this) {

            private void finishLoading() {
                isLoading = false;
            }

            @Override
            public final void onResult(ResultContainer<PaginationContainer<StreamView>> response) {
                // isLoading is cleared before the serial check, so a dropped stale page does not
                // block the next load.
                finishLoading();
                if (requestSerial != searchSerial) {
                    return;
                }

                if (response.getResult().getData() != null && !response.getResult().getData().isEmpty()) {
                    adapter.appendItems(newItemListByStreamViewList(response.getResult().getData()));
                    recyclerApngManager.clearViews();

                    nextCursor = response.getResult().getNext();
                    hasNext = nextCursor != null;

                    loadingViewChanger.showContent();
                } else {
                    // An empty page ends paging and keeps the current list.
                    nextCursor = null;
                    hasNext = false;

                    loadingViewChanger.showContent();
                }
            }

            @Override
            public final void handleUnhandledError(Throwable e) {
                finishLoading();
                loadingViewChanger.showContent();

                // Page errors keep the list and show only a short toast.
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), Toast.LENGTH_SHORT);
            }
        };

        // Requests up to 50 streams after nextCursor for the current keyword; the subscriber runs
        // on the main thread, where it changes the adapter.
        LineCastApp.getService(P7SearchApi.class)
                .getStreamList(keyword, nextCursor, 50L)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * With no headers, each offset is total plus the local position: after 50 loaded items, a new
     * page starts at 50.
     */
    private ArrayList<ItemView> newItemListByStreamViewList(List<StreamView> streamViews) {
        ArrayList<ItemView> list = new ArrayList<>();

        int size = streamViews.size();
        int total = adapter.getItemCount();

        for (int localPosition = 0; localPosition < size; ++localPosition) {
            StreamView streamView = streamViews.get(localPosition);

            StreamItem streamItem = StreamItem.create(streamView, recyclerApngManager, uiEventBus);
            streamItem.listener = new PageCursor(total + localPosition);

            list.add(streamItem);
        }

        return list;
    }

    @org.greenrobot.eventbus.Subscribe
    public void onSearchStreamItemEvent(StreamItem.ClickEvent event) {
        Logger.debug(TAG, "onSearchStreamItemEvent:" + event);

        if (event.type == StreamItem.ClickEvent.ClickTarget.Click) {
            // A stream whose streamer is on the viewer's block list is not played; a dialog offers
            // to unblock instead.
            if (ViewerBlockListManager.getInstance().isBlocked(event.stream.getStreamer().getId())) {
                String displayName = ViewLayoutUtils.wrapLtr(event.stream.getStreamer().getName());
                String desc = getString(R.string.linelivede_profilestreamblockedpopup_desc_unblocktowatch,
                        displayName
                );
                // The description is broken to fit a width of 180 dip.
                desc = ViewLayoutUtils.insertLineBreak(desc, UiUtil.dipToPixelsInt(180), getContext());
                UiUtil.showButtonDialog(getContext(), desc,
                        new LabeledRunnable(getString(R.string.userpage_unblock)) {
                            @Override
                            public void run() {
                                ViewerBlockListManager.getInstance().unblockUser(
                                        new BlockRequest(event.stream.getStreamer().getId(), null));
                            }
                        },
                        new LabeledRunnable(getString(R.string.common_cancel)) {
                            @Override
                            public void run() {
                            }
                        });
            } else {
                // The player gets every stream loaded in the list together with the tapped one.
                PageNavigator.playStream(getActivity(), getStreams(), event.stream,
                        "Search - Streams");

                if (event.listener != null) {
                    LineCastApp.getEventTracker().logActionWithTarget("Search", "StreamResultListOfStream", String.valueOf(event.listener.offset + 1));
                }
            }
        } else if (event.type == StreamItem.ClickEvent.ClickTarget.Streamer) {
            final String streamerId = event.stream.getStreamer().getId();
            PageNavigator.openStreamerPage(getActivity(), streamerId);

            if (event.listener != null) {
                // Streamer taps log the streamer id instead of a position, still only when the
                // item has a PageCursor.
                LineCastApp.getEventTracker().logActionWithTarget("Search", "StreamResultListOfStreamer", streamerId);
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onBookmarkUpdateEvent(BookmarkUpdate event) {
        // Bookmark changes from the default bus are applied to the adapter's items through
        // BookmarkUpdate.
        BookmarkUpdate.updateStream(adapter, event);
    }

    /**
     * Collects the stream of every StreamItem in list order.
     */
    private ArrayList<P7Stream> getStreams() {
        ArrayList<P7Stream> list = new ArrayList<>();

        for (ItemView item : adapter.items) {
            if (item instanceof StreamItem) {
                list.add(((StreamItem) item).stream);
            }
        }

        return list;
    }

    @Override
    public void onCompletedBlock(String requestId, ResultContainer voidResultContainer) {

    }

    /**
     * Shows a toast whenever the block list manager reports an unblock while this view exists,
     * such as after the dialog's unblock button.
     */
    @Override
    public void onCompletedUnBlock(String requestId, ResultContainer voidResultContainer) {
        LineCastApp.getConfig().show(getString(R.string.linelivede_streamlistblockedpopup_toast_unblocked),
                Toast.LENGTH_SHORT, -1);
    }

    @Override
    public void onFailedBlock(Throwable blockError) {

    }

    @Override
    public void onFailedUnBlock(Throwable unblockError) {

    }
}
