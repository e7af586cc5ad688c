/*
 * Shows a settings screen with one switch for the live push setting and, while that setting is on,
 * a paged list of followed streamers, each row with its own notify switch. The starting
 * PushSetting comes from arguments written by newInstance and read back in onCreate. Flipping the
 * main switch sends an updated copy to the server and redraws from the reply, while list pages are
 * fetched through loadData with a cursor. Row switches post events on a private EventBus,
 * registered in onCreateView and unregistered in onDestroyView, which requestNotify turns into
 * per-streamer requests. isLoading and isUpdatingSetting together decide when the main switch is
 * enabled.
 */
package com.linecorp.linecast.ui.setting.PushNotifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.BaseContextSubscriber;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.PushFollowingAlertRequest;
import com.linecorp.linecast.apiclient.p7model.PushSetting;
import com.linecorp.linecast.apiclient.p7model.PushSettingView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerPushSettingView;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.ViewerItemExtend;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PushFollowingFragment extends ItemLoadFragment {

    private static final String TAG = "PushFollowingFragment";

    @Bind(R.id.toolbar)
    protected Toolbar toolbar;
    @Bind(R.id.notification_switch_view)
    protected SwitchCompat notificationSwitchView;
    @Bind(R.id.description_view)
    protected TextView descriptionView;
    @Bind(R.id.second_line_view)
    protected View secondLineView;
    @Bind(R.id.swipelayout)
    protected View swipelayout;

    /**
     * Last known settings. updateUI reads it to choose what is shown, and a successful update
     * replaces it with the server's reply.
     */
    private PushSetting pushSetting;

    /**
     * Cursor for the next page. It is null when loading starts from the first page, and a null
     * value after a reply means there is no further page.
     */
    private String nextCursor;

    /**
     * True while a setting update is pending, so that a page load finishing in the meantime does
     * not re-enable the main switch.
     */
    private boolean isUpdatingSetting;

    /**
     * Kept in a field so setSwitchChecked can detach and reattach this same instance.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener =
            (compoundButton, isChecked) -> updateNotificationSetting(isChecked);

    /**
     * Bus local to this fragment, created in onCreate and handed to every ViewerItemExtend row so
     * that rows can post NotifySettingEvent here.
     */
    @NonNull
    private EventBus uiEventBus;
    /**
     * Its handler receives the row's setting and switch from the event and forwards both to
     * requestNotify.
     */
    private Object uiEventListener = new Object() {
        @Subscribe
        public final void onFollowingPushNotificationChecked(ViewerItemExtend.NotifySettingEvent event) {
            requestNotify(event.setting, event.notifySwitch);
        }
    };

    /**
     * Copies every flag of the given setting into arguments so the fragment can be recreated from
     * them. For null no arguments are set, and onCreate falls back to defaults.
     */
    public static PushFollowingFragment newInstance(PushSetting pushSetting) {
        PushFollowingFragment fragment = new PushFollowingFragment();
        if (pushSetting != null) {
            Bundle args = new Bundle();
            args.putBoolean("allMessages", pushSetting.isAllMessages());
            args.putBoolean("liveMessages", pushSetting.isLiveMessages());
            args.putBoolean("followMessages", pushSetting.isFollowMessages());
            args.putBoolean("announcementMessages", pushSetting.isAnnouncementMessages());
            args.putBoolean("chatBoardMessages", pushSetting.isChatBoardMessages());
            args.putBoolean("privateMessages", pushSetting.isPrivateMessages());
            args.putBoolean("archivedStreamMessages", pushSetting.isArchivedStreamMessages());
            args.putBoolean("directMessages", pushSetting.isDirectMessages());
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        uiEventBus = new EventBus();
        // allMessages defaults to the session's notification flag and every other flag defaults to
        // true. Example: newInstance(null) yields allMessages from the session and the seven other
        // flags true.
        boolean allMessages = LineCastApp.getSession().isNotificationEnabled();
        Bundle args = getArguments();
        if (args != null) {
            pushSetting = new PushSetting(
                    args.getBoolean("allMessages", allMessages),
                    args.getBoolean("liveMessages", true),
                    args.getBoolean("followMessages", true),
                    args.getBoolean("announcementMessages", true),
                    args.getBoolean("chatBoardMessages", true),
                    args.getBoolean("privateMessages", true),
                    args.getBoolean("archivedStreamMessages", true),
                    args.getBoolean("directMessages", true)
            );
        } else {
            pushSetting = new PushSetting(allMessages, true, true,
                    true, true, true, true, true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Registration here is undone in onDestroyView, so row events are handled only while the
        // view exists.
        uiEventBus.register(uiEventListener);
        // Binding must come before initView, which reads the switch and the other bound views.
        ButterKnife.bind(this, rootView);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.channel_following);
        actionBar.setHomeAsUpIndicator(R.drawable.live_actionbar_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setHasOptionsMenu(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        initView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page view is logged only when the process lifecycle reports the app is not in the
        // background.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("Settings - Notifications - Following");
        }
    }

    private void initView() {
        // The listener is attached before updateUI runs. updateUI sets the switch through
        // setSwitchChecked, which detaches the listener so only user changes fire it.
        notificationSwitchView.setOnCheckedChangeListener(switchListener);
        updateUI(true);
    }

    /**
     * Detaching the listener around setChecked keeps a redraw from calling
     * updateNotificationSetting, which would otherwise send a request every time the UI is
     * refreshed.
     */
    private void setSwitchChecked(boolean checked) {
        notificationSwitchView.setOnCheckedChangeListener(null);
        notificationSwitchView.setChecked(checked);
        notificationSwitchView.setOnCheckedChangeListener(switchListener);
    }

    /**
     * With live messages on, this shows the description, divider and list and, if isReload is
     * true, reloads the list from the first page. With it off, those views are hidden. The failure
     * path passes false so the switch is restored without a reload.
     */
    private void updateUI(boolean isReload) {
        if (pushSetting == null) {
            Logger.d(TAG, "updateUI pushSetting == null!!!");
            return;
        }
        if (pushSetting.isLiveMessages()) {
            setSwitchChecked(true);
            secondLineView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);
            swipelayout.setVisibility(View.VISIBLE);
            if (isReload) {
                loadFirst();
            }
        } else {
            setSwitchChecked(false);
            secondLineView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            swipelayout.setVisibility(View.GONE);
        }
    }

    /**
     * Disables the switch and sends a copy of pushSetting in which only the live flag takes
     * isChecked. On success the server's setting replaces pushSetting and the list reloads. On
     * failure pushSetting is left unchanged, so updateUI(false) moves the switch back to its old
     * value.
     */
    private void updateNotificationSetting(boolean isChecked) {
        if (pushSetting == null) {
            Logger.d(TAG, "updateNotificationSetting pushSetting == null!!!!");
            return;
        }
        notificationSwitchView.setEnabled(false);
        isUpdatingSetting = true;
        PushSetting localPushSetting = new PushSetting(
                pushSetting.isAllMessages(),
                isChecked,
                pushSetting.isFollowMessages(),
                pushSetting.isAnnouncementMessages(),
                pushSetting.isChatBoardMessages(),
                pushSetting.isPrivateMessages(),
                pushSetting.isArchivedStreamMessages(),
                pushSetting.isDirectMessages()
        );

        P7UserService.updatePushSetting2(localPushSetting, new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void onResult(Object value) {
                ResultContainer resultContainer = (ResultContainer) value;
                Logger.info("Success Update notification setting ");
                // The switch is re-enabled before the null checks, so an empty reply still leaves
                // it usable, with pushSetting unchanged.
                isUpdatingSetting = false;
                notificationSwitchView.setEnabled(true);
                if (resultContainer == null || resultContainer.getResult() == null) {
                    Logger.e("updateNotificationSetting onSuccessWithValidLifecycle resultContainer == null || resultContainer.getResult() == null");
                    return;
                }
                PushSetting resultPushSetting = ((PushSettingView) resultContainer.getResult()).getPush();
                if (resultPushSetting == null) {
                    Logger.e("updateNotificationSetting onSuccessWithValidLifecycle resultPushSetting == null");
                    return;
                }
                pushSetting = resultPushSetting;
                updateUI(true);
            }

            @Override
            public final void handleUnhandledError(Throwable error) {
                Logger.error(error, "Failed to update notification setting: " + error.getMessage());
                isUpdatingSetting = false;
                notificationSwitchView.setEnabled(true);
                // The flag and enabled state are reset in every case, but the message and redraw
                // happen only while the fragment is alive.
                if (FragmentUtils.isAlive(PushFollowingFragment.this)) {
                    LineCastApp.getConfig().showRes(ErrorMapper.messageForError(error), 0);
                    updateUI(false);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        uiEventBus.unregister(uiEventListener);
        super.onDestroyView();
    }

    /**
     * loadFirst restarts from the first page and loadNext continues from nextCursor; both go
     * through loadData.
     */
    @Override
    public void loadFirst() {
        loadData(true);
    }

    @Override
    public void loadNext() {
        loadData(false);
    }

    /**
     * The isLoading check keeps only one page request in flight, and a call made during a load is
     * dropped. A reload clears the cursor, hasNext and the adapter items first, so the request
     * starts from the first page.
     */
    private void loadData(final boolean isReload) {
        if (isLoading) return;

        isLoading = true;

        if (isReload) {
            hasNext = false;
            nextCursor = null;
            adapter.clearItems();
        }

        // After a reload the adapter is empty, so the full progress view is shown. When loading a
        // next page with items present, the swipe refresh indicator is used instead, unless it is
        // already refreshing.
        if (adapter.getItemCount() == 0) {
            loadingViewChanger.showProgress();
        } else if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            setRefreshing(true);
        }
        // The main switch stays disabled during the load and is re-enabled in finishLoading.
        notificationSwitchView.setEnabled(false);
        P7UserService.getLivePushSetting2(nextCursor, new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void onResult(Object value) {
                ResultContainer resultContainer = (ResultContainer) value;
                // This runs before the null checks, so loading state and the switch (unless a
                // setting update is pending) are always released, even on an empty reply.
                finishLoading();
                if (resultContainer == null || resultContainer.getResult() == null) {
                    Logger.d(TAG, "loadData onSuccessWithValidLifecycle value == null || value.getResult() == null");
                    return;
                }
                // Each streamer becomes a ViewerItemExtend row holding uiEventBus, so its switch
                // reports back through uiEventListener. A reload replaces the items and a
                // next-page load appends them.
                List<StreamerPushSettingView> result = ((PaginationContainer) resultContainer.getResult()).getData();
                if (result != null) {
                    ArrayList<ItemView> item = new ArrayList<>();
                    for (StreamerPushSettingView streamer : result) {
                        item.add(new ViewerItemExtend(streamer, uiEventBus));
                    }
                    if (isReload) {
                        adapter.setItems(item);
                    } else {
                        adapter.appendItems(item);
                    }
                }
                // The cursor and hasNext are updated even when getData returned null. A null next
                // cursor sets hasNext to false and ends paging.
                nextCursor = ((PaginationContainer) resultContainer.getResult()).getNext();
                hasNext = nextCursor != null;
                loadingViewChanger.showContent();
            }

            private void finishLoading() {
                isLoading = false;
                setRefreshing(false);
                loadingViewChanger.hideProgress();
                // The switch is left disabled if a setting update started in the meantime, and
                // that update's callbacks re-enable it.
                notificationSwitchView.setEnabled(!isUpdatingSetting);
            }

            @Override
            public final void handleUnhandledError(Throwable error) {
                Logger.error(error, "Failed to update notification setting: " + error.getMessage());
                finishLoading();
                // The error view is shown only while the fragment is alive and offers a reload
                // action.
                if (FragmentUtils.isAlive(PushFollowingFragment.this)) {
                    loadingViewChanger.showError(
                            ErrorMapper.iconForError(error),
                            ErrorMapper.messageForError(error),
                            R.string.common_reload);
                }
            }
        });
    }

    /**
     * Sends the row switch's current checked state as the new alert value for that streamer. On
     * error it shows a message, flips the switch back and stores the reverted value on the row's
     * model. On success it stores the switch's value on the model.
     */
    private void requestNotify(StreamerPushSettingView streamerView, SwitchCompat notifySwitchView) {
        P7UserService.updateFollowingAlert2(
                new PushFollowingAlertRequest(streamerView.getStreamer().getId(), notifySwitchView.isChecked()),
                new BaseContextSubscriber(notifySwitchView.getContext()) {
                    @Override
                    public final boolean onForbidden(HeaderResponse headersResp) {
                        return super.onForbidden(headersResp);
                    }

                    @Override
                    public final void handleUnhandledError(Throwable throwable) {
                        super.handleUnhandledError(throwable);
                        LineCastApp.getConfig().showRes(ErrorMapper.messageForError(throwable), 0);
                        // Revert the switch after a failed request
                        notifySwitchView.setChecked(!notifySwitchView.isChecked());
                        // Reads the switch after it was flipped, so the model holds the restored
                        // value.
                        streamerView.setLivePushSetting(notifySwitchView.isChecked());
                    }

                    @Override
                    public final void onSuccess(Object response) {
                        // The switch keeps its value here, and the next line records that value on
                        // the row's model.
                        notifySwitchView.setChecked(notifySwitchView.isChecked());
                        streamerView.setLivePushSetting(notifySwitchView.isChecked());
                    }
                });
    }

    /**
     * Layout resource this fragment supplies to ItemLoadFragment.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_push_following;
    }

    /**
     * Text resource returned to ItemLoadFragment for the state with no items.
     */
    @Override
    public int getZeroTextResourceId() {
        return R.string.linelivede_livestreamnoti_option_nouser;
    }
}
