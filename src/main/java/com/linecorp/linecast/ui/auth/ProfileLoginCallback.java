/*
 * Callback for the direct login in authenticate, forwarding the server reply to the owning
 * SnsLoginActivity. A result goes to onLoginSuccess with the SNS type of the stored request, and
 * the activity is then finished. Query, header and other errors all go to handleLoginError, which
 * finishes with RESULT_FIRST_USER.
 */
package com.linecorp.linecast.ui.auth;

import android.app.Activity;

import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.caller.QueryResponse;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.LogInByTokenRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserLoginInfo;

final class ProfileLoginCallback extends LifecycleObservedApiSubscriber {
    final SnsLoginActivity loginActivity;
    final LogInByTokenRequest request;

    /**
     * The same activity arrives twice: once as the SnsLoginActivity to call back into, and once as
     * the Activity handed to the base subscriber.
     */
    ProfileLoginCallback(SnsLoginActivity loginActivity, Activity activity, LogInByTokenRequest request) {
        super(activity);
        this.loginActivity = loginActivity;
        this.request = request;
    }

    @Override
    public final void onResult(Object response) {
        ResultContainer resultContainer = (ResultContainer) response;
        this.loginActivity.onLoginSuccess(this.request.getSnsType(), (UserLoginInfo) resultContainer.getResult());
        this.loginActivity.finish();
    }

    @Override
    public final boolean onUnauthorized(QueryResponse troubleResponse) {
        this.loginActivity.handleLoginError(this.request.getSnsType(), troubleResponse);
        return true;
    }

    @Override
    public final boolean onForbidden(HeaderResponse troubleResponse) {
        this.loginActivity.handleLoginError(this.request.getSnsType(), troubleResponse);
        return true;
    }

    @Override
    public final void handleUnhandledError(Throwable t) {
        this.loginActivity.handleLoginError(this.request.getSnsType(), t);
    }
}
