/*
 * Singleton that keeps two badge counts for the UI: notificationNewCount, loaded from
 * NotificationService and incremented by EventBus notification events, and boardNewCount, filled
 * from the LineNotice notice board. refresh() fetches the notification count when the current
 * value is not positive, then posts refreshTask on a Handler; refreshTask limits board queries to
 * one per REFRESH_INTERVAL. The lifecycle callbacks record the resumed activity, so the count can
 * be zeroed while the notification screen is visible, both on resume and when a notification
 * arrives.
 */
package com.linecorp.linecast.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiclient.p7model.P7NotificationNewCountResponse;
import com.linecorp.linecast.apiservice.NotificationService;
import com.linecorp.linecast.event.model.LoginEvent;
import com.linecorp.linecast.event.model.NotificationReceivedEvent;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.ui.notification.NotificationFragment;
import com.linecorp.linecast.util.ActivityLifecycleAdapter;

import jp.quatenex.common.android.notice.LineNotice;
import jp.quatenex.common.android.notice.ResultCallback;
import jp.quatenex.common.android.notice.board.model.BoardNewCount;
import jp.quatenex.common.android.notice.network.ApiError;
import jp.quatenex.common.android.notice.network.NoticeResult;

import rx.j.a_2;

public final class NotificationBadge {

    private static NotificationBadge instance = new NotificationBadge();

    public static NotificationBadge getInstance() {
        return instance;
    }

    a_2<Integer> boardNewCount = a_2.c(0);
    int count;
    private static long REFRESH_INTERVAL = 5000L;
    /**
     * Zero at first, so the first run of refreshTask always queries.
     */
    private long lastRefreshTime = 0;
    private Handler handler = new Handler();

    private Runnable refreshTask = new Runnable() {

        @Override
        public final void run() {
            // Throttle: with REFRESH_INTERVAL at 5000, a run 3 s after the last query returns
            // without querying, while one 6 s after proceeds and resets lastRefreshTime.
            if (System.currentTimeMillis() - lastRefreshTime < REFRESH_INTERVAL) {
                return;
            }
            lastRefreshTime = System.currentTimeMillis();

            LineNotice.getBoardNewCount("notice", new ResultCallback<BoardNewCount>() {

                @Override
                public final void onResult(boolean success, NoticeResult<BoardNewCount> result) {
                    // On failure only a warning is logged, and the previous board count stays.
                    if (!success || result.hasError()) {
                        ApiError apiError = result.error;
                        AppLogger.warn("LAN", "getBoardNewCount is failed: (type)" +
                                apiError.getType() + " (message)" + apiError.getType());
                        return;
                    }
                    if (boardNewCount.e()) {
                        return;
                    }
                    BoardNewCount boardNewCountFromLAN = result.data;
                    boardNewCount.a_(boardNewCountFromLAN.count);
                }
            });
        }
    };

    public a_2<Integer> notificationNewCount = a_2.c(0);
    private Activity resumedActivity = null;

    /**
     * Keeps the last resumed activity. It is never cleared here, so isNotificationScreenShowing
     * also checks isFinishing.
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = activity;

            if (isNotificationScreenShowing()) {
                notificationNewCount.a_(0);
            }
        }
    };

    public void refresh() {
        // The fetch runs only while the value from f() is zero or below, so a positive count is
        // not overwritten; the board task is posted either way.
        if (notificationNewCount.f() <= 0) {
            fetchNotificationCount();
        }
        handler.postDelayed(refreshTask, REFRESH_INTERVAL);
    }

    @org.greenrobot.eventbus.Subscribe
    public final void onUpdateBoardNewCount(BoardNewCount event) {
        if (boardNewCount.e()) {
            return;
        }
        boardNewCount.a_(event.count);
    }

    @org.greenrobot.eventbus.Subscribe
    public final void onReceiveNotification(NotificationReceivedEvent event) {
        if (notificationNewCount.e()) {
            return;
        }
        if (isNotificationScreenShowing()) {
            notificationNewCount.a_(0);
        } else {
            Integer value = notificationNewCount.f();
            notificationNewCount.a_(value != null ? value + 1 : 1);
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public final void onReceiveLogin(LoginEvent event) {
        if (event.loggedIn) {
            refresh();
        }
    }

    private void fetchNotificationCount() {
        NotificationService.getNewCount2(new ApiCallback() {
            @Override
            public final void onSuccess(Object result) {
                P7NotificationNewCountResponse response = (P7NotificationNewCountResponse) result;
                // Replaces the count with the server's unread total rather than adding to it.
                NotificationBadge.this.notificationNewCount.a_(response.getResult().getUnreadCount());
            }
        });
    }

    /**
     * True only when the resumed, non-finishing activity is a SingleFragmentActivity whose
     * currentFragment is a NotificationFragment.
     */
    private boolean isNotificationScreenShowing() {
        if (resumedActivity == null || resumedActivity.isFinishing()) {
            return false;
        }
        return resumedActivity instanceof SingleFragmentActivity
                && ((SingleFragmentActivity) resumedActivity).currentFragment instanceof NotificationFragment;
    }
}
