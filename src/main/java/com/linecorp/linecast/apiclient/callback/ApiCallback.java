package com.linecorp.linecast.apiclient.callback;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.caller.ErrorResponse;
import com.linecorp.linecast.apiclient.caller.MetaResponse;
import com.linecorp.linecast.apiclient.caller.QueryResponse;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.error.ApiError2;
import com.linecorp.linecast.util.FragmentUtils;

import java.lang.ref.WeakReference;

import rx.SingleSubscriber;

/**
 * Subscriber for an API call, optionally bound to an activity or fragment: once that is gone,
 * results and errors are dropped. A result goes to onSuccess, then onResponse, onResult and
 * success, each passing it on unless overridden. An error goes to the first hook that claims it:
 * onNetworkError for a network error, onUnauthorized for 401, onNotFound for 404, onNoContent for
 * the 202 answer, onServerError, onApiError and failed for any other server error; what none
 * claims goes to onUnexpectedError, then onFailure and failed(Throwable).
 */
public abstract class ApiCallback<T> extends SingleSubscriber<T> {

    private final WeakReference<Activity> activityRef;
    private final WeakReference<Fragment> fragmentRef;

    public ApiCallback() {
        this.activityRef = null;
        this.fragmentRef = null;
    }

    public ApiCallback(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = null;
    }

    public ApiCallback(Fragment fragment) {
        this.activityRef = null;
        this.fragmentRef = new WeakReference<>(fragment);
    }

    private boolean isLifecycleValid() {
        if (activityRef != null) {
            return FragmentUtils.isAlive(activityRef.get());
        }
        if (fragmentRef != null) {
            return FragmentUtils.isAlive(fragmentRef.get());
        }
        return true;
    }

    @Override
    public void onSuccess(T result) {
        if (isLifecycleValid()) {
            onResponse(result);
        }
    }

    public void onResponse(T result) {
        onResult(result);
    }

    public void onResult(T result) {
        success(result);
    }

    public void success(T result) {
    }

    @Override
    public void onError(Throwable error) {
        if (!isLifecycleValid()) {
            return;
        }
        boolean handled = false;
        if (error instanceof ApiError2) {
            handled = onNetworkError((ApiError2) error);
        } else if (error instanceof QueryResponse) {
            handled = onUnauthorized();
        } else if (error instanceof MetaResponse) {
            handled = onNotFound();
        } else if (error instanceof ErrorResponse) {
            handled = onNoContent();
        }
        if (!handled && error instanceof ApiError) {
            handled = onServerError() || onApiError((ApiError) error) || failed((ApiError) error);
        }
        if (!handled) {
            onUnexpectedError(error);
        }
    }

    public boolean onNetworkError(ApiError2 networkError) {
        return false;
    }

    public boolean onUnauthorized() {
        return false;
    }

    public boolean onNotFound() {
        return false;
    }

    protected boolean onNoContent() {
        return false;
    }

    public boolean onServerError() {
        return false;
    }

    public boolean onApiError(ApiError apiError) {
        return false;
    }

    public boolean failed(ApiError apiError) {
        return false;
    }

    public void onUnexpectedError(Throwable error) {
        onFailure(error);
    }

    protected void onFailure(Throwable error) {
        failed(error);
    }

    public void failed(Throwable error) {
    }
}
