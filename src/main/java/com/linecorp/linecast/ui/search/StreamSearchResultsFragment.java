/*
 * Shows the stream tab of the search results. The parent SearchResultsFragment pushes each new
 * search into onSearchResult, which replaces the list, and loadMore fetches further pages of 50
 * using the saved query and cursor, appending them. Each row is a StreamItem built in createItems
 * with a position and the fragment's own itemListener bus. The row's events come back to
 * onSearchStreamItemEvent, which plays the stream, opens the streamer's page, or offers to unblock
 * a blocked streamer. Listeners are paired by lifecycle: buses in onCreate/onDestroy, the block
 * list in onCreateView/onDestroyView, and the parent's search listener in onStart/onStop.
 */
package com.linecorp.linecast.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7SearchApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.P7SearchResponse;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemData;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.itemview.StreamItem;
import com.linecorp.linecast.ui.p7player.bookmark.BookmarkUpdate;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StreamSearchResultsFragment extends ItemLoadFragment implements ChatEventDispatcher.ChatEventListener, SearchResultsFragment.SearchEventListener {
    private static final String TAG = "b";

    /**
     * Bus created per fragment instance and handed to every StreamItem. It is null after
     * onDestroy, so createItems must not run after that.
     */
    private EventBus itemListener;
    /**
     * Keyword of the last search event. loadMore reuses it so that later pages belong to the same
     * search.
     */
    private String query;
    /**
     * Cursor returned by the server for the next page. Null means there is nothing more to fetch,
     * and hasMore is always derived from it.
     */
    private String nextCursor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemListener = new EventBus();
        itemListener.a(this);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        itemListener.c(this);
        itemListener = null;

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        recyclerView.setClipToPadding(false);

        disableSwipeRefresh();

        // Registered here and removed in onDestroyView, so block-list callbacks such as onUpdate
        // only arrive while the view exists.
        ViewerBlockListManager.getInstance().addListener(this);

        return view;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_search_results;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            LineCastApp.getEventTracker().logPage("Search - Streams");
        }
    }

    @Override
    public final void onStart2() {
    }

    @Override
    public void onStart() {
        // getParentFragment() must be a SearchResultsFragment, or the cast fails. Because the
        // listener is added here and removed in onStop, searches made while this tab is stopped
        // are not delivered to it.
        super.onStart();

        ((SearchResultsFragment) getParentFragment()).addSearchEventListener(this);
    }

    @Override
    public void onDestroyView() {
        ViewerBlockListManager.getInstance().removeListener(this);

        super.onDestroyView();
    }

    @Override
    public void onStop() {

        ((SearchResultsFragment) getParentFragment()).removeSearchEventListener(this);

        // Hides the keyboard whenever this tab stops.
        KeyboardUtils.hideKeyboard(getActivity());

        super.onStop();
    }

    @Override
    public final void onSearchResult(SearchResultsFragment.SearchEvent event) {
        query = event.keyword;
        P7SearchResponse response = event.response;

        // A null response clears the list but leaves nextCursor and hasMore as they were.
        if (response == null) {
            listModel.clear();

            return;
        }

        List<StreamView> data = response.getResult().getStreamViews().getData();
        // An empty result shows the no-result message and stops paging. listModel itself is not
        // touched here.
        if (data == null || data.isEmpty()) {
            nextCursor = null;
            hasMore = false;
            loadingChanger.showMessage(getString(R.string.discover_search_no_result));

            return;
        }

        listModel.clear();
        listModel.setItems(createItems(data));

        // hasMore follows the cursor, so a response with no next value ends paging even after a
        // full page.
        nextCursor = response.getResult().getStreamViews().getNext();
        hasMore = nextCursor != null;
        loadingChanger.hideLoading();
    }

    @Override
    public final void loadMore() {
        // The loading flag keeps a second request from starting while one is in flight. Both
        // callbacks reset it.
        if (loading) {
            return;
        }

        loading = true;
        loadingChanger.showLoading();

        P7SearchApi searchApi = LineCastApp.getService(P7SearchApi.class);

        // Requests up to 50 streams after nextCursor for the saved query.
        searchApi.getStreamList(query, nextCursor, 50L)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback3<ResultContainer<PaginationContainer<StreamView>>>(this) {
                    @Override
                    public final void onSuccess(ResultContainer<PaginationContainer<StreamView>> result) {
                        resetLoading();

                        List<StreamView> data = result.getResult().getData();
                        // An empty page ends paging and hides the spinner without adding items.
                        if (data == null || data.isEmpty()) {
                            nextCursor = null;
                            hasMore = false;
                            loadingChanger.hideLoading();

                            return;
                        }

                        // Appended items get positions after the current count. With 50 rows
                        // shown, the new page is numbered 50, 51 and so on.
                        listModel.addItems(createItems(result.getResult().getData()));

                        nextCursor = result.getResult().getNext();
                        hasMore = nextCursor != null;
                        loadingChanger.hideLoading();
                    }

                    @Override
                    public final void onFailure(Throwable ex) {
                        // loading is cleared on failure too, so the next loadMore can retry with
                        // the same cursor.
                        resetLoading();

                        LineCastApp.getSession().showToast(ErrorMessages.stringResForError(ex), 0);
                    }

                    private void resetLoading() {
                        loading = false;
                    }
                });
    }

    /**
     * Wraps each StreamView in a StreamItem tied to itemListener. Each item is numbered from
     * listModel.getItemCount(), taken at the time of the call. These positions feed the analytics
     * label in onSearchStreamItemEvent.
     */
    private ArrayList<ListItem> createItems(List<StreamView> list) {
        ArrayList<ListItem> result = new ArrayList<>();

        int size = list.size();
        int firstIndex = listModel.getItemCount();
        for (int i = 0; i < size; i++) {
            StreamItem item = StreamItem.create(list.get(i), itemListener);
            item.itemData = new ItemData(firstIndex + i);
            result.add(item);
        }

        return result;
    }

    @Subscribe
    public void onSearchStreamItemEvent(StreamItem.StreamItemEvent event) {
        AppLogger.logWithTag(TAG, "onSearchStreamItemEvent:" + event);
        if (event.action == StreamItem.StreamItemEvent.Action.Click) {
            // A blocked streamer's stream is not opened. Instead the user is asked to unblock
            // first, and the message text is wrapped to fit within 180 dp.
            if (ViewerBlockListManager.getInstance().isBlocked(event.streamView.getStreamer().getId())) {
                String formattedString = getString(R.string.linelivede_profilestreamblockedpopup_desc_unblocktowatch,
                        ViewUtils.wrapBidiNeutral(event.streamView.getStreamer().getName()));
                int maxWidth = DialogHelper.dpToPx(180);
                String content = ViewUtils.wrapTextToWidth(formattedString, maxWidth, getContext());

                DialogHelper.showConfirmDialog(getContext(), content,
                        new DialogAction(getString(R.string.userpage_unblock)) {
                            @Override
                            public void run() {
                                // Sends the unblock request for the clicked streamer. The cancel
                                // action does nothing.
                                ViewerBlockListManager.getInstance().unblockUser(new BlockRequest(event.streamView.getStreamer().getId(), null));
                            }
                        },
                        new DialogAction(getString(R.string.common_cancel)) {
                            @Override
                            public void run() {
                            }
                        }
                );
            } else {
                FragmentActivity activity = getActivity();
                // Collects the stream of every StreamItem in display order, so the player receives
                // the whole result list together with the clicked view.
                ArrayList<P7Stream> streamList = new ArrayList<>();
                for (ListItem listItem : listModel.items) {
                    if (listItem instanceof StreamItem) {
                        streamList.add(((StreamItem) listItem).stream);
                    }
                }
                AppNavigator.playStreamInList(activity, streamList, event.streamView, "Search - Streams");
                if (event.itemData != null) {
                    // The tracked label is 1-based, so the item at position 0 is reported as "1".
                    LineCastApp.getEventTracker().logActionWithTarget("Search", "StreamResultListOfStream", String.valueOf(event.itemData.position + 1));
                }
            }
        } else if (event.action == StreamItem.StreamItemEvent.Action.Streamer) {
            String userId = event.streamView.getStreamer().getId();
            AppNavigator.openStreamerPage(getActivity(), userId);
            if (event.itemData != null) {
                // For streamer taps, the streamer id is tracked rather than the position.
                LineCastApp.getEventTracker().logActionWithTarget("Search", "StreamResultListOfStreamer", userId);
            }
        }
    }

    @Subscribe
    public void onBookmarkUpdateEvent(BookmarkUpdate event) {
        // Applies the bookmark change to the matching items in the current list.
        BookmarkUpdateEvent.updateItems(listModel, event);
    }

    @Override
    public final void onResult(String userId, ResultContainer<PaginationContainer<P7Stream>> result) {

    }
    @Override
    public final void onError3(Throwable exception) {

    }

    /**
     * Shows the unblocked toast for every update, whatever userId or result holds.
     */
    @Override
    public final void onUpdate(String userId, ResultContainer<String> result) {
        LineCastApp.getSession().showToastMessage(
                getString(R.string.linelivede_streamlistblockedpopup_toast_unblocked),
                0,
                -1);
    }
}
