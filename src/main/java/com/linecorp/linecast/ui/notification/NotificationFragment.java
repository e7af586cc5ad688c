/*
 * Shows the user's notification list and opens an item's destination when it is tapped. loadData
 * fetches the list through AuthRequestManager, wraps each NotificationItem in a NotificationUiItem
 * tied to a private uiEventBus, and hands the items to the adapter. Taps come back over that bus
 * to uiEventListener, which logs tracking events and routes the destination. Reloads come from
 * pull-to-refresh, a NotificationUpdatedEvent on the default EventBus, and onResume when
 * refreshIfNecessary was set by a tap or by onStop. The isLoading flag keeps one request in
 * flight, and each response callback clears it.
 */
package com.linecorp.linecast.ui.notification;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7NotificationApi;
import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.caller.QueryResponse;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.NotificationItem;
import com.linecorp.linecast.apiclient.p7model.P7NotificationListResponse;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.events.push.NotificationUpdatedEvent;
import com.linecorp.linecast.gcm.NotificationHelper;
import com.linecorp.linecast.messageboard.model.UserPenalty;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.PageCursor;
import com.linecorp.linecast.ui.common.listing.itemview.NotificationUiItem;
import com.linecorp.linecast.util.IntentUtils2;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationFragment extends ItemLoadFragment {
    // Tracks clicks on notification items and opens their destination
    private Object uiEventListener = new Object() {
        // Posted by a NotificationUiItem on uiEventBus. It is handled only while the listener is
        // registered, between onCreateView and onDestroyView.
        @Subscribe
        public void onNotificationItemEvent(final NotificationUiItem.NotificationSelected e) {
            // Marks the list stale, so coming back from the opened destination reloads it in
            // onResume.
            refreshIfNecessary = true;
            if (e.listener != null) {
                // The PageCursor offset is the zero-based index set in loadData, so it is logged
                // one-based. For example, the third row (offset 2) is logged as "3".
                LineCastApp.getEventTracker().logActionWithTarget("Notification", "NotificationList", String.valueOf(e.listener.offset + 1));
            }
            // Only these four type names get a click-type log. Any other type skips this tracking
            // but still navigates below.
            if (e.item.getNotificationType().equals(NotificationFragment.NotificationType.START_STREAM.name())) {
                LineCastApp.getEventTracker().logActionWithTarget("Notification", "Stream_Click", "Live");
            } else if (e.item.getNotificationType().equals(NotificationFragment.NotificationType.INVITE_PRIVATE_STREAM.name())) {
                LineCastApp.getEventTracker().logActionWithTarget("Notification", "Stream_Click", "PrivateStream");
            } else if (e.item.getNotificationType().equals(NotificationFragment.NotificationType.START_PK_MATCH.name())) {
                LineCastApp.getEventTracker().logActionWithTarget("Notification", "Stream_Click", "PKStream");
            } else if (e.item.getNotificationType().equals(NotificationFragment.NotificationType.CMS_PUSH_NOTIFICATION.name())) {
                LineCastApp.getEventTracker().logActionWithTarget("Notification", "Official_Click", null);
            }
            final String destination = e.item.getDestination();
            Uri destinationUri = Uri.parse(destination);
            // In-app routes are tried first. When PageNavigator does not handle the URI, the
            // destination string is opened as a URL instead.
            if (PageNavigator.handleUri(getActivity(), destinationUri)) {
                return;
            }
            IntentUtils2.openUrl(getActivity(), e.item.getDestination());
        }
    };
    /**
     * True when the list may be out of date, after a tap or onStop. Each loadData clears it, and
     * onResume reloads only while it is true.
     */
    private boolean refreshIfNecessary;
    /**
     * Blocks overlapping requests: it is set before the request and cleared in every response
     * callback.
     */
    private boolean isLoading = false;
    private boolean runningGetSetting = false;
    private UserPenalty userPenalty = null;
    private boolean isActiveDisable;

    private String bannedReason;
    /**
     * A bus private to this fragment, separate from the default EventBus, that links list items to
     * uiEventListener. It is created in onCreate so it exists before onCreateView registers on it.
     */
    @NonNull
    private EventBus uiEventBus;

    @Bind(R.id.toolbar) Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiEventBus = new EventBus();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        // Pairs with the unregister in onDestroyView.
        uiEventBus.register(this.uiEventListener);

        // Makes the bound toolbar the activity's support action bar with a back indicator. The
        // casts require the hosting activity to be an AppCompatActivity.
        toolbar.setTitle(R.string.gnb_notification);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.live_actionbar_back);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        setHasOptionsMenu(true);
        // Each newly created view starts a fetch, whatever refreshIfNecessary holds.
        loadData();

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The default bus is subscribed only while started. Because onReceiveNotification is
        // sticky, a sticky NotificationUpdatedEvent already posted is delivered on registration
        // and triggers a reload.
        EventBus.getDefault().register(this);
        LineCastApp.getReviewController().showIfReady(getChildFragmentManager());
        // The page view is logged only while the app process is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("Notification");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, the system-tray notifications and the session's unread count are
        // cleared.
        NotificationHelper.cancelAllNotifications(getContext());
        LineCastApp.getSession().clearUnreadNotifications();
        if (refreshIfNecessary) {
            loadData();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_recyclerview_fragment;
    }

    @Override
    public int getZeroTextResourceId() {
        return R.string.notification_nodata;
    }

    @Override
    public void onDestroyView() {
        uiEventBus.unregister(this.uiEventListener);
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Forces a reload on the next onResume after the fragment has been stopped.
        refreshIfNecessary = true;
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveNotification(NotificationUpdatedEvent event) {
        loadData();
    }

    private void loadData() {
        // Cleared before the isLoading check, so a reload asked for during a running load is
        // dropped rather than queued.
        refreshIfNecessary = false;

        if (isLoading) {
            return;
        }

        isLoading = true;
        loadingViewChanger.hideError();
        loadingViewChanger.showProgress();
        final LifecycleObservedApiSubscriber<P7NotificationListResponse> subscriber =
                new LifecycleObservedApiSubscriber<P7NotificationListResponse>(this) {
                    @Override
                    public void onResult(P7NotificationListResponse notificationListResponse) {
                        isLoading = false;
                        // Unread state is set by position: the first getUnreadCount() items count
                        // as unread. For example, with 5 results and an unread count of 2, indices
                        // 0 and 1 are unread and indices 2 to 4 are read.
                        List<NotificationItem> results = notificationListResponse.getResult().getNotifications();
                        if (results != null) {
                            final ArrayList<ItemView> items = new ArrayList<>();
                            final int count = notificationListResponse.getResult().getUnreadCount();
                            for (int i = 0, size = results.size(); i < size; i++) {
                                final NotificationUiItem uiItem = new NotificationUiItem(results.get(i), uiEventBus);
                                uiItem.listener = new PageCursor(i);
                                uiItem.unread = i < count;
                                items.add(uiItem);
                            }
                            adapter.setItems(items);
                            loadingViewChanger.showContent();
                            setRefreshing(false);
                        }
                    }

                    @Override
                    public boolean onServerError(ApiException apiException) {
                        // Returning true reports the server error as handled here.
                        showError(apiException);
                        return true;
                    }

                    @Override
                    public boolean onUnauthorized(QueryResponse response) {
                        showError(response);
                        return super.onUnauthorized(response);
                    }

                    @Override
                    public boolean onForbidden(HeaderResponse response) {
                        // A forbidden response empties the list and shows a fixed no-notification
                        // message with no icon (0). Unlike the other error paths, it offers no
                        // reload action.
                        isLoading = false;
                        adapter.clearItems();
                        setRefreshing(false);
                        if (loadingViewChanger != null) {
                            loadingViewChanger.hideProgress();
                            loadingViewChanger.showError(0, R.string.notification_no_notification);
                        }
                        return super.onForbidden(response);
                    }

                    @Override
                    public void handleUnhandledError(Throwable e) {
                        super.handleUnhandledError(e);
                        showError(e);
                    }

                    // Shared by the server, unauthorized and unhandled error paths. It takes the
                    // icon and message from ErrorMapper and offers a reload action.
                    private void showError(Throwable e) {
                        isLoading = false;
                        setRefreshing(false);
                        if (loadingViewChanger != null) {
                            loadingViewChanger.hideProgress();
                            loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e), R.string.common_reload);
                        }
                    }
            };
        // The subscriber above receives the response. It is tied to this fragment's lifecycle
        // through its LifecycleObservedApiSubscriber constructor.
        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7NotificationApi.class).getList(), subscriber, false);
    }

    /**
     * Names compared with NotificationItem.getNotificationType() to choose the tracking label for
     * a tapped item.
     */
    public enum NotificationType {
        START_STREAM, INVITE_PRIVATE_STREAM, START_PK_MATCH, CMS_PUSH_NOTIFICATION
    }
}
