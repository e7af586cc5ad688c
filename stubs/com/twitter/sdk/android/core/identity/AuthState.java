/* Stand-in for the Twitter kit (com.twitter.sdk.android:twitter-core 3.x), which no registry serves: a sign-in service. Nobody is ever signed in. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

/** Holds the sign-in in progress, so that only one runs at a time. */
public class AuthState {
    public final AtomicReference<AuthHandler> authHandlerRef = new AtomicReference<>(null);

    public boolean beginAuthorize(Activity activity, AuthHandler authHandler) {
        if (isAuthorizeInProgress()) {
            return false;
        }
        boolean started = authHandler.authorize(activity);
        if (started && !authHandlerRef.compareAndSet(null, authHandler)) {
            return false;
        }
        return started;
    }

    public void endAuthorize() {
        authHandlerRef.set(null);
    }

    public boolean isAuthorizeInProgress() {
        return authHandlerRef.get() != null;
    }

    public AuthHandler getAuthHandler() {
        return authHandlerRef.get();
    }
}
