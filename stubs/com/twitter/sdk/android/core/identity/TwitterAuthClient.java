/* Stand-in for the Twitter kit (com.twitter.sdk.android:twitter-core 3.x), which no registry serves: a sign-in service. Nobody is ever signed in. */
package com.twitter.sdk.android.core.identity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Unlike the kit's TwitterAuthClient, this stub has no authorize, cancel or email request method,
 * so no sign-in can be started through it.
 */
public class TwitterAuthClient {
    public final AuthState authState = new AuthState();
    public final SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
    public final TwitterAuthConfig authConfig = Twitter.getInstance().getTwitterAuthConfig();

    /** Stores a new session before handing the outcome on. */
    public static class CallbackWrapper extends Callback<TwitterSession> {
        private final SessionManager<TwitterSession> sessionManager;
        private final Callback<TwitterSession> callback;

        public CallbackWrapper(SessionManager<TwitterSession> sessionManager, Callback<TwitterSession> callback) {
            this.sessionManager = sessionManager;
            this.callback = callback;
        }

        @Override
        public void success(Result<TwitterSession> result) {
            sessionManager.setActiveSession(result.data);
            callback.success(result);
        }

        @Override
        public void failure(TwitterException exception) {
            callback.failure(exception);
        }
    }
}
