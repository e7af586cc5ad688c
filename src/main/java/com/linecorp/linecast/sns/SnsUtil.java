/*
 * Checks login state, posts a status and logs out for the Twitter and Facebook SDK integrations,
 * keyed by SnsType. isAvailable reads each SDK's current session or token. tweet posts through the
 * Twitter API client asynchronously and reports the outcome with a toast. logout clears the
 * matching SDK session, and tweet calls it for two specific API error codes.
 */
package com.linecorp.linecast.sns;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.services.StatusesService;

public final class SnsUtil {
    public static boolean isAvailable(SnsType type) {
        // Types other than TWITTER and FACEBOOK count as available. A null type throws from the
        // switch.
        boolean isAvailable = true;
        switch (type) {
            case TWITTER:
                isAvailable = TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
                break;
            case FACEBOOK:
                isAvailable = AccessToken.getCurrentAccessToken() != null;
                break;
        }
        return isAvailable;
    }

    public final void tweet(@NonNull SnsType type, @NonNull final String message) {
        // Only TWITTER posts anything; every other type returns at once. The call returns before
        // the request finishes, and the result arrives in the callback.
        switch (type) {
            case TWITTER:
                SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
                TwitterApiClient apiClient = TwitterCore.getInstance().getApiClient(sessionManager.getActiveSession());
                // No request is sent when there is no client or no statuses service.
                if (apiClient != null) {
                    StatusesService service = apiClient.getStatusesService();
                    if (service != null) {
                        // Only the message text is sent, and every optional status parameter is
                        // null.
                        service.update(message, null, null, null, null, null, null, null, null).enqueue(new Callback<Object>() {
                            @Override
                            public void success(Result<Object> result) {
                                UiUtil.showCenterToastResource(R.string.liveglobal_stream_toast_tweetsuccess);
                            }

                            @Override
                            public void failure(TwitterException exception) {
                                // Error codes 89 and 239 clear the stored Twitter session, so
                                // isAvailable(TWITTER) is false afterwards. Every failure,
                                // including those, is still logged and shown as a toast.
                                if (exception instanceof TwitterApiException) {
                                    TwitterApiException apiError = (TwitterApiException) exception;
                                    if (apiError.getErrorCode() == 89||apiError.getErrorCode()==239) {
                                        logout(SnsType.TWITTER);
                                    }
                                }
                                Logger.logException(exception);
                                UiUtil.showCenterToastResource(R.string.liveglobal_stream_toast_unabletotweet);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Types other than TWITTER and FACEBOOK do nothing. FACEBOOK logs out through the SDK's
     * LoginManager.
     */
    public static void logout(@NonNull SnsType type) {
        switch (type) {
            case TWITTER:
                SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
                // Clearing the active session makes isAvailable(TWITTER) false.
                if (sessionManager != null) {
                    sessionManager.clearActiveSession();
                }
                break;
            case FACEBOOK:
                LoginManager.getInstance().logOut();
                break;
        }
    }

}
