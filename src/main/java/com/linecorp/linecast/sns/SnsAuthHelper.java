/*
 * Per-SnsType login checks and log-out calls for FACEBOOK and TWITTER, each a static switch over
 * the type.
 */
package com.linecorp.linecast.sns;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public final class SnsAuthHelper {

    public static boolean isLoggedIn(SnsType snsType) {
        switch (snsType) {
            case FACEBOOK:
                // True when a current access token exists.
                return AccessToken.getCurrentAccessToken() != null;
            case TWITTER:
                return TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
        }
        // Any SnsType other than FACEBOOK or TWITTER counts as logged in.
        return true;
    }

    public static void logOut(@NonNull SnsType socialType) {
        switch (socialType) {
            case FACEBOOK:
                LoginManager.getInstance().logOut();
                return;
            case TWITTER:
                SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
                // If the session manager is null, logOut returns without doing anything; other SnsType values
                // also do nothing.
                if (sessionManager != null) {
                    sessionManager.clearActiveSession();
                    return;
                }
                break;
        }
    }
}
