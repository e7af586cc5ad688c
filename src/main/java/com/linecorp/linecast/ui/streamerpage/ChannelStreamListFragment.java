/*
 * Shows a channel's streams as one scrolling list: a horizontal row of past streams under a
 * header, then a header and the upcoming schedule entries. Creating the view starts two chained
 * requests, the schedule first and then the first page of past streams, and the list is rebuilt
 * only when both succeed. Either failure shows an error view whose reload button restarts the
 * chain. Item views post their clicks on a bus private to this fragment, and the listener object
 * registered between onCreateView and onDestroyView turns them into navigation, playback or an
 * unblock dialog. The inherited isLoading flag stops a second load from starting while one is
 * running.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.widget.TextViewCompat;

import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.ChannelHomeView;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ProgramScheduleFollowingListView;
import com.linecorp.linecast.apiclient.p7model.ProgramScheduleFollowingView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.UserPageItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.HorizontalItemLoader;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.ChannelPageHorizontalRecyclerItem;
import com.linecorp.linecast.ui.common.listing.itemview.EmptyUpcomingItem;
import com.linecorp.linecast.ui.common.listing.itemview.SearchNewStreamItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.linecast.ui.common.listing.itemview.UpcomingStreamItem;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelStreamListFragment extends UserPageItemLoadFragment implements ErrorView.ReloadListener {
    public static final String TAG = "ChannelStreamListFragment";

    public static final String ARG_CHANNEL_HOME = "ARG_CHANNEL_HOME";
    public static final String ARG_CHANNEL_ID = "ARG_CHANNEL_ID";

    /**
     * Page size for the past-stream request; the horizontal loader fetches later pages using the
     * returned cursor.
     */
    private static final int STREAM_LIMIT = 30;

    private String channelId;

    /**
     * Schedule result kept from the first request so the second request's callback can pass it on;
     * null until that request succeeds.
     */
    private List<ProgramScheduleFollowingView> myUpComingStreamList = null;
    /**
     * First page of past streams from the latest load; getStreams also turns it into the playlist
     * handed to playback.
     */
    private List<StreamView> myPreviousStreamerList = null;



    @NonNull
    private LoadingViewChanger loadingViewChanger;
    @NonNull
    private EventBus uiEventBus;

    public ChannelStreamListFragment() {
    }

    /**
     * Arguments are written only when id is non-null, so a null id leaves the bundle empty and
     * onCreate leaves channelId null. The channel home object goes under ARG_CHANNEL_HOME, but
     * onCreate reads only the id.
     */
    public static ChannelStreamListFragment newInstance(@NonNull ChannelHomeView channelHomeView, String id) {
        Bundle bundle = new Bundle();
        if (id != null) {
            bundle.putString(ARG_CHANNEL_ID, id);
            bundle.putSerializable(ARG_CHANNEL_HOME, channelHomeView);
        }

        ChannelStreamListFragment fragment = new ChannelStreamListFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bus per fragment means events posted by this list's items reach only subscribers
        // registered on this instance.
        uiEventBus = new EventBus();

        Bundle bundle = getArguments();
        if (bundle != null) {
            channelId = bundle.getString(ARG_CHANNEL_ID);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);

        loadingViewChanger = new LoadingViewChanger();
        // Passing this as the reload listener routes the error view's reload button to
        // onClickReloadButton.
        loadingViewChanger.bindViews(view, view.findViewById(R.id.recycler_view), this);

        // Registered here and unregistered in onDestroyView. The pairing matters because EventBus
        // rejects registering the same subscriber twice, which a second onCreateView would
        // otherwise do.
        uiEventBus.register(uiEventListener);
        // With no extra item-view cache, rows scrolled off go back through the adapter to be
        // rebound rather than being reused as they were.
        recyclerView.setItemViewCacheSize(0);

        // The load chain restarts every time a view is created.
        loadStreamList();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops item clicks from reaching the listener while the view is torn
        // down.
        uiEventBus.unregister(uiEventListener);
        super.onDestroyView();
    }

    @Override
    public void showErrorView(@StringRes int stringRes) {
        super.showErrorView(stringRes);
    }

    private Object uiEventListener = new Object() {
        @Subscribe
        public final void onUpComingStreamItemEvent(UpcomingStreamItem.UpcomingStreamEvent event) {
            // Only clicks are handled, and only when the schedule is a
            // ProgramScheduleFollowingView with a streamer; otherwise the event is ignored.
            if (event.type == UpcomingStreamItem.UpcomingStreamEvent.UpcomingActionType.Click) {
                //to streamer page
                if (event.schedule != null && event.schedule instanceof ProgramScheduleFollowingView) {
                    ProgramScheduleFollowingView schedule = (ProgramScheduleFollowingView) event.schedule;
                    if (schedule.getStreamerAndFollowing() != null && schedule.getStreamerAndFollowing().getStreamer() != null) {
                        PageNavigator.openStreamerPage(getActivity(), schedule.getStreamerAndFollowing().getStreamer().getId());
                    }
                }
            }
        }

        @Subscribe
        public final void onHorizontalStreamItemEvent(SearchNewStreamItem.StreamClickEvent event) {
            if (event.type == SearchNewStreamItem.StreamClickEvent.ClickType.STREAM) {
                // A blocked streamer's stream is not played. A dialog offers to unblock or cancel,
                // with the name wrapped for left-to-right display and the text broken to fit
                // 180dp; cancel does nothing.
                if (ViewerBlockListManager.getInstance().isBlocked(event.stream.getStreamer().getId())) {
                    String strName = ViewLayoutUtils.wrapLtr(event.stream.getStreamer().getName());
                    String strContent = getString(R.string.linelivede_profilestreamblockedpopup_desc_unblocktowatch, strName);
                    UiUtil.showButtonDialog(getContext(), ViewLayoutUtils.insertLineBreak(strContent, UiUtil.dipToPixelsInt(180), getContext()),
                            new LabeledRunnable(getString(R.string.userpage_unblock)) {
                                @Override
                                public void run() {
                                    // The unblock request carries only the streamer id, with null
                                    // as its second argument.
                                    ViewerBlockListManager.getInstance().unblockUser(new BlockRequest(event.stream.getStreamer().getId(),
                                            null));
                                }
                            }, new LabeledRunnable(getString(R.string.common_cancel)) {
                                @Override
                                public void run() {
                                }
                            });
                } else {

                    // Playback gets the whole fetched past-stream list plus the clicked stream,
                    // with "Search" as the last argument.
                    PageNavigator.playStream(getActivity(), getStreams(), event.stream, "Search");
                }
            } else if (event.type == SearchNewStreamItem.StreamClickEvent.ClickType.STREAMER) {
                PageNavigator.openStreamerPage(getActivity(), event.stream.getStreamer().getId());
            }

        }
    };

    @Override
    public void onClickReloadButton() {
        loadStreamList();
    }


    public void loadStreamList() {
        // While a chain is in flight, further calls such as reload taps are logged and dropped;
        // only loadDataFailed or loadDataSuccess clears the flag.
        if (isLoading) {
            Logger.log(TAG, "loadStreamList isLoading " + isLoading);
            return;
        }

        isLoading = true;
        loadingViewChanger.showProgress();

        ChannelService2.fetchScheduleList(channelId, false, new LifecycleObservedApiSubscriber<ResultContainer<ProgramScheduleFollowingListView>>(getActivity()) {
            @Override
            public final void onResult(ResultContainer<ProgramScheduleFollowingListView> result) {
                // A null result or null payload counts as a failure and is reported with a generic
                // exception.
                if (result != null && result.getResult() != null) {
                    myUpComingStreamList = result.getResult().getScheduleFollowingList();
                    // Past streams are requested only after the schedule succeeds, so both
                    // sections always come from the same load.
                    loadPreviousStream();
                } else {
                    loadDataFailed(new Exception("unknown"));
                }
            }

            @Override
            public final void handleUnhandledError(Throwable e) {
                loadDataFailed(e);
            }
        });
    }

    private void loadDataFailed(Throwable e) {
        isLoading = false;
        // Ends the load and shows an icon and message mapped from the error, plus a reload button.
        loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e), R.string.common_reload);
    }

    /**
     * Rebuilds the whole item list, past-stream section (if any) first and the upcoming section
     * after it. The adapter's items are replaced outright, so rows from an earlier load are
     * dropped.
     */
    private void loadDataSuccess(List<StreamView> previousStreams, String paginationCursor, List<ProgramScheduleFollowingView> upcomingList) {
        isLoading = false;
        loadingViewChanger.showContent();

        ArrayList<ItemView> list = new ArrayList<>();
        {
            createPreviousStreamList(list, previousStreams, paginationCursor);
        }

        {
            createUpcomingList(list, upcomingList);
        }

        adapter.setItems(list);
        adapter.notifyDataSetChanged();
        // Runs after the new items are set, clearing animated-image views tied to the replaced
        // rows.
        recyclerApngManager.clearViews();
    }

    /**
     * Adds nothing when there are no past streams, so that header disappears too. Positions are
     * 1-based: three streams get 1, 2 and 3. The horizontal row receives the cursor so its loader
     * can fetch the pages after the first.
     */
    private void createPreviousStreamList(ArrayList<ItemView> list, List<StreamView> previousList, String paginationCursor) {
        if (previousList != null && previousList.size() > 0) {
            SimpleTextItem titleItem = SimpleTextItem.Companion.create(getResources().getString(R.string.liveglobal_channelprofile_header_previous), null);
            titleItem.textStyleChanger = createTextStyleForTitle();
            list.add(titleItem);

            ArrayList<ItemView> userPageItems = new ArrayList<>();
            int position = 0;
            for (StreamView s : previousList) {
                position++;
                ItemView item = new SearchNewStreamItem(s, true, position, recyclerApngManager, uiEventBus);
                userPageItems.add(item);
            }

            list.add(new ChannelPageHorizontalRecyclerItem(userPageItems, recyclerApngManager, uiEventBus,
                    new HorizontalItemLoader(getActivity(), channelId, previousList, paginationCursor)));
        }
    }

    private void createUpcomingList(ArrayList<ItemView> list, List<ProgramScheduleFollowingView> upcomingList) {
        // The header is always added; a null or empty schedule adds a single EmptyUpcomingItem
        // placeholder instead of rows.
        SimpleTextItem titleItem = SimpleTextItem.Companion.create(getResources().getString(R.string.liveglobal_channelprofile_header_upcoming), null);
        titleItem.textStyleChanger = new SimpleTextItem.TextStyleChanger() {
            @Override
            public void changeTextStyle(TextView textView) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                TextViewCompat.setTextAppearance(textView, R.style.text_userpage_title);
                // setPadding sets left and right, then setPaddingRelative overrides start and end,
                // so in right-to-left layouts the 3.5dp lands on the right; top is 7dp and bottom
                // 0.
                textView.setPadding(DisplayUtil.dpToPx(3.5f), DisplayUtil.dpToPx(7.0f), 0, 0);
                textView.setPaddingRelative(DisplayUtil.dpToPx(3.5f), DisplayUtil.dpToPx(7.0f), 0, 0);
            }
        };
        list.add(titleItem);
        if (upcomingList != null && upcomingList.size() > 0) {
            for (ProgramScheduleFollowingView upComing : upcomingList) {
                list.add(new UpcomingStreamItem(upComing, true, uiEventBus));
            }
        } else {
            list.add(new EmptyUpcomingItem());
        }
    }

    private SimpleTextItem.TextStyleChanger createTextStyleForTitle() {
        return new SimpleTextItem.TextStyleChanger() {
            @Override
            public void changeTextStyle(TextView textView) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                TextViewCompat.setTextAppearance(textView, R.style.text_userpage_title);
                // Same styling as the upcoming header, but with 2.5dp start, 3.5dp top and 9dp
                // bottom padding.
                textView.setPadding(DisplayUtil.dpToPx(2.5f), DisplayUtil.dpToPx(3.5f), 0, DisplayUtil.dpToPx(9.0f));
                textView.setPaddingRelative(DisplayUtil.dpToPx(2.5f), DisplayUtil.dpToPx(3.5f), 0, DisplayUtil.dpToPx(9.0f));
            }
        };
    }

    private void loadPreviousStream() {

        // An empty cursor asks for the first page of up to STREAM_LIMIT (30) streams; the
        // response's next cursor goes to the horizontal row.
        ChannelService2.fetchStreamList(channelId, "", STREAM_LIMIT, new LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<StreamView>>>(getActivity()) {
            @Override
            public final void onResult(ResultContainer<PaginationContainer<StreamView>> result) {
                if (result != null && result.getResult() != null) {
                    myPreviousStreamerList = result.getResult().getData();
                    String paginationCursor = result.getResult().getNext();
                    loadDataSuccess(myPreviousStreamerList, paginationCursor, myUpComingStreamList);
                } else {
                    loadDataFailed(new Exception("unknown"));
                }
            }

            @Override
            public final void handleUnhandledError(Throwable e) {
                loadDataFailed(e);
            }
        });
    }

    /**
     * Returns a new list on each call, empty when no past streams have loaded yet.
     */
    private ArrayList<P7Stream> getStreams() {
        ArrayList<P7Stream> streams = new ArrayList<>();
        if (myPreviousStreamerList != null) {
            for (StreamView streamer : myPreviousStreamerList) {
                streams.add(streamer);
            }
        }
        return streams;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_channel_stream_list_recyclerview;
    }

    @Override
    public int getZeroTextResourceId() {
        return R.string.userpage_no_streamlist;
    }
}
