package com.linecorp.linecast.ui;

import android.app.Activity;
import android.app.Application;

import com.linecorp.linecast.apiclient.p7model.P7NotificationNewCountResponse;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UnreadMainMessageCountContainer;
import com.linecorp.linecast.apiservice.DirectMessageRequests;
import com.linecorp.linecast.apiservice.NotificationService;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.notification.NotificationFragment;
import com.linecorp.linecast.util.ActivityLifecycleAdapter;

import org.greenrobot.eventbus.Subscribe;

import jp.quatenex.common.android.notice.board.model.NewCountResult;
import rx.SingleSubscriber;
import rx.subjects.BehaviorSubject;

/**
 * The badge counts of the main screen: unread notifications, unread direct-message rooms and new
 * notice-board posts, each as a subject the screens observe. MainActivityNew registers it on the
 * default EventBus and for activity callbacks while at least one main activity lives
 * ({@link #lastCount} counts them) and creates the subjects then.
 */
public final class NotificationBadgeManager {

    private static final NotificationBadgeManager instance = new NotificationBadgeManager();

    public static NotificationBadgeManager getInstance() {
        return instance;
    }

    /** Live main activities. */
    public int lastCount;

    public BehaviorSubject<Integer> boardNewCount = BehaviorSubject.create(0);
    public BehaviorSubject<Integer> notificationCount = BehaviorSubject.create(0);
    public BehaviorSubject<Integer> directMessageCount = BehaviorSubject.create(0);

    private Activity resumedActivity;

    /** Keeps the resumed activity; opening the notification screen clears the notification count. */
    public final Application.ActivityLifecycleCallbacks activityCallbacks = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = activity;
            if (isNotificationScreenShowing()) {
                clearNotificationCount();
            }
        }
    };

    private NotificationBadgeManager() {
    }

    /** Fetches the notification and direct-message counts again. */
    public void refresh() {
        fetchNotificationCount();
        fetchDirectMessageCount();
    }

    public void fetchDirectMessageCount() {
        DirectMessageRequests.getUnreadChatRoomCount2(new SingleSubscriber<ResultContainer<UnreadMainMessageCountContainer>>() {
            @Override
            public void onSuccess(ResultContainer<UnreadMainMessageCountContainer> result) {
                if (result == null || result.getResult() == null) {
                    return;
                }
                Integer count = result.getResult().getUnreadCount();
                publish(directMessageCount, count != null ? count : 0);
            }

            @Override
            public void onError(Throwable error) {
                Logger.warn("NotificationBadgeManager", "fetchDirectMessageCount failed: " + error);
            }
        });
    }

    public void clearNotificationCount() {
        publish(notificationCount, 0);
    }

    private void fetchNotificationCount() {
        NotificationService.loadNewCount(new SingleSubscriber<P7NotificationNewCountResponse>() {
            @Override
            public void onSuccess(P7NotificationNewCountResponse response) {
                if (response == null || response.getResult() == null) {
                    return;
                }
                publish(notificationCount, isNotificationScreenShowing() ? 0 : response.getResult().getUnreadCount());
            }

            @Override
            public void onError(Throwable error) {
                Logger.warn("NotificationBadgeManager", "fetchNotificationCount failed: " + error);
            }
        });
    }

    @Subscribe
    public void onUpdateBoardNewCount(NewCountResult result) {
        if (result != null) {
            publish(boardNewCount, result.newCount);
        }
    }

    /** Counts are fetched on login and cleared on logout. */
    @Subscribe
    public void onLogin(LoginEvent event) {
        if (event.isLoginSuccess()) {
            refresh();
        } else {
            publish(notificationCount, 0);
            publish(directMessageCount, 0);
        }
    }

    /** A completed subject (after the last main activity is gone) takes no more values. */
    private static void publish(BehaviorSubject<Integer> subject, int value) {
        if (subject != null && !subject.hasCompleted()) {
            subject.onNext(value);
        }
    }

    private boolean isNotificationScreenShowing() {
        if (resumedActivity == null || resumedActivity.isFinishing()) {
            return false;
        }
        return resumedActivity instanceof SingleFragmentActivity
                && ((SingleFragmentActivity) resumedActivity).currentFragment instanceof NotificationFragment;
    }
}
