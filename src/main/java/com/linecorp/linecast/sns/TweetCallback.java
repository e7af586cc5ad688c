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
import com.twitter.sdk.android.core.b_2;
import com.twitter.sdk.android.core.i;
import com.twitter.sdk.android.core.n;
import com.twitter.sdk.android.core.u;

public final class TweetCallback extends b_2<Object> {
    final SnsAuthHelper helper;

    public TweetCallback(SnsAuthHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void a(i<Object> objectResult) {
        DialogHelper.showToast(R.string.liveglobal_stream_toast_tweetsuccess);
    }

    @Override
    public final void a(u e) {
        // Only exceptions of type n carry the code checked below; every other failure goes
        // straight to logging and the toast.
        if (e instanceof n) {
            n twitterApiException = (n) e;
            // these error codes invalidate the stored session
            if (twitterApiException.a() == 89 || twitterApiException.a() == 239) {
                SnsAuthHelper.logOut(SnsType.TWITTER);
            }
        }
        AppLogger.log(e);
        DialogHelper.showToast(R.string.liveglobal_stream_toast_unabletotweet);
    }
}
