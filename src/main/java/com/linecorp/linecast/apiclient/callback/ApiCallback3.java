/*
 * Turns the outcome of an RxJava Single into screen callbacks, and drops it once the bound
 * activity or fragment is gone. onSuccess and onError check the screen first, then hand off to
 * onSuccessWithValidLifecycle and onFailureWithValidLifecycle. Errors are routed by type. The
 * no-argument onFailure() acts as a last hook that can claim an error before onFailure(Throwable)
 * gets it.
 */
package com.linecorp.linecast.apiclient.callback;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.caller.JsonResponse;
import com.linecorp.linecast.apiclient.caller.MetaResponse;
import com.linecorp.linecast.apiclient.caller.SuccessResponse;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.error.ApiError2;
import com.linecorp.linecast.util.FragmentUtils;

import java.lang.ref.WeakReference;

import rx.SingleSubscriber;

/**
 * Screen-bound subscriber for an API call. Results and errors that arrive after the activity or
 * fragment is gone are dropped. An error goes to the first hook that claims it (returns true):
 * network errors to onNetworkError, 483 to onAlreadyExists/onConflict, 404 to onNotFound, 484 to
 * onItemExpired, any other server error to onApiError; what no hook claims ends in onFailure().
 * A subclass that answers true from interceptError gets every error straight in onFailure.
 */
public abstract class ApiCallback3<T> extends SingleSubscriber<T> {

    /**
     * Each constructor sets exactly one of these. They are weak so that a pending call does not
     * keep the screen in memory.
     */
    private final WeakReference<Activity> activityRef;
    private final WeakReference<Fragment> fragmentRef;

    public ApiCallback3(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = null;
    }

    public ApiCallback3(Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.activityRef = null;
    }

    @Nullable
    public final Context getContext() {
        if (activityRef != null) {
            return activityRef.get();
        }
        // Reached only for a fragment-bound callback. This yields null when the fragment has been
        // collected or getActivity() returns null, for example once it is detached.
        Fragment fragment = fragmentRef.get();
        return fragment != null ? fragment.getActivity() : null;
    }

    private boolean isLifecycleValid() {
        if (activityRef != null) {
            return FragmentUtils.isAlive(activityRef.get());
        }
        return FragmentUtils.isAlive(fragmentRef.get());
    }

    @Override
    public void onSuccess(T result) {
        if (isLifecycleValid()) {
            onSuccessWithValidLifecycle(result);
        }
    }

    /**
     * Override point for results that already passed the lifecycle check; the default forwards
     * them to onResult.
     */
    public void onSuccessWithValidLifecycle(T result) {
        onResult(result);
    }

    public void onResult(T result) {
    }

    @Override
    public void onError(Throwable error) {
        if (isLifecycleValid()) {
            onFailureWithValidLifecycle(error);
        }
    }

    /**
     * This is public, so calling it directly skips the lifecycle check.
     */
    public void onFailureWithValidLifecycle(Throwable error) {
        if (interceptError()) {
            onFailure(error);
            return;
        }
        // Network errors return from this branch, so they never reach the status-code hooks or
        // onApiError.
        if (error instanceof ApiError2) {
            if (!onFailureWithValidLifecycle((ApiError2) error)) {
                onNetworkError(error);
            }
            return;
        }
        boolean handled = false;
        if (error instanceof SuccessResponse) {
            // onConflict runs only when onAlreadyExists returns false.
            handled = onAlreadyExists() || onConflict();
        } else if (error instanceof MetaResponse) {
            handled = onNotFound();
        } else if (error instanceof JsonResponse) {
            handled = onItemExpired();
        }
        // A status-code error whose hook declined still gets offered to onApiError, for example a
        // 404 when onNotFound returns false.
        if (!handled && error instanceof ApiError) {
            handled = onApiError((ApiError) error);
        }
        if (!handled && !onFailure()) {
            onFailure(error);
        }
    }

    /**
     * Overriding this replaces the network routing. Returning false sends the error on to
     * onNetworkError(Throwable).
     */
    public boolean onFailureWithValidLifecycle(ApiError2 networkError) {
        return onNetworkError(networkError);
    }

    public boolean onNetworkError(ApiError2 networkError) {
        return false;
    }

    /**
     * This is the same final step as the general path: onFailure() may claim the error, otherwise
     * it goes to onFailure(error).
     */
    public void onNetworkError(Throwable error) {
        if (!onFailure()) {
            onFailure(error);
        }
    }

    public boolean interceptError() {
        return false;
    }

    public boolean onAlreadyExists() {
        return false;
    }

    public boolean onConflict() {
        return false;
    }

    public boolean onNotFound() {
        return false;
    }

    public boolean onItemExpired() {
        return false;
    }

    public boolean onApiError(ApiError apiError) {
        return false;
    }

    public boolean onFailure() {
        return false;
    }

    public void onFailure(Throwable error) {
    }
}
