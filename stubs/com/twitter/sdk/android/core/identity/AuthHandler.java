/* Stand-in for the Twitter kit (com.twitter.sdk.android:twitter-core 3.x), which no registry serves: a sign-in service. Nobody is ever signed in. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterSession;

/** One way of signing in; it reports the outcome to its callback. */
public abstract class AuthHandler {
    protected final TwitterAuthConfig authConfig;
    protected final Callback<TwitterSession> callback;

    protected AuthHandler(TwitterAuthConfig authConfig, Callback<TwitterSession> callback) {
        this.authConfig = authConfig;
        this.callback = callback;
    }

    /** Starts the sign-in screen; false when it cannot be started. */
    public abstract boolean authorize(Activity activity);

    /** Takes the result of the sign-in screen; nothing is ever started, so nothing is taken. */
    public boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            return false;
        }
        callback.failure(new TwitterAuthException("Authorization failed, request was canceled."));
        return true;
    }
}
