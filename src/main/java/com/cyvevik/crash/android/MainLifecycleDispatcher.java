/*
 * Fans activity lifecycle events out to a list of listeners held by one shared instance, which
 * LifecycleRegistrar uses on devices older than API 14. Each callback first copies the list under
 * its lock. It then calls every copied listener in insertion order, outside the lock.
 */
package com.cyvevik.crash.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public final class MainLifecycleDispatcher implements ActivityLifecycleListener  {

    private static final MainLifecycleDispatcher INSTANCE = new MainLifecycleDispatcher();

    /**
     * Guarded by synchronizing on the list itself, both here and in LifecycleRegistrar; package
     * access lets the registrar add to it directly.
     */
    ArrayList<ActivityLifecycleListener> listeners = new ArrayList<ActivityLifecycleListener>();
    private static String logTag = "[NELO@-LOGCAT] MainLifecycleDispatcher";

    private MainLifecycleDispatcher() {

    }

    public static MainLifecycleDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a copy of the listeners, or null when there are none, so callers skip the loop.
     * Working on the copy keeps the lock brief and lets a listener register another one during
     * dispatch without changing the running loop; a listener added that way first hears the next
     * event.
     */
    private Object[] snapshotListeners() {
        Object[] temp = null;

        synchronized (listeners) {
            if (listeners.size() > 0)
                temp = listeners.toArray();
        }

        return temp;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Object[] temp = snapshotListeners();

        if (temp != null) {
            for (Object ob : temp)
                ((ActivityLifecycleListener) ob).onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Object[] temp = snapshotListeners();
        if (temp != null) {
            for (Object ob : temp)
                ((ActivityLifecycleListener) ob).onActivityStarted(activity);
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Object[] temp = snapshotListeners();

        if (temp != null) {
            for (Object ob : temp)
                ((ActivityLifecycleListener) ob).onActivityResumed(activity);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Object[] temp = snapshotListeners();

        if (temp != null) {
            for (Object ob : temp)
                ((ActivityLifecycleListener) ob).onActivityPaused(activity);
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Object[] temp = snapshotListeners();

        if (temp != null) {
            for (Object ob : temp)
                ((ActivityLifecycleListener) ob).onActivityStopped(activity);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Object[] temp = snapshotListeners();

        if (temp != null) {
            for (Object ob : temp)
                ((ActivityLifecycleListener) ob).onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Object[] temp = snapshotListeners();

        if (temp != null) {
            for (Object ob : temp)
                ((ActivityLifecycleListener) ob).onActivityDestroyed(activity);
        }
    }
}
