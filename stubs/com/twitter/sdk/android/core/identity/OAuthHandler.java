/* Stand-in for the Twitter kit (com.twitter.sdk.android:twitter-core 3.x), which no registry serves: a sign-in service. Nobody is ever signed in. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

/** Web sign-in; the kit's web sign-in screen is not part of this build. */
public class OAuthHandler extends AuthHandler {

    public OAuthHandler(TwitterAuthConfig authConfig, Callback<TwitterSession> callback) {
        super(authConfig, callback);
    }

    @Override
    public boolean authorize(Activity activity) {
        return false;
    }
}
