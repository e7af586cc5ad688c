/*
 * Shows the user's followed channels and streamers as one list in a RecyclerView, built on the
 * paging and loading-view state of ItemLoadFragment. A full reload first fetches the followed
 * channels and then the first page of streamers, and merges them under bold headers. Later pages
 * append only streamers, using the cursor kept between calls. Item clicks travel over a private
 * EventBus to a listener that opens playback or a page, while follow-status events on the default
 * bus redraw the adapter. Both buses are registered in onCreateView and unregistered in
 * onDestroyView.
 */
package com.linecorp.linecast.ui.following;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ChannelFollowingListResult;
import com.linecorp.linecast.apiclient.p7model.ChannelFollowingView;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.OnAirProgramPropView;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.itemview.FollowingChannelItem;
import com.linecorp.linecast.ui.common.listing.itemview.FollowingStreamerItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * List of followed channels and streamers
 */
public class FollowingListFragment extends ItemLoadFragment {

    /**
     * Created in onCreate and handed to every item, so item clicks reach uiEventListener instead
     * of subscribers on the default bus.
     */
    @NonNull
    private EventBus uiEventBus;

    /**
     * Followed channels from the latest channel response. It is null until the first success and
     * emptied at the start of each reload. loadData reads it only on a full reload, to build the
     * channel section.
     */
    private List<ChannelFollowingView> channels;

    /**
     * Paging cursor for the streamer list. Sent as null, it requests the first page. After a
     * response, null means there are no further pages.
     */
    private String nextCursor;

    @Override
    public int getLayoutId() {
        return R.layout.common_recyclerview_fragment;
    }

    @Override
    public int getZeroTextResourceId() {
        return R.string.mypage_following_no_channel;
    }

    public static FollowingListFragment newInstance() {
        return new FollowingListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.uiEventBus = new EventBus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // These registrations pair with the unregister calls in onDestroyView. Registering the
        // same subscriber twice makes greenrobot EventBus throw.
        EventBus.getDefault().register(this);
        this.uiEventBus.register(this.uiEventListener);

        // The casts require the host activity to be an AppCompatActivity; otherwise a
        // ClassCastException is thrown here.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.channel_following);
        actionBar.setHomeAsUpIndicator(R.drawable.live_actionbar_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        setHasOptionsMenu(true);

        // With change animations off, a notifyDataSetChanged from a follow event redraws rows in
        // place without the default change animation.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        // Loads only when the adapter is empty, so a recreated view with existing items keeps them
        // instead of refetching.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("MyPage - Following");
        }
    }

