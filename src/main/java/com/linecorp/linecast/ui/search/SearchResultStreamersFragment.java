/*
 * Shows streamer and channel search results in one list, fed two ways: the parent
 * SearchResultsFragment pushes a combined search response through onSearch, and loadFirst and
 * loadNext fetch streamer pages through SearchService. Those requests use the query held in a view
 * model shared at the grandparent fragment. onSearch can build a channel section and a streamer
 * section with headers, while loadFirst replaces everything with streamers only and loadNext
 * appends streamer pages from nextCursor. The header fields, nextCursor and the inherited
 * isLoading and hasNext flags are state shared by these paths. Item clicks arrive as EventBus
 * events; they open the player or a page, log a 1-based position and may update the
 * recent-streamer history.
 */
package com.linecorp.linecast.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ChannelFollowingView;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.OnAirProgramPropView;
import com.linecorp.linecast.apiclient.p7model.P7SearchResponse;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;
import com.linecorp.linecast.apiclient.p7model.enums.SearchType;
import com.linecorp.linecast.apiservice.SearchService;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.PageCursor;
import com.linecorp.linecast.ui.common.listing.itemview.ChannelStreamerItem;
import com.linecorp.linecast.ui.common.listing.itemview.SearchResultStreamerItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.linecast.util.SearchHistoryStore;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchResultStreamersFragment extends ItemLoadFragment implements SearchResultsFragment.SearchResultsListener {

    private static final String TAG = "SearchResultStreamersFragment";
    /**
     * Sent with every streamer request and reported in SearchCompletedEvent; onCreate replaces it
     * when arguments are present.
     */
    private SearchType searchType = SearchType.NAME;
    /**
     * Query the list currently shows; set by onSearch and loadFirst and reused by loadNext for
     * later pages.
     */
    private String keyword;
    private StreamerSearchViewModel searchViewModel;

    /**
     * Cursor for the next streamer page; null means no more pages, and hasNext is kept equal to
     * nextCursor != null.
     */
    private String nextCursor;

    /**
     * A non-null value means a channel header was added since a search result or first page last
     * replaced the list; both headers are reset to null at that point. The streamer header and the
     * position offsets depend on it.
     */
    private SimpleTextItem channelCategoryTitle;
    /**
     * Set only when a channel header is also present, so the streamer header appears only below a
     * channel section; when non-null, streamer positions skip it as well.
     */
    private SimpleTextItem streamerCategoryTitle;

    private EventBus uiEventBus;

    public static SearchResultStreamersFragment newInstance() {
        return new SearchResultStreamersFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_results;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getParentFragment() != null
                && getParentFragment().getParentFragment() != null) {
            // Scoped to the grandparent fragment, so every fragment under that grandparent shares
            // one instance and its query; without a grandparent, searchViewModel stays null.
            searchViewModel = new ViewModelProvider(getParentFragment().getParentFragment())
                    .get(StreamerSearchViewModel.class);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            searchType = (SearchType) getArguments().getSerializable("SearchType");
        }

        // The fragment listens on both buses: item events come on the private one, and follow
        // status events on the default one. Both registrations are undone in onDestroy.
        uiEventBus = new EventBus();
        uiEventBus.register(this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        uiEventBus.unregister(this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        uiEventBus = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // A 2 dp top padding with clipToPadding off lets items scroll through the padding area
        // instead of being cut at it.
        recyclerView.setPadding(0, DisplayUtil.dpToPx(2), 0, 0);
        recyclerView.setClipToPadding(false);
        setRefreshEnabled(false);

        // Runs the first request as soon as the view exists; loadFirst returns early while a load
        // is running or when the shared query is empty.
        loadFirst();

        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Logs a page view each time this tab becomes visible to the user.
            LineCastApp.getEventTracker().logPage("Search - Streamers");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        SearchResultsFragment parentFragment = (SearchResultsFragment) getParentFragment();
        // Receives parent search results only while started; onStop removes the listener, so
        // results sent while stopped are not applied here.
        parentFragment.addSearchResultsListener(this);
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
        P7SearchResponse response = event.response;
        // A missing response only empties the list; the loading view, cursor and hasNext are left
        // as they were.
        if (null == response) {
            adapter.clearItems();
            return;
        }

        List<ChannelFollowingView> channelFollowingViews = response.getResult().getChannelViews();
        List<StreamerFollowingView> streamerFollowingViews = response.getResult().getStreamerViews().getData();
        if ((channelFollowingViews != null && !channelFollowingViews.isEmpty())
                || (streamerFollowingViews != null && !streamerFollowingViews.isEmpty())) {
            // Headers are reset together with the list, so the position offsets in the item
            // builders start from a clean state.
            adapter.clearItems();
            channelCategoryTitle = null;
            streamerCategoryTitle = null;

            if (channelFollowingViews != null && !channelFollowingViews.isEmpty()) {
                channelCategoryTitle = createSimpleTextItem(getString(R.string.liveglobal_searchresults_header_channels));
                // The header goes in first, so the channel items are built with total 1;
                // subtracting the header gives the first channel position 0.
                adapter.insertItem(0, channelCategoryTitle);
                adapter.appendItems(newItemListByChannelViewList(channelFollowingViews));
            }

            if (streamerFollowingViews != null && !streamerFollowingViews.isEmpty()) {
                // With streamers alone the list has no headers; the streamer header is added only
                // under a channel section.
                if (channelCategoryTitle != null) {
                    streamerCategoryTitle = createSimpleTextItem(getString(R.string.liveglobal_searchresults_header_streamers));
                    adapter.insertItem(adapter.getItemCount(), streamerCategoryTitle);
                }

                adapter.appendItems(newItemListByStreamerViewList(streamerFollowingViews));

                // Paging follows the streamer section: loadNext fetches only streamers, so channel
                // results come from this response alone.
                nextCursor = response.getResult().getStreamerViews().getNext();
                hasNext = nextCursor != null;
            }

            loadingViewChanger.showContent();
        } else {
            // With neither channels nor streamers, paging stops and an empty-result message takes
            // over the list area.
            nextCursor = null;
            hasNext = false;

            loadingViewChanger.showErrorMessage(getString(R.string.discover_search_no_result));
        }
    }

    /**
     * Reloads streamers for the shared query and replaces the whole list, so no headers or channel
     * items remain. It always requests the first page, without a cursor.
     */
    @Override
    public void loadFirst() {
        if (isLoading) return;
        if (TextUtils.isEmpty(searchViewModel.query)) return;

        keyword = searchViewModel.query;

        isLoading = true;

        loadingViewChanger.showProgress();

        // A null cursor asks for the first page.
        SearchService.loadFollowingStreamers(searchType.toString(), keyword, null,
                new LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<StreamerFollowingView>>>(this) {

                    private void finishLoading() {
                        isLoading = false;
                    }

                    @Override
                    public final void onResult(ResultContainer<PaginationContainer<StreamerFollowingView>> response) {
                        finishLoading();

                        List<StreamerFollowingView> streamerFollowingViews = response.getResult().getData();

                        if (streamerFollowingViews != null && !streamerFollowingViews.isEmpty()) {
                            // The headers are cleared before the items are built, so
                            // newItemListByStreamerViewList sees an empty adapter and no headers,
                            // and numbers streamers from 0.
                            adapter.clearItems();
                            channelCategoryTitle = null;
                            streamerCategoryTitle = null;
                            adapter.setItems(newItemListByStreamerViewList(streamerFollowingViews));

                            nextCursor = response.getResult().getNext();
                            hasNext = nextCursor != null;

                            loadingViewChanger.showContent();

                            // Posted on the default bus with the searchType and the adapter's item
                            // count; the empty branch below posts it too, counting whatever items
                            // are still in the adapter.
                            org.greenrobot.eventbus.EventBus.getDefault()
                                    .post(new SearchCompletedEvent(searchType, adapter.getItemCount()));
                        } else {
                            nextCursor = null;
                            hasNext = false;

                            loadingViewChanger.showErrorMessage(getString(R.string.discover_search_no_result));

                            org.greenrobot.eventbus.EventBus.getDefault()
                                    .post(new SearchCompletedEvent(searchType, adapter.getItemCount()));
                        }
                    }

                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        finishLoading();

                        // Errors on the first load take over the list area and offer a reload.
                        // Errors on later pages keep the list and show a toast (see loadNext).
                        loadingViewChanger.showError(ErrorMapper.iconForError(e),
                                ErrorMapper.messageForError(e), R.string.common_reload);
                    }
                });
    }

    @Override
    public void loadNext() {
        if (isLoading) {
            return;
        }

        isLoading = true;

        // Progress shows during the page request, and every outcome below returns to showContent,
        // so the existing list stays in place.
        loadingViewChanger.showProgress();

        // Uses the keyword and nextCursor left by the last onSearch, loadFirst or loadNext.
        SearchService.loadFollowingStreamers(searchType.toString(), keyword, nextCursor,
                new LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<StreamerFollowingView>>>(this) {

                    private void finishLoading() {
                        isLoading = false;
                    }

                    @Override
                    public final void onResult(ResultContainer<PaginationContainer<StreamerFollowingView>> response) {
                        finishLoading();

                        List<StreamerFollowingView> streamerFollowingViews = response.getResult().getData();

                        if (streamerFollowingViews != null && !streamerFollowingViews.isEmpty()) {
                            // The item that was last loses its hidden bottom line before the new
                            // page goes below it.
                            updateFinalItemLayout();
                            adapter.appendItems(newItemListByStreamerViewList(streamerFollowingViews));

                            nextCursor = response.getResult().getNext();
                            hasNext = nextCursor != null;

                            loadingViewChanger.showContent();
                        } else {
                            // An empty page ends paging but leaves the list as it is.
                            nextCursor = null;
                            hasNext = false;

                            loadingViewChanger.showContent();
                        }
                    }

                    @Override
                    public final void handleUnhandledError(Throwable e) {
                        finishLoading();

                        loadingViewChanger.showContent();
                        // Errors on a later page only show a short toast.
                        LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Builds channel items bound to the private bus, each with a PageCursor holding its position
     * among results. total is read before the new items are added; in onSearch the header is
     * already inserted, so total is 1 and the offsets run 0, 1, 2 and so on.
     */
    private ArrayList<ItemView> newItemListByChannelViewList(List<ChannelFollowingView> channelFollowingViews) {
        ArrayList<ItemView> list = new ArrayList<>();

        int size = channelFollowingViews.size();
        int total = adapter.getItemCount();

        for (int localPosition = 0; localPosition < size; ++localPosition) {
            ChannelFollowingView channelFollowingView = channelFollowingViews.get(localPosition);

            ChannelStreamerItem streamerItem = new ChannelStreamerItem(channelFollowingView,
                    uiEventBus);
            // position among result items, not counting the section header
            streamerItem.listener = new PageCursor(total - (channelCategoryTitle == null ? 0 : 1)
                    + localPosition);

            list.add(streamerItem);
        }

        return list;
    }

    /**
     * Builds streamer items whose offsets skip any header in the adapter. Example: a channel
     * header, 3 channels and a streamer header give total 5, so streamers start at 5 - 1 - 1 = 3,
     * right after the channels. The third constructor argument is true only for the last item of
     * the batch.
     */
    private ArrayList<ItemView> newItemListByStreamerViewList(List<StreamerFollowingView> streamerFollowingViews) {
        ArrayList<ItemView> list = new ArrayList<>();

        int size = streamerFollowingViews.size();
        int total = adapter.getItemCount();

        for (int localPosition = 0; localPosition < size; ++localPosition) {
            StreamerFollowingView streamerFollowingView = streamerFollowingViews.get(localPosition);

            SearchResultStreamerItem streamerItem = new SearchResultStreamerItem(
                    streamerFollowingView,
                    recyclerApngManager,
                    localPosition == size - 1,
                    uiEventBus
            );
            // position among result items, not counting the section headers
            streamerItem.listener = new PageCursor(total - (channelCategoryTitle == null ? 0 : 1)
                    - (streamerCategoryTitle == null ? 0 : 1)
                    + localPosition);

            list.add(streamerItem);
        }

        return list;
    }

    @org.greenrobot.eventbus.Subscribe
    public void onStreamerItemEvent(SearchResultStreamerItem.StreamerClickEvent event) {
        Logger.debug(TAG, "onStreamerItemEvent:" + event);

        // Only plain clicks are handled; other event types are ignored.
        if (event.type == SearchResultStreamerItem.StreamerClickEvent.StreamerClickType.Click) {
            // A live streamer that has a stream property opens the player; any other streamer
            // opens the streamer page.
            if (event.streamer.getOnAir()
                    && null != event.streamer.getOnAirStreamProp()) {
                PageNavigator.playOnAirUser(getActivity(), event.streamer, "Search - Streamers");
            } else {
                PageNavigator.openStreamerPage(getActivity(), event.streamer.getId());
            }

            if (event.listener != null) {
                // offset is 0-based, so the log target is the 1-based position: offset 3 logs "4".
                LineCastApp.getEventTracker().logActionWithTarget("Search", "StreamerResultList", String.valueOf(event.listener.offset + 1));
            }

            // Moves the clicked streamer to the front of the saved list: saved [b, a, c] and a
            // click on a gives [a, b, c]. Saved ids are copied in order, skipping the clicked one,
            // until the list holds 20.
            if (SearchHistoryStore.isAutoSaveEnabled(getContext())) {
                // update search history value
                StreamerSearchViewModel viewModel = this.searchViewModel;
                Context context = getContext();
                String streamerId = event.streamer.getId();
                ArrayList<String> recentIds = new ArrayList<>();
                recentIds.add(streamerId);
                ArrayList<String> savedIds = viewModel.getStreamerIds().getValue();
                if (savedIds != null) {
                    for (String savedId : savedIds) {
                        if (recentIds.size() < 20 && !recentIds.contains(savedId)) {
                            recentIds.add(savedId);
                        }
                    }
                }
                // Both the shared view model and the stored history get the new list.
                viewModel.getStreamerIds().setValue(recentIds);
                SearchHistoryStore.saveSearchHistory(context, recentIds);
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onChannelStreamerItemEvent(ChannelStreamerItem.StreamerEvent event) {
        Logger.debug(TAG, "onChannelStreamerItemEvent:" + event);

        if (event.type == ChannelStreamerItem.StreamerEvent.EventType.Click) {
            ChannelView channelView = event.channel.getChannel();
            OnAirProgramPropView onAirProgramProp = channelView.getOnAirProgramProp();

            // A channel counts as on air only when it has an on-air program with a program id.
            boolean isOnAir = onAirProgramProp != null
                    && onAirProgramProp.getProgramId() != null;

            if (isOnAir) {
                PageNavigator.playChannelProgram(getActivity(), onAirProgramProp.getProgramId());
            } else {
                PageNavigator.openChannelPage(getActivity(), channelView.getChannelId());
            }

            if (event.listener != null) {
                // Channel clicks are logged under the same list name as streamer clicks, with the
                // same 1-based position.
                LineCastApp.getEventTracker().logActionWithTarget("Search", "StreamerResultList", String.valueOf(event.listener.offset + 1));
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onFollowingEvent(FollowStatusEvent followStatusEvent) {
        // Follow status changes arrive on the default bus and are offered to every list item.
        updateStreamerItemFollowerCount(followStatusEvent, adapter.items);
    }

    /**
     * Headers or channel items at the end of the list are left unchanged; only a streamer item is
     * updated.
     */
    private void updateFinalItemLayout() {
        ItemView last = adapter.items.get(adapter.items.size() - 1);
        if (last != null && last instanceof SearchResultStreamerItem) {
            ((SearchResultStreamerItem) last).hideBottomLine = false;
        }
    }

    private void updateStreamerItemFollowerCount(FollowStatusEvent followStatusEvent, ArrayList<ItemView> list) {
        // An event without a target id changes nothing, and the adapter is not refreshed.
        if (followStatusEvent == null || followStatusEvent.getTargetId() == null) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            ItemView item = list.get(i);

            if (item != null) {
                // Each item that implements FollowerCountListener decides for itself whether the
                // event concerns it.
                if (item instanceof FollowerCountListener) {
                    ((FollowerCountListener) item).updateFollowerCount(followStatusEvent);
                }
            }
        }

        // One full refresh after all items are updated, instead of notifications per item.
        adapter.notifyDataSetChanged();
    }

    private SimpleTextItem createSimpleTextItem(String text) {
        SimpleTextItem item = SimpleTextItem.Companion.create(text, null);

        // Runs on the header's TextView: no compound drawables, black 14 sp bold text and dp
        // paddings.
        item.textStyleChanger = (textView) -> {
            textView.setCompoundDrawables(null, null, null, null);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(14);
            textView.setPadding(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(4.5f), 0,
                    DisplayUtil.dpToPx(5));
            // The relative padding set after the absolute one puts the 5.5 dp on the start side in
            // right-to-left layouts too.
            textView.setPaddingRelative(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(4.5f), 0,
                    DisplayUtil.dpToPx(5));
            // Passing the current typeface keeps its family and only adds bold.
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        };

        return item;
    }

    /**
     * Posted on the default bus after each loadFirst response, carrying the search type and the
     * adapter's item count at that moment.
     */
    public static final class SearchCompletedEvent {
        public int itemCount;
        public SearchType searchType;

        public SearchCompletedEvent(SearchType searchType, int itemCount) {
            this.itemCount = itemCount;
            this.searchType = searchType;
        }
    }

    /**
     * Implemented by list items that show follower counts; updateStreamerItemFollowerCount calls
     * it for every such item on each follow status event.
     */
    public interface FollowerCountListener {

        void updateFollowerCount(FollowStatusEvent followStatusEvent);
    }

}
