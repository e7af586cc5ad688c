package com.linecorp.linecast.apiclient.callback;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.caller.ListResponse;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.error.ApiError2;
import com.linecorp.linecast.util.FragmentUtils;

import java.lang.ref.WeakReference;

import rx.SingleSubscriber;

/**
 * Subscriber for an API call made for a context or a fragment. Errors for a fragment that is gone
 * are dropped. A subclass that answers true from onIntercept gets every error in onFailure;
 * otherwise network errors go to onApiError(ApiError2), a 299 warning to onConfirmationRequired,
 * server errors to handleApiError and onApiError(ApiError), and what none of them claims to
 * onFailure.
 */
public abstract class ApiCallback2<T> extends SingleSubscriber<T> {

    private final WeakReference<Context> contextRef;
    private final WeakReference<Fragment> fragmentRef;

    public ApiCallback2(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.fragmentRef = null;
    }

    public ApiCallback2(Fragment fragment) {
        this.contextRef = new WeakReference<>(fragment.getContext());
        this.fragmentRef = new WeakReference<>(fragment);
    }

    public final Context getContext() {
        return contextRef.get();
    }

    @Override
    public void onError(Throwable error) {
        if (fragmentRef != null && !FragmentUtils.isAlive(fragmentRef.get())) {
            return;
        }
        if (onIntercept()) {
            onFailure(error);
            return;
        }
        boolean handled = false;
        if (error instanceof ApiError2) {
            handled = onApiError((ApiError2) error);
        } else if (error instanceof ListResponse) {
            handled = onConfirmationRequired();
        }
        if (!handled && error instanceof ApiError) {
            handled = handleApiError() || onApiError((ApiError) error);
        }
        if (!handled) {
            onFailure(error);
        }
    }

    protected boolean onIntercept() {
        return false;
    }

    public boolean onApiError(ApiError2 networkError) {
        return false;
    }

    public boolean onConfirmationRequired() {
        return false;
    }

    public boolean handleApiError() {
        return false;
    }

    public boolean onApiError(ApiError apiError) {
        return false;
    }

    protected void onFailure(Throwable error) {
    }
}
