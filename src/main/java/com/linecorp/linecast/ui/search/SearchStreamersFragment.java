/*
 * Shows the channels and streamers tab of search results. The parent SearchResultsFragment pushes
 * each result through SearchEventListener while this fragment is between onStart and onStop;
 * onSearchResult builds an optional channels header with channel rows, then streamer rows under a
 * header that only appears when channels are shown. loadMore fetches more streamers from
 * P7SearchApi with the saved query and cursor, and both paths number rows so that header rows are
 * not counted. Rows are built with a private EventBus, and this fragment, passed to a(...) on that
 * bus and on the default one, carries the @Subscribe handlers for row clicks and FollowEvent.
 */
package com.linecorp.linecast.ui.search;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7SearchApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.ChannelFollowingView;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.OnAirProgramPropView;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;
import com.linecorp.linecast.event.follow.FollowEvent;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemData;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.itemview.ChannelStreamerItem;
import com.linecorp.linecast.ui.common.listing.itemview.SearchResultStreamerItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchStreamersFragment extends ItemLoadFragment
        implements SearchResultsFragment.SearchEventListener {

    private static final String LOG_TAG = "a";

    /**
     * Keyword of the last result, reused by loadMore so later pages match the search shown.
     */
    private String query;
    /**
     * Cursor for the next streamer page; null means there is nothing more to fetch, and hasMore is
     * set from it.
     */
    private String nextCursor;
    private int searchGeneration;
    /**
     * Null unless that header row was inserted; createStreamerItems subtracts one position for
     * each header that is present.
     */
    private SimpleTextItem channelsHeader;
    private SimpleTextItem streamersHeader;
    private EventBus itemEventBus;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up in onCreate and undone in onDestroy, so it spans the whole fragment life rather
        // than each view; the bus is then dropped.
        itemEventBus = new EventBus();
        itemEventBus.register(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        itemEventBus.unregister(this);
        EventBus.getDefault().unregister(this);
        itemEventBus = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // A 2dp top gap; with clipToPadding off, rows still scroll through that gap instead of
        // being cut at it.
        recyclerView.setPadding(0, DisplayUtils.dpToPx(2.0F), 0, 0);
        recyclerView.setClipToPadding(false);
        // Results arrive from the parent fragment, so a pull-to-refresh gesture has nothing to
        // reload here.
        disableSwipeRefresh();
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            LineCastApp.getEventTracker().logPage("Search - Streamers");
        }
    }

    @Override
    public void onStart() {
        // The listener is attached only while started; the cast throws ClassCastException if the
        // parent is any other fragment type.
        super.onStart();
        ((SearchResultsFragment) getParentFragment()).addSearchEventListener(this);
    }

    @Override
    public void onStop() {
        ((SearchResultsFragment) getParentFragment()).removeSearchEventListener(this);
        // The keyboard from the parent's search box is hidden when this tab stops.
        KeyboardUtils.hideKeyboard(getActivity());
        super.onStop();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_search_results;
    }

    @Override
    public final void onSearchResult(SearchResultsFragment.SearchEvent event) {
        this.query = event.keyword;
        searchGeneration++;
        // A null response empties the list but leaves nextCursor and hasMore as they were.
        if (event.response == null) {
            listModel.clear();
        } else {
            final List<ChannelFollowingView> channels = event.response.getResult().getChannelViews();
            // getStreamerViews() is used without a null check; only its data list may be null.
            final List<StreamerFollowingView> streamers = event.response.getResult().getStreamerViews().getData();
            // With neither channels nor streamers, paging stops and the no-result message is
            // shown.
            if ((channels == null || channels.isEmpty()) && ((streamers == null || streamers.isEmpty()))) {
                nextCursor = null;
                hasMore = false;
                loadingChanger.showMessage(getString(R.string.discover_search_no_result));
            } else {
                // Both headers are reset with the list, so position offsets never count headers
                // from an earlier search.
                listModel.clear();
                channelsHeader = null;
                streamersHeader = null;
                nextCursor = null;
                hasMore = false;

                if (channels != null && !channels.isEmpty()) {//채널 헤더&리스트 삽입
                    channelsHeader = createHeaderItem(getString(R.string.liveglobal_searchresults_header_channels));
                    listModel.insertItem(0, channelsHeader);
                    ArrayList<ListItem> list = new ArrayList<>();
                    // The header was just inserted into an empty list, so the count is 1 and the
                    // offset 0; channel positions start at 0.
                    int heightCount = listModel.getItemCount() - (channelsHeader == null ? 0 : 1);
                    for (int i = 0, size = channels.size(); i < size; i++) {
                        ChannelFollowingView channel = channels.get(i);
                        ChannelStreamerItem item = new ChannelStreamerItem(channel, itemEventBus);
                        item.itemData = new ItemData((heightCount + i));
                        list.add(item);
                    }
                    listModel.addItems(list);
                }

                if (streamers != null && !streamers.isEmpty()) {//스트리머 헤더&리스트 삽입
                    // A streamers header appears only when a channels header sits above it; a
                    // streamers-only result has no header at all.
                    if (channelsHeader != null) {
                        streamersHeader = createHeaderItem(getString(R.string.liveglobal_searchresults_header_streamers));
                        listModel.insertItem(listModel.getItemCount(), streamersHeader);
                    }
                    listModel.addItems(createStreamerItems(streamers));

                    // Only set when streamers are present; a channels-only result leaves
                    // paging off.
                    nextCursor = event.response.getResult().getStreamerViews().getNext();
                    hasMore = nextCursor != null;
                }
                loadingChanger.showContent();
            }
        }
    }

    @Override
    public final void loadMore() {
        if (loading) {
            return;
        }
        loading = true;
        // Shown for every page fetch; success and failure both replace it with showContent.
        loadingChanger.showLoading();
        final String keyword = query;
        final int generation = searchGeneration;
        // Query and cursor are copied into finals before the async call starts.
        final String cursor = nextCursor;
        // Requests up to 50 streamers per page.
        LineCastApp.getService(P7SearchApi.class).getStreamerList(keyword, cursor, 50L).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiCallback3(this) {
            @Override
            public final void onSuccess(Object o) {
                ResultContainer resultContainer = (ResultContainer) o;
                // Only clears the loading flag; indicators are handled in each branch.
                finishLoading();
                if (generation != SearchStreamersFragment.this.searchGeneration) {
                    return;
                }
                final List<StreamerFollowingView> streamers = (List<StreamerFollowingView>) ((PaginationContainer) resultContainer.getResult()).getData();
                // An empty page ends paging even if the previous page returned a cursor.
                if (streamers == null || streamers.isEmpty()) {
                    nextCursor = null;
                    hasMore = false;
                    loadingChanger.showContent();
                } else {
                    listModel.addItems(createStreamerItems(streamers));

                    nextCursor = ((PaginationContainer) resultContainer.getResult()).getNext();
                    hasMore = nextCursor != null;
                    loadingChanger.showContent();
                }
            }

            @Override
            public final void onFailure(Throwable e) {
                finishLoading();
                if (generation == SearchStreamersFragment.this.searchGeneration) {
                    loadingChanger.showContent();
                }
                LineCastApp.getSession().showToast(ErrorMessages.stringResForError(e), Toast.LENGTH_SHORT);
            }

            private void finishLoading() {
                SearchStreamersFragment.this.loading = false;
            }
        });
    }

    private ArrayList<ListItem> createStreamerItems(List<StreamerFollowingView> streamers) {
        ArrayList<ListItem> list = new ArrayList<>();
        // Turns list size into a count of data rows: a channels header, 3 channels and a streamers
        // header give 5 items, so the first streamer gets position 3; on the next page, with 50
        // streamers added, 55 items give 53.
        int heightCount = listModel.getItemCount() - (channelsHeader == null ? 0 : 1) - (streamersHeader == null ? 0 : 1);
        for (int i = 0, size = streamers.size(); i < size; i++) {
            StreamerFollowingView streamer = streamers.get(i);
            SearchResultStreamerItem item = new SearchResultStreamerItem(streamer, itemEventBus);
            item.itemData = new ItemData((heightCount + i));
            list.add(item);
        }
        return list;
    }

    /**
     * Bold black 14sp text with no drawables, padded 5.5dp at the start, 4.5dp on top and 5dp
     * below; setPaddingRelative follows setPadding for right-to-left layouts.
     */
    private SimpleTextItem createHeaderItem(String title) {
        SimpleTextItem item = SimpleTextItem.create(title, null);
        item.styler = new SimpleTextItem.TextStyler() {
            @Override
            public final void decorate(TextView textView) {
                textView.setCompoundDrawables(null, null, null, null);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(14.0F);
                textView.setPadding(DisplayUtils.dpToPx(5.5F), DisplayUtils.dpToPx(4.5F), 0, DisplayUtils.dpToPx(5.0F));
                textView.setPaddingRelative(DisplayUtils.dpToPx(5.5F), DisplayUtils.dpToPx(4.5F), 0, DisplayUtils.dpToPx(5.0F));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }
        };
        return item;
    }

    @Subscribe
    public void onStreamerItemEvent(SearchResultStreamerItem.ItemEvent event) {
        AppLogger.debug(LOG_TAG, "onStreamerItemEvent:" + event);

        if (event.type == SearchResultStreamerItem.ItemEvent.EventType.Click) {
            StreamerFollowingView streamer = event.streamer;
            // A streamer on air with stream details is played directly; otherwise their page
            // opens.
            if (streamer.isOnAir() && streamer.getOnAirStreamProp() != null) {
                AppNavigator.playStreamById(getActivity(),
                        streamer.getOnAirStreamProp().getOnAirStreamId(), "Search - Streamers");
            } else {
                AppNavigator.openStreamerPage(getActivity(), streamer.getId());
            }

            if (event.itemData != null) {
                // Channels and streamers share this label; because streamer positions continue
                // after the channels, each rank is unique within one result list.
                LineCastApp.getEventTracker().logActionWithTarget("Search", "StreamerResultList",
                        String.valueOf(event.itemData.position + 1));
            }
        }
    }

    @Subscribe
    public void onChannelStreamerItemEvent(ChannelStreamerItem.ChannelStreamerEvent event) {
        AppLogger.debug(LOG_TAG, "onChannelStreamerItemEvent:" + event);

        if (event.action == ChannelStreamerItem.ChannelStreamerEvent.Action.Click) {
            ChannelView channel = event.channelFollowing.getChannel();
            OnAirProgramPropView programProp = channel.getOnAirProgramProp();
            // A program ID means the channel is live, so the program plays; otherwise the channel
            // page opens.
            if (programProp != null && (programProp.getProgramId() != null)) {
                AppNavigator.playProgramById(getActivity(), programProp.getProgramId());
            } else {
                AppNavigator.openChannelPage(getActivity(), channel.getChannelId());
            }

            if (event.itemData != null) {
                LineCastApp.getEventTracker().logActionWithTarget("Search", "StreamerResultList",
                        String.valueOf(event.itemData.position + 1));
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onFollowingEvent(FollowEvent event) {
        ArrayList<ListItem> listItems = listModel.items;

        // Events without data are ignored before any row is visited.
        if (event == null || event.data == null) {
            return;
        }

        for (int i = 0; i < listItems.size(); i++) {
            ListItem listItem = listItems.get(i);
            // Each row that implements FollowingListener updates itself; one notifyDataSetChanged
            // afterwards redraws the whole list.
            if (null != listItem && listItem instanceof FollowingListener) {
                FollowingListener f = (FollowingListener) listItem;
                f.onFollowingChanged(event);
            }
        }
        listModel.notifyDataSetChanged();
    }

    /**
     * Implemented by rows that show follow state, so onFollowingEvent can pass them each
     * FollowEvent.
     */
    public interface FollowingListener {
        void onFollowingChanged(FollowEvent event);
    }
}
