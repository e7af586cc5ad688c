/*
 * Singleton that tracks, as a Boolean in unreadState, whether the message board has unread
 * content. refresh() asks MessageService for the user's message settings and passes the room
 * setting's unread flag to a_, with requestInFlight preventing overlapping requests. A posted
 * MessageBoardEvent sets the flag to true unless the board is on screen. The lifecycle callbacks
 * clear the flag when a MessageBoardFragment screen is resumed.
 */
package com.linecorp.linecast.ui;

import android.app.Activity;
import android.app.Application;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.MessageService;
import com.linecorp.linecast.event.model.MessageBoardEvent;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.messageboard.MessageBoardFragment;
import com.linecorp.linecast.messageboard.model.MessageSetting;
import com.linecorp.linecast.messageboard.model.MessageSettingView;
import com.linecorp.linecast.util.ActivityLifecycleAdapter;

import rx.subjects.BehaviorSubject;

public final class MessageBoardBadge {

    private static MessageBoardBadge instance = new MessageBoardBadge();

    public static MessageBoardBadge getInstance() {
        return instance;
    }

    int unusedCount;
    /**
     * Set before the request and cleared only in onSuccess, so while a request is outstanding,
     * further refresh calls return at once.
     */
    private boolean requestInFlight = false;
    public BehaviorSubject<Boolean> unreadState = BehaviorSubject.create(Boolean.FALSE);
    private Activity resumedActivity = null;

    /**
     * Records the most recently resumed activity, which is never cleared here.
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleAdapter() {
        @Override
        public final void onActivityResumed(Activity activity) {
            resumedActivity = activity;

            if (isMessageBoardShowing()) {
                unreadState.onNext(false);
            }
        }
    };

    public void refresh() {
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;

        MessageService.getMessageSetting2(LineCastApp.getSession().getUserId(), LineCastApp.getSession().getUserId(), new ApiCallback() {
            @Override
            public final void onSuccess(Object result) {
                ResultContainer<MessageSettingView> resultContainer = (ResultContainer<MessageSettingView>) result;
                // Cleared before the result checks, so an empty result still allows the next
                // refresh.
                requestInFlight = false;

                if (resultContainer == null || resultContainer.getResult() == null) {
                    AppLogger.error("updateMessageSetting onSuccessWithValidLifecycle resultContainer == null || " +
                            "resultContainer.getResult() == null");
                    return;
                }

                MessageSettingView resultMessageSetting = resultContainer.getResult();
                if (resultMessageSetting == null) {
                    AppLogger.error("updateMessageSetting onSuccessWithValidLifecycle resultMessageSetting == null");
                    return;
                }
                MessageSetting newRoomSetting = new MessageSetting("  ", false, false, false);
                newRoomSetting = resultMessageSetting.getRoomSetting();
                // Only the room setting's unread flag is taken from the response.
                unreadState.onNext(newRoomSetting.isUnread());
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe
    public final void onReceiveNotification(MessageBoardEvent event) {
        if (unreadState.hasCompleted()) {
            return;
        }
        if (isMessageBoardShowing()) {
            unreadState.onNext(false);
        } else {
            unreadState.onNext(true);
        }
    }

    /**
     * Same test as in NotificationBadge, but for MessageBoardFragment; a finishing activity counts
     * as not showing.
     */
    private boolean isMessageBoardShowing() {
        if (resumedActivity == null || resumedActivity.isFinishing()) {
            return false;
        }
        return resumedActivity instanceof SingleFragmentActivity
                && ((SingleFragmentActivity) resumedActivity).currentFragment instanceof MessageBoardFragment;
    }

}
