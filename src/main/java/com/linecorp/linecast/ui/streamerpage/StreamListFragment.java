/*
 * Shows one streamer's streams as a paged list inside a streamer page parent fragment.
 * onCreateView takes the profile and info header items from the parent and loads the first page of
 * up to 50 streams through the authenticated API. Scrolling near the end loads later pages from
 * nextCursor, which each response updates. Items report clicks on a bus owned by this fragment,
 * which is registered in onCreateView and unregistered in onDestroyView, while the default bus
 * delivers bookmark changes. On-air streams become large items below the headers and archived
 * streams become numbered rows, with a title row between them; clicking a blocked streamer opens
 * an unblock dialog instead of playing.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7StreamerApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.UserPageItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.PageCursor;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.NoFoundItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.linecast.ui.common.listing.itemview.StreamerPageLargeItem;
import com.linecorp.linecast.ui.common.listing.itemview.UserPageNewStreamItem;
import com.linecorp.linecast.ui.p7player.bookmark.BookmarkUpdate;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StreamListFragment extends UserPageItemLoadFragment {

    /**
     * Key under which newInstance stores the streamer id and onCreate reads it back.
     */
    private static final String ARG_STREAMER_ID = "ARG_STREAMER_ID";

    /**
     * Passed as the limit on every getStreamList request, for first and later pages alike.
     */
    private static final int LIMIT_STREAM_COUNT = 50;
    public static final String TAG = "StreamListFragment";

    /**
     * Streamer whose streams are requested; it also supplies the id in the unblock request sent
     * from requestUnBlock.
     */
    @NonNull
    private String streamerId;

    /**
     * Cursor returned by the last successful page and sent with the next request; null asks for
     * the first page and, after a response, marks that no pages remain.
     */
    @Nullable
    String nextCursor;

    /**
     * Bus private to this fragment; it is handed to every item created here so their click events
     * reach uiEventListener and not the global bus.
     */
    @NonNull
    EventBus uiEventBus;

    /**
     * Header rows taken from the parent by getInfoItem; they stay null when the parent is not a
     * StreamerPageEndFragment or supplies none.
     */
    StreamerInfoItem streamerInfoItem = null;
    StreamerProfileListItem streamerProfileListItem = null;

    public StreamListFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the id in the arguments bundle rather than a field, so onCreate can read it whenever
     * the framework creates the fragment.
     */
    public static StreamListFragment newInstance(@NonNull String streamerId) {
        Bundle args = new Bundle();
        args.putString(ARG_STREAMER_ID, streamerId);

        StreamListFragment fragment = new StreamListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView registers uiEventListener on it and before
        // any item is built with it.
        uiEventBus = new EventBus();

        Bundle bundle;
        // Without arguments streamerId stays unset and later requests carry no id.
        if ((bundle = getArguments()) != null) {
            streamerId = bundle.getString(ARG_STREAMER_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootView);

        // Fetched before loadFirst so the first page can place the header rows.
        getInfoItem();

        // Loads only when the adapter holds nothing, so rows the adapter already has are not
        // requested again.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }

        // Paired with the unregister calls in onDestroyView; greenrobot EventBus throws when the
        // same subscriber is registered twice.
        uiEventBus.register(uiEventListener);
        EventBus.getDefault().register(this);

        int screenWidth = DisplayUtil.getScreenWidth();
        // This layout manager also reports the scroll offset that the listener forwards to the
        // parent.
        final StreamerLinearLayoutManager layoutManager = new StreamerLinearLayoutManager(getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (hasNext && !isLoading) {
                    int endThreshold = 5;

                    // Paging fires once the last visible position reaches item count minus 5 or
                    // beyond. With 60 items it triggers from position 55. The hasNext and isLoading
                    // checks above keep it from requesting past the end or twice at once.
                    if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - endThreshold) {
                        loadNext();
                    }
                }

                // offset 계산
                int offset = layoutManager.getScrollOffset();
                // Runs on every scroll event, whether or not a page is requested, so the parent
                // can follow the offset against the screen width.
                setToolBarAlpha(offset, screenWidth);
            }
        });

        //birthday banner 뜨는 공간 확보
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
                // Only the last adapter position gets a bottom inset equal to the parent's banner
                // height, which leaves room below the final row; every other row gets none.
                int itemPosition = parent.getChildAdapterPosition(view);
                if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                    outRect.set(0, 0, 0, getBirthdayBannerHeight());
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        uiEventBus.unregister(uiEventListener);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Receives clicks from both row types; each handler checks the block list before it plays
     * anything.
     */
    private Object uiEventListener = new Object() {
        @Subscribe
        public final void onStreamItemEvent(UserPageNewStreamItem.StreamItemEvent event) {
            if (event.type == UserPageNewStreamItem.StreamItemEvent.EventType.Click) {
                if (ViewerBlockListManager.getInstance().isBlocked(event.stream.getStreamer().getId())) {
                    requestUnBlock(event.stream.getStreamer().getName());
                } else {
                    // The player gets every stream now in the adapter, in list order, together
                    // with the clicked one.
                    PageNavigator.playStream(getActivity(), getStreams(), event.stream, "UserPage");

                    if (event.listener != null) {
                        // Rows with a channel snapshot are logged as Channel_Archive and others as
                        // Archive; the large-item handler below logs Live.
                        String category = event.stream.getChannelSnapshot() != null ? "Channel_Archive" : "Archive";

                        LineCastApp.getEventTracker().logActionWithAndroidPairs("UserPage", "Stream_Click", category,
                                new Pair<>(1, event.stream.getStreamId()),
                                new Pair<>(2, event.stream.getStreamer().getId()));
                    }
                }
            }
        }

        @Subscribe
        public final void onStreamLargeItemEvent(StreamerPageLargeItem.StreamClickEvent event) {
            if (event.type == StreamerPageLargeItem.StreamClickEvent.ActionType.Click) {
                if (ViewerBlockListManager.getInstance().isBlocked(event.streamView.getStreamer().getId())) {
                    requestUnBlock(event.streamView.getStreamer().getName());
                } else {
                    PageNavigator.playStream(getActivity(), getStreams(), event.streamView, "UserPage");

                    LineCastApp.getEventTracker().logActionWithAndroidPairs("UserPage", "Stream_Click", "Live",
                            new Pair<>(1, event.streamView.getStreamId()),
                            new Pair<>(2, event.streamView.getStreamer().getId()));
                }
            }
        }
    };

    /**
     * Clears the cursor and re-reads the headers before a refresh load. If a load is already
     * running, loadData drops this call, but the cursor has already been cleared.
     */
    public void reloadList() {
        nextCursor = null;
        getInfoItem();
        loadFirst();
    }

    @Override
    public void loadFirst() {
        loadData(true);
    }

    @Override
    public void loadNext() {
        loadData(false);
    }

    /**
     * Shared by loadFirst and loadNext: refresh true rebuilds the whole list, false appends one
     * page. The isLoading flag stops overlapping requests and is cleared by finishLoading on both
     * result and error.
     */
    private void loadData(final boolean refresh) {
        if (isLoading) {
            return;
        }
        isLoading = true;

        LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<StreamView>>> callback = new LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<StreamView>>>(StreamListFragment.this) {
            @Override
            public void onResult(ResultContainer<PaginationContainer<StreamView>> container) {
                // Cleared before any branch, so the early return for an empty page also releases
                // the guard.
                finishLoading();
                List<StreamView> streamViews = container.getResult().getData();

                ArrayList<ItemView> items = new ArrayList<>();
                // Insertion point just below the headers and on-air items. With profile and info
                // present and one on-air stream from the parent it reaches 3, and an on-air stream
                // found in the page then goes to index 3 and moves it to 4.
                int targetPos = 0;

                // An empty or missing page ends paging. On refresh the list is rebuilt as header
                // plus the "not found" row. On a later page the existing rows are left untouched.
                // On refresh the content view is shown as well.
                if (streamViews == null || streamViews.isEmpty()) {
                    nextCursor = null;
                    hasNext = false;
                    if (refresh) {
                        addUserInfo(items);
                        // When the info item exists, addUserInfo has already set the adapter with
                        // its own not-found row. Otherwise the list holds at most the profile
                        // item, and the not-found row is added here.
                        if (streamerInfoItem == null) {
                            items.add(new NoFoundItem(getZeroTextResourceId()));
                            adapter.setItems(items);
                        }
                        showContentView();
                    }
                    return;
                }

                if (refresh) {
                    if (streamerProfileListItem != null) {
                        items.add(streamerProfileListItem);
                        targetPos++;
                    }

                    if (streamerInfoItem != null) {
                        items.add(streamerInfoItem);
                        targetPos++;
                    }
                    //add onair
                    StreamView onAirStreamView = null;
                    // The parent's current on-air stream goes directly under the headers, and the
                    // profile item is pointed at that stream.
                    if (getParentFragment() instanceof StreamerPageEndFragment &&
                            ((StreamerPageEndFragment) getParentFragment()).getHomeStreamer() != null) {
                        onAirStreamView = ((StreamerPageEndFragment) getParentFragment()).getHomeStreamer().getOnairStream();
                    }
                    if (onAirStreamView != null) {
                        items.add(targetPos, StreamerPageLargeItem.create(onAirStreamView, recyclerApngManager, uiEventBus));
                        targetPos++;
                        if (streamerProfileListItem != null) {
                            streamerProfileListItem.stream = onAirStreamView;
                        }
                    }

                }
                int size = streamViews.size();
                // Base index for numbering rows on appended pages. With 53 items already in the
                // adapter, the first row of the next page is numbered 52.
                int archiveStreamRange = refresh ? 0 : adapter.getItemCount() - 1;

                for (int i = 0; i < size; i++) {
                    StreamView streamView = streamViews.get(i);
                    // On-air entries are inserted at targetPos instead of appended, so they stay
                    // above the archive rows even when the page mixes them. The last one seen
                    // becomes the profile item's stream.
                    if (streamView.isOnAir()) {
                        items.add(targetPos, StreamerPageLargeItem.create(streamView, recyclerApngManager, uiEventBus));
                        ++targetPos;
                        if (streamerProfileListItem != null) {
                            streamerProfileListItem.stream = streamView;
                        }
                        continue;
                    }

                    UserPageNewStreamItem item = new UserPageNewStreamItem(streamView, uiEventBus);
                    // The index counts every entry of the page, on-air ones included, so on-air
                    // entries leave gaps in the numbering.
                    item.listener = new PageCursor(archiveStreamRange + i);
                    items.add(item);
                }

                if (refresh) {
                    if (items.size() > 0) {
                        // Inserted at targetPos, which places the title between the on-air block
                        // and the first archive row.
                        SimpleTextItem titleItem = SimpleTextItem.Companion.create(getString(R.string.userpage_streamlist_title), null);
                        titleItem.textStyleChanger = new SimpleTextItem.TextStyleChanger() {
                            @Override
                            public void changeTextStyle(TextView textView) {
                                textView.setCompoundDrawables(null, null, null, null);
                                textView.setTextColor(Color.BLACK);
                                textView.setTextSize(14.0f);
                                textView.setPadding(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(4.5f), 0, DisplayUtil.dpToPx(5.0f));
                                // Uses the same values as the line above; the relative call puts
                                // the 5.5dp inset on the start side, which is the right side in
                                // right-to-left layouts.
                                textView.setPaddingRelative(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(4.5f), 0, DisplayUtil.dpToPx(5.0f));
                                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                            }
                        };
                        items.add(targetPos, titleItem);
                    }
                    // A refresh replaces everything in the adapter, and a later page is appended
                    // after the existing rows.
                    adapter.setItems(items);
                } else {
                    adapter.appendItems(items);
                }

                recyclerApngManager.clearViews();
                nextCursor = container.getResult().getNext();
                // A null cursor sets hasNext to false, which stops the scroll listener from
                // requesting further pages.
                hasNext = nextCursor != null;
                showContentView();
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                // hasNext and nextCursor are left as they were, so a later scroll can request the
                // same page again.
                finishLoading();
                showErrorView(ErrorMapper.messageForError(e));
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), 0);
            }

            public boolean isLifecycleValid() {
                // The base class keeps its own lifecycle check private, so nothing calls this
                // method; if called it would rebuild the list through addUserInfo.
                finishLoading();
                ArrayList<ItemView> itemViewList = new ArrayList<>();
                addUserInfo(itemViewList);
                return true;
            }

            private void finishLoading() {
                isLoading = false;
            }
        };
        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7StreamerApi.class).getStreamList(streamerId, nextCursor, LIMIT_STREAM_COUNT),
                callback, false);
    }

    /**
     * Always clears the adapter first. When the info item exists, it fills the list with profile,
     * info, the parent's on-air stream and a not-found row, then sets the adapter. Otherwise the
     * adapter stays empty and the caller's list gets only the profile item.
     */
    final void addUserInfo(final ArrayList<ItemView> itemViewList) {
        adapter.clearItems();

        if (streamerProfileListItem != null) {
            itemViewList.add(streamerProfileListItem);
        }
        if (streamerInfoItem != null) {

            int zeroTextRes = getZeroTextResourceId();

            // Uses the same empty-list text as getZeroTextResourceId.
            NoFoundItem noFoundItem = new NoFoundItem(zeroTextRes);

            itemViewList.add(streamerInfoItem);

            //add onair
            StreamView onAirStreamView = null;
            if (getParentFragment() instanceof StreamerPageEndFragment &&
                    ((StreamerPageEndFragment) getParentFragment()).getHomeStreamer() != null) {
                onAirStreamView = ((StreamerPageEndFragment) getParentFragment()).getHomeStreamer().getOnairStream();
            }
            if (onAirStreamView != null) {
                itemViewList.add(StreamerPageLargeItem.create(onAirStreamView, recyclerApngManager, uiEventBus));
                if (streamerProfileListItem != null) {
                    streamerProfileListItem.stream = onAirStreamView;
                }
            }

            itemViewList.add(noFoundItem);
            adapter.setItems(itemViewList);
            recyclerApngManager.clearViews();
        }
    }

    /**
     * The name is wrapped for left-to-right display and the message is broken to fit 180dp.
     * Confirming sends a BlockRequest built from this fragment's streamerId, and cancelling does
     * nothing.
     */
    private void requestUnBlock(String streamerName) {
        String contentText = getString(R.string.linelivede_profilestreamblockedpopup_desc_unblocktowatch,
                ViewLayoutUtils.wrapLtr(streamerName));
        String wrappedMessage = ViewLayoutUtils.insertLineBreak(contentText, UiUtil.dipToPixelsInt(180), getContext());
        UiUtil.showButtonDialog(getContext(), wrappedMessage,
                new LabeledRunnable(getString(R.string.userpage_unblock)) {
                    @Override
                    public void run() {
                        ViewerBlockListManager.getInstance().unblockUser(new BlockRequest(streamerId, null));
                    }
                },
                new LabeledRunnable(getString(R.string.common_cancel)) {
                    @Override
                    public void run() {
                    }
                });
    }

    /**
     * Walks the adapter in order and keeps only stream rows of both kinds; headers, the title and
     * the not-found row are skipped.
     */
    private ArrayList<P7Stream> getStreams() {
        ArrayList<P7Stream> streams = new ArrayList<>();
        for (ItemView item : adapter.items) {
            if (item instanceof UserPageNewStreamItem) {
                streams.add(((UserPageNewStreamItem) item).stream);
            } else if (item instanceof StreamerPageLargeItem) {
                streams.add(((StreamerPageLargeItem) item).streamView);
            }
        }
        return streams;
    }

    /**
     * Counts archive rows of the requested kind, channel or plain, at positions below
     * adapterPosition, after shifting by one when the list starts with a title. For items info,
     * title, channel row, plain row, plain row with position 4 and plain kind, indices 0 to 3 are
     * checked and the result is 1.
     */
    private int getArchiveOrder(boolean isChannelStream, int adapterPosition) {
        List<ItemView> list = adapter.items;
        int listSize = list.size();
        if (listSize > 0 && list.get(0) instanceof SimpleTextItem) {
            adapterPosition += 1;
        }
        int order = 0;
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            if (i + 1 > adapterPosition) {
                break;
            }

            ItemView itemView = adapter.items.get(i);
            if (itemView instanceof UserPageNewStreamItem) {
                UserPageNewStreamItem streamItem = (UserPageNewStreamItem) itemView;
                if (isChannelStream) {
                    if (streamItem.stream.getChannelSnapshot() != null) {
                        ++order;
                    }
                } else {
                    if (streamItem.stream.getChannelSnapshot() == null) {
                        ++order;
                    }
                }
            }
        }
        return order;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_stream_list_recyclerview;
    }

    @Override
    public int getZeroTextResourceId() {
        return R.string.userpage_no_streamlist;
    }

    /**
     * When the parent is not a StreamerPageEndFragment, both fields keep their previous values.
     */
    private void getInfoItem() {
        if (getParentFragment() instanceof StreamerPageEndFragment) {
            this.streamerInfoItem = ((StreamerPageEndFragment) getParentFragment()).getStreamerInfoItem();
            this.streamerProfileListItem = ((StreamerPageEndFragment) getParentFragment()).getStreamerProfileListItem();
        }
    }

    private void setToolBarAlpha(int offset, int size) {
        if (getParentFragment() instanceof StreamerPageEndFragment) {
            ((StreamerPageEndFragment) getParentFragment()).onOffsetChanged(offset, size);
        }
    }

    public void hideContentView() {
        // findViewById only finds the header while it is attached inside the RecyclerView, so
        // nothing happens once it has scrolled off or is absent.
        if (recyclerView.findViewById(R.id.streamer_info) != null) {
            recyclerView.findViewById(R.id.streamer_info).setVisibility(View.GONE);
        }
    }

    public void showRecyclerView() {
        // Same lookup as hideContentView, but it makes the header visible again.
        if (recyclerView.findViewById(R.id.streamer_info) != null) {
            recyclerView.findViewById(R.id.streamer_info).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a StreamerPageEndFragment parent no banner space is reserved.
     */
    private int getBirthdayBannerHeight() {
        if (getParentFragment() instanceof StreamerPageEndFragment) {
            return ((StreamerPageEndFragment) getParentFragment()).getBirthdayBannerHeight();
        } else {
            return 0;
        }
    }

    /**
     * Delivered on the default bus only between onCreateView and onDestroyView;
     * BookmarkUpdate.updateStream applies the change to the matching adapter items.
     */
    @Subscribe
    public void onBookmarkUpdateEvent(BookmarkUpdate event) {
        BookmarkUpdate.updateStream(adapter, event);
    }
}
