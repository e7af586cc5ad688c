/*
 * Ends the profile-image step by finishing the login activity on either outcome, logging the
 * throwable first when one arrives.
 */
package com.linecorp.linecast.ui.auth;

import com.linecorp.linecast.logging.Logger;

import rx.SingleSubscriber;

final class ObsUploadSubscriber extends SingleSubscriber {
    final SnsLoginActivity loginActivity;

    ObsUploadSubscriber(SnsLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public final void onError(Throwable throwable) {
        Logger.error(throwable);
        this.loginActivity.finish();
    }

    @Override
    public final void onSuccess(Object result) {
        this.loginActivity.finish();
    }
}
