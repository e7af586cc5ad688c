/*
 * Adapts an ActivityLifecycleListener to the platform's Application.ActivityLifecycleCallbacks.
 * Each of the seven callbacks is forwarded to the wrapped listener with the same arguments.
 * LifecycleRegistrar registers one adapter per listener on devices where the platform callbacks
 * exist.
 */
package com.cyvevik.crash.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class LifecycleCallbackAdapter implements Application.ActivityLifecycleCallbacks {

    private ActivityLifecycleListener listener;

    public LifecycleCallbackAdapter(ActivityLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        listener.onActivityCreated(activity, bundle);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        listener.onActivityStarted(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        listener.onActivityResumed(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        listener.onActivityPaused(activity);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        listener.onActivityStopped(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        listener.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        listener.onActivityDestroyed(activity);
    }
}