    @Override
    public void onDestroyView() {
        this.uiEventBus.unregister(this.uiEventListener);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void loadFirst() {
        // isLoading makes loadNext ignore calls until the load finishes. hasNext is cleared so
        // paging stops, and the null cursor makes the streamer request start at page one.
        this.isLoading = true;
        this.hasNext = false;
        this.nextCursor = null;

        // An empty list shows the full progress view. Otherwise the swipe spinner is turned on,
        // unless a user pull already shows it.
        if (this.adapter.getItemCount() == 0) {
            this.loadingViewChanger.showProgress();
        } else if (this.swipeRefreshLayout != null && !this.swipeRefreshLayout.isRefreshing()) {
            setRefreshing(true);
        }

        // Channels are loaded first, then the streamer list
        loadChannels(new Runnable() {
            @Override
            public void run() {
                // Runs only after the channel request succeeds, because loadData needs the
                // channels to build the headers. A failed channel request never starts the
                // streamer request.
                loadData(true);
            }
        });
    }

    @Override
    public void loadNext() {
        // Prevents overlapping page requests. The flag is cleared in finishLoading or in the error
        // handler of loadChannels.
        if (this.isLoading) {
            return;
        }

        this.isLoading = true;
        this.loadingViewChanger.showProgress();
        loadData(false);
    }

    private void loadData(final boolean isReplace) {
        P7UserService.getFollowingList2(this.nextCursor, new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object response) {
                ResultContainer resultContainer = (ResultContainer) response;
                // Called before any branch, so the loading state clears on every result path,
                // including the early return below.
                finishLoading();

                List<StreamerFollowingView> viewList = ((PaginationContainer) resultContainer.getResult()).getData();
                if (viewList == null || viewList.isEmpty()) {
                    // When no streamers come back, the cursor is reset and, on a full reload, the
                    // adapter is emptied, so paging stops. If there are also no channels, the empty
                    // content view is shown and nothing more is built.
                    nextCursor = null;
                    if (isReplace) {
                        adapter.clearItems();
                    }
                    // This always ends false, since nextCursor was just set to null.
                    hasNext = (nextCursor != null);

                    if (channels == null || channels.isEmpty()) {
                        loadingViewChanger.showContent();
                        return;
                    }

                    // When channels exist but no streamers do, the code continues with an empty
                    // list. A replace then shows the channel section alone, and the cursor is
                    // still taken from the response below.
                    viewList = new ArrayList<>();
                }

                ArrayList itemList = new ArrayList<>();
                for (StreamerFollowingView view : viewList) {
                    FollowingStreamerItem item = new FollowingStreamerItem(view, recyclerApngManager, uiEventBus);
                    itemList.add(item);
                }

                // Example: 2 channels and 3 streamers on a replace give 7 rows. These are the
                // channel header, 2 channel items, the streamer header and 3 streamer items.
                if (isReplace) {
                    if (channels != null && !channels.isEmpty()) {
                        List channelItemList = new ArrayList<>();
                        channelItemList.add(createSimpleTextChannelItem(getString(R.string.liveglobal_searchresults_header_channels)));
                        for (ChannelFollowingView view : channels) {
                            FollowingChannelItem followingChannelItem = new FollowingChannelItem(view, uiEventBus);
                            channelItemList.add(followingChannelItem);
                        }

                        // The streamer header is added only when there are streamer rows under it.
                        if (!viewList.isEmpty()) {
                            SimpleTextItem item = createSimpleTextStreamerItem(getString(R.string.liveglobal_searchresults_header_streamers));
                            channelItemList.add(item);
                        }

                        // Inserted at index 0 so the channel section comes before the streamers.
                        itemList.addAll(0, channelItemList);
                    }
                    adapter.setItems(itemList);
                } else {
                    // Later pages add only streamer items, so the channels and headers appear just
                    // once.
                    adapter.appendItems(itemList);
                }

                // The response cursor decides paging, and a null cursor ends it.
                nextCursor = ((PaginationContainer) resultContainer.getResult()).getNext();
                hasNext = (nextCursor != null);
                loadingViewChanger.showContent();
            }

            // Shared by the result path and the error path of this request.
            private void finishLoading() {
                isLoading = false;
                setRefreshing(false);
                loadingViewChanger.hideProgress();
            }

            @Override
            public void handleUnhandledError(Throwable throwable) {
                finishLoading();
                loadingViewChanger.showError(ErrorMapper.iconForError(throwable),
                        ErrorMapper.messageForError(throwable), R.string.common_reload);
            }
        });
    }

    private void loadChannels(final Runnable onLoaded) {
        // Emptied before the request. If the response carries no result, the rebuilt list then
        // shows no stale channels.
        if (channels != null) {
            channels.clear();
        }

        P7UserService.getChannelFollowingList2(LineCastApp.getSession().getUserId(), new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object response) {
                ChannelFollowingListResult result = (ChannelFollowingListResult) ((ResultContainer) response).getResult();
                // A null result keeps channels as it was (emptied or null), and the streamer load
                // still runs.
                if (result != null) {
                    channels = result.getFollowingList();
                }
                onLoaded.run();
            }

            @Override
            public void handleUnhandledError(Throwable throwable) {
                // Repeats the cleanup of finishLoading, which belongs to the subscriber in
                // loadData and so can't be called here.
                isLoading = false;
                setRefreshing(false);
                loadingViewChanger.hideProgress();
                loadingViewChanger.showError(ErrorMapper.iconForError(throwable),
                        ErrorMapper.messageForError(throwable), R.string.common_reload);
            }
        });
    }

    /**
     * Builds the channel header: bold black text at 14 (scaled pixels, the TextView default) with
     * no compound drawables and 4.5dp top padding. The streamer header is the same except for its
     * top padding.
     */
    private SimpleTextItem createSimpleTextChannelItem(String text) {
        SimpleTextItem item = SimpleTextItem.Companion.create(text, null);

        item.textStyleChanger = new SimpleTextItem.TextStyleChanger() {
            @Override
            public void changeTextStyle(TextView textView) {
                textView.setCompoundDrawables(null, null, null, null);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(14);
                textView.setPadding(DisplayUtil.dpToPx(5f), DisplayUtil.dpToPx(4.5f), 0, DisplayUtil.dpToPx(4f));
                // The relative call sets start instead of left, so right-to-left layouts also get
                // the 5dp leading gap.
                textView.setPaddingRelative(DisplayUtil.dpToPx(5f), DisplayUtil.dpToPx(4.5f), 0, DisplayUtil.dpToPx(4f));
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            }
        };

        return item;
    }

    /**
     * Uses 11.5dp top padding instead of 4.5dp, which adds space between the last channel row and
     * this header.
     */
    private SimpleTextItem createSimpleTextStreamerItem(String text) {
        SimpleTextItem item = SimpleTextItem.Companion.create(text, null);

        item.textStyleChanger = new SimpleTextItem.TextStyleChanger() {
            @Override
            public void changeTextStyle(TextView textView) {
                textView.setCompoundDrawables(null, null, null, null);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(14);
                textView.setPadding(DisplayUtil.dpToPx(5f), DisplayUtil.dpToPx(11.5f), 0, DisplayUtil.dpToPx(4f));
                textView.setPaddingRelative(DisplayUtil.dpToPx(5f), DisplayUtil.dpToPx(11.5f), 0, DisplayUtil.dpToPx(4f));
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            }
        };
        return item;
    }

    /**
     * Follow-status changes posted on the default bus redraw every row. No items are added or
     * removed here.
     */
    @Subscribe
    public void onStreamerItemFollowingEvent(FollowStatusEvent event) {
        this.adapter.notifyDataSetChanged();
    }

    private Object uiEventListener = new Object() {
        @Subscribe
        public final void onFollowingStreamerItemEvent(FollowingStreamerItem.ClickEvent event) {
            // Live playback opens only when the streamer is on air and has stream properties.
            // Otherwise the streamer page opens by id.
            if (event.streamerFollowing.getOnAir() && event.streamerFollowing.getOnAirStreamProp() != null) {
                PageNavigator.playOnAirUser(getActivity(), event.streamerFollowing,
                        "MyPage - Follower");
            } else {
                PageNavigator.openStreamerPage(getActivity(), event.streamerFollowing.getId());
            }
        }

        @Subscribe
        public final void onFollowingChannelItemEvent(FollowingChannelItem.ClickEvent event) {
            ChannelView channelView = event.channelFollowing.getChannel();
            OnAirProgramPropView onAirProgramPropView = channelView.getOnAirProgramProp();
            // A channel counts as on air only when it has program properties with a non-null
            // program id. Otherwise the channel page opens.
            boolean isOnAirProgram = (onAirProgramPropView != null && onAirProgramPropView.getProgramId() != null);
            if (isOnAirProgram) {
                PageNavigator.playChannelProgram(getActivity(), onAirProgramPropView.getProgramId());
            } else {
                PageNavigator.openChannelPage(getActivity(), channelView.getChannelId());
            }
        }
    };
}
