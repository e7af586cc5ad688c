/*
 * Ends the profile-image step by finishing the login activity on either outcome, logging the
 * throwable first when one arrives.
 */
package com.linecorp.linecast.ui.auth;

import com.linecorp.linecast.logging.Logger;

import rx.g_2;

final class ObsUploadSubscriber extends g_2 {
    final SnsLoginActivity loginActivity;

    ObsUploadSubscriber(SnsLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public final void b(Throwable throwable) {
        Logger.error(throwable);
        this.loginActivity.finish();
    }

    @Override
    public final void b(Object result) {
        this.loginActivity.finish();
    }
}
