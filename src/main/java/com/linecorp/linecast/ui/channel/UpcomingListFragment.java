/*
 * Shows a channel's upcoming scheduled streams and forwards taps on them to the parent fragment.
 * loadData fetches the schedule through ChannelService2 on each onStart and on loadFirst, with the
 * isLoading flag blocking overlapping requests. Each entry becomes an UpcomingStreamItem that
 * shares this fragment's own EventBus. Items post UpcomingStreamEvents to that bus, and
 * uiEventListener turns them into showStreamerProfile or onFollowButtonClickEvent calls when the
 * parent implements OnUpcomingEventListener.
 */
package com.linecorp.linecast.ui.channel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ProgramScheduleFollowingListView;
import com.linecorp.linecast.apiclient.p7model.ProgramScheduleFollowingView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerTinyView;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.UpcomingStreamItem;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UpcomingListFragment extends ItemLoadFragment {
    private static final String TAG = "UpcomingListFragment";
    private static final String ARGS_CHANNEL_ID = "ARGS_CHANNEL_ID";
    /**
     * Holds the list from the last successful response; it is replaced, not merged, on each load.
     */
    private List<ProgramScheduleFollowingView> scheduleList;
    /**
     * Stays null when newInstance got null, and becomes "" when arguments exist without the key.
     */
    private String channelId;
    /**
     * A bus private to this fragment rather than the default one, so item events from other
     * screens never reach uiEventListener; it is first assigned in onCreate.
     */
    @NonNull
    private EventBus uiEventBus;

    /**
     * Stays null unless the parent fragment implements the interface, and every use checks for
     * null.
     */
    private OnUpcomingEventListener iEventListener;

    public static UpcomingListFragment newInstance(String channelId) {
        UpcomingListFragment fragment = new UpcomingListFragment();
        // With a null id no arguments bundle is set, so onCreate leaves channelId null.
        if (channelId != null) {
            Bundle args = new Bundle();
            args.putString(ARGS_CHANNEL_ID, channelId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the parent fragment is checked, not the host activity.
        if (getParentFragment() instanceof OnUpcomingEventListener) {
            iEventListener = (OnUpcomingEventListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            channelId = bundle.getString(ARGS_CHANNEL_ID, "");
        }
        uiEventBus = new EventBus();
        // Registration must happen before any item posts to the bus; items are built only after
        // loading, which starts in onStart.
        uiEventBus.register(uiEventListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_upcoming_list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Turning off prefetch and the off-screen view cache makes rows that scroll back into view
        // get rebound instead of being reused as they were.
        layoutManager.setItemPrefetchEnabled(false);
        recyclerView.setItemViewCacheSize(0);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Loading runs on every start, so returning to this screen refreshes the list.
        loadData();
    }

    @Override
    public void loadFirst() {
        loadData();
    }

    private void loadData() {
        // A second call while a request is in flight is dropped; both callbacks reset the flag.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // With no items, the full progress view is shown; otherwise the swipe spinner runs and the
        // current rows stay visible.
        if (adapter == null || adapter.getItemCount() <= 0) {
            loadingViewChanger.showProgress();
        } else {
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                setRefreshing(true);
            }
        }
        ChannelService2.fetchScheduleList(channelId,
                true,
                new BaseApiSubscriber() {
                    @Override
                    public final void onSuccess(Object o) {
                        ResultContainer result = (ResultContainer) o;
                        setRefreshing(false);
                        isLoading = false;
                        loadingViewChanger.hideProgress();
                        // A missing result only stops the spinners: the earlier content stays and
                        // isLoading is already cleared, so a later load can run.
                        if (result == null || result.getResult() == null
                                || ((ProgramScheduleFollowingListView) result.getResult()).getScheduleFollowingList() == null) {
                            return;
                        }
                        scheduleList = ((ProgramScheduleFollowingListView) result.getResult()).getScheduleFollowingList();
                        List<ItemView> items = new ArrayList<>();
                        // For example, three schedules produce three items, all posting to the
                        // same uiEventBus.
                        for (final ProgramScheduleFollowingView schedule : scheduleList) {
                            items.add(new UpcomingStreamItem(schedule, false, uiEventBus));
                        }

                        // The adapter gets its own copy of the list, not the local one.
                        adapter.setItems(new ArrayList<>(items));
                        loadingViewChanger.showContent();
                    }

                    @Override
                    public final void handleUnhandledError(Throwable error) {
                        setRefreshing(false);
                        isLoading = false;
                        // The error view takes the icon and message chosen for this error and a
                        // reload label; existing adapter items are not cleared.
                        loadingViewChanger.showError(ErrorMapper.iconForError(error), ErrorMapper.messageForError(error), R.string.common_reload);
                    }
                });
    }

    @Override
    public int getZeroTextResourceId() {
        return R.string.liveglobal_channelprofile_desc_upcomingempty;
    }

    /**
     * Implemented by the parent fragment to receive the two actions an upcoming item can trigger.
     */
    public interface OnUpcomingEventListener {
        void onFollowButtonClickEvent();

        void showStreamerProfile(String streamerId);
    }

    private Object uiEventListener = new Object() {
        @Subscribe
        public void onUpComingStreamItemEvent(UpcomingStreamItem.UpcomingStreamEvent event) {
            // For a Click, the streamer id is reached through schedule, then streamerAndFollowing,
            // then streamer; the first missing link is logged and ends handling.
            if (event.type == UpcomingStreamItem.UpcomingStreamEvent.UpcomingActionType.Click) {
                if (event.schedule == null) {
                    Logger.log(TAG, "onUpComingStreamItemEvent event.item == null");
                    return;
                }
                if (event.schedule.getStreamerAndFollowing() == null) {
                    Logger.log(TAG, "onUpComingStreamItemEvent streamerAndFollowing == null");
                    return;
                }
                StreamerTinyView streamerTinyView = event.schedule.getStreamerAndFollowing().getStreamer();
                if (streamerTinyView == null) {
                    Logger.log(TAG, "onUpComingStreamItemEvent streamerTinyView == null");
                    return;
                }
                if (iEventListener != null) {
                    iEventListener.showStreamerProfile(streamerTinyView.getId());
                }
            } else if (event.type == UpcomingStreamItem.UpcomingStreamEvent.UpcomingActionType.Follow) {
                if (iEventListener != null) {
                    iEventListener.onFollowButtonClickEvent();
                }
            }
        }
    };
}
