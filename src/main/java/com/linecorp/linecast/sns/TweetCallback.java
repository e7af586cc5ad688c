/*
 * Callback for a tweet request. Success shows a success toast. Failure logs the error and shows a
 * failure toast, and for two specific API error codes it first runs the TWITTER branch of
 * SnsAuthHelper.logOut.
 */
package com.linecorp.linecast.sns;

import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterException;

public final class TweetCallback extends Callback<Object> {
    final SnsAuthHelper helper;

    public TweetCallback(SnsAuthHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void success(Result<Object> objectResult) {
        DialogHelper.showToast(R.string.liveglobal_stream_toast_tweetsuccess);
    }

    @Override
    public final void failure(TwitterException e) {
        // Only TwitterApiException carries the code checked below; every other failure goes
        // straight to logging and the toast.
        if (e instanceof TwitterApiException) {
            TwitterApiException twitterApiException = (TwitterApiException) e;
            // these error codes invalidate the stored session
            if (twitterApiException.getErrorCode() == 89 || twitterApiException.getErrorCode() == 239) {
                SnsAuthHelper.logOut(SnsType.TWITTER);
            }
        }
        AppLogger.log(e);
        DialogHelper.showToast(R.string.liveglobal_stream_toast_unabletotweet);
    }
}
