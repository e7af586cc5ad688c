/*
 * Holds one action to run when the next LoginEvent arrives. The first event unregisters this
 * object from the default EventBus, runs pendingAction only if the login succeeded, and then
 * clears it either way.
 */
package com.linecorp.linecast.ui.auth;

import androidx.annotation.Nullable;

import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.log.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 로그인 이벤트를 받으면 구독을 해제하고, 로그인에 성공한 경우에만 대기 중인 action 을 실행한다.
 */

public final class LoginWithLazyEventRequester {

    private static LoginWithLazyEventRequester instance = new LoginWithLazyEventRequester();

    /**
     * At most one action waits here. It is cleared after each delivered LoginEvent, whether or not
     * it ran.
     */
    @Nullable
    public Runnable pendingAction;

    public static LoginWithLazyEventRequester getInstance() {
        if (instance == null) {
            instance = new LoginWithLazyEventRequester();
        }

        return instance;
    }

    @Subscribe
    public final void onLoginEvent(LoginEvent event) {
        AppLogger.debug("LoginWithLazyEventRequester", "onLoginEvent() ");

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (pendingAction == null) {
            return;
        }

        if (event.isLoginSuccess()) {
            pendingAction.run();
        }

        pendingAction = null;
    }
}
