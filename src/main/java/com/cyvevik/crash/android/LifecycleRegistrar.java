/*
 * Attaches an activity lifecycle listener according to API level. On SDK 14 and later it registers
 * through the platform callbacks via LifecycleCallbackAdapter; below that it adds the listener to
 * MainLifecycleDispatcher's list.
 */
package com.cyvevik.crash.android;

import android.app.Application;
import android.os.Build;

public final class LifecycleRegistrar {

    public static final boolean isOldAndroid = Build.VERSION.SDK_INT < 14;
    private static boolean registered = false;
    private static String logPrefix = "[SYMELOR]";

    public static void register(Application application, ActivityLifecycleListener listener) {

        if (isOldAndroid) {

            // lifecycle callbacks need API 14, older devices go through the dispatcher
            MainLifecycleDispatcher dispatcher = MainLifecycleDispatcher.getInstance();

            // Locks the same list that the dispatcher snapshots under. Duplicates are not
            // filtered, so registering a listener twice delivers each event to it twice.
            synchronized (dispatcher.listeners) {
                dispatcher.listeners.add(listener);
            }
        } else {

            application.registerActivityLifecycleCallbacks(new LifecycleCallbackAdapter(listener));
        }
    }

}
