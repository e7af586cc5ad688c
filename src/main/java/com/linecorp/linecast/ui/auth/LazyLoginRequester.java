/*
 * Keeps one action in pendingAction and runs it on the next LoginEvent that reports success. Every
 * event clears the action, so a failed login drops it.
 */
package com.linecorp.linecast.ui.auth;

import androidx.annotation.Nullable;

import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.logging.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Singleton holding an action that runs once the next login event reports success.
 */

public final class LazyLoginRequester {
    private static LazyLoginRequester instance = new LazyLoginRequester();

    public static LazyLoginRequester getInstance() {
        if (instance == null) {
            instance = new LazyLoginRequester();
        }
        return instance;
    }

    @Nullable
    public Runnable pendingAction;

    @Subscribe
    public final void onLoginEvent(LoginEvent event) {

        Logger.debugWithTag("LoginWithLazyEventRequester", "onLoginEvent() ");

        // The bus check and the second call both use this instance and happen before the action is
        // looked at.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (this.pendingAction == null) {
            return;
        }

        if (event.isLoginSuccess()) {
            this.pendingAction.run();
        }
        // Cleared after success or failure, so each stored action runs at most once.
        this.pendingAction = null;
    }
}
