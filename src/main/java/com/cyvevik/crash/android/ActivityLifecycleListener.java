/*
 * Declares the seven activity lifecycle callbacks in the platform's shape, so one listener can
 * receive them through LifecycleCallbackAdapter or MainLifecycleDispatcher on any API level.
 */
package com.cyvevik.crash.android;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityLifecycleListener {

    void onActivityStarted(Activity activity);

    void onActivityCreated(Activity activity, Bundle bundle);

    void onActivityResumed(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
