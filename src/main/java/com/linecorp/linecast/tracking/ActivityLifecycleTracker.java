/*
 * Counts activities that are started and not yet stopped, to tell when the whole app enters or
 * leaves the foreground, and reports those moments to TrackingService. A stop that brings the
 * count to zero schedules a pause message three seconds ahead on a main-looper handler. A start
 * that brings the count back to one within that window cancels the message, so neither a pause nor
 * a resume is reported. Only a start with no pending message reports a resume and logs an
 * app-resume event carrying the country.
 */
package com.linecorp.linecast.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.util.TrackingHelper;
import com.linecorp.trackingservice.android.TrackingService;

import java.util.HashMap;
import java.util.Map;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final int WHAT_ACTIVITY_PAUSED = 1;

    private final Handler handler = new LifecycleHandler(Looper.getMainLooper());
    /**
     * Zero means either that the app is in the background or that a pause report is still pending
     * on the handler.
     */
    private int foregroundCount = 0;

    /**
     * Static pass-through to TrackingService.logEvent. TrackingServiceTracker sends each of its
     * events through it.
     */
    public static void trackEvent(final String name, final Map<String, String> params) {
        TrackingService.logEvent(name, params);
    }

    @Override public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) { }

    @Override public final void onActivityStarted(final Activity activity) {
        foregroundCount++;
        // Only the step from zero to one matters, so starting a second activity while one is
        // already visible changes nothing.
        if (foregroundCount == 1) {
            if (handler.hasMessages(WHAT_ACTIVITY_PAUSED)) {
                // Back in the foreground before the pending pause was reported: drop it.
                handler.removeMessages(WHAT_ACTIVITY_PAUSED);
            } else {
                TrackingService.onAppResume();
                final TrackingHelper helper = LineCastApp.getEventTracker();
                final Map<String, String> params = new HashMap<>();
                params.put("country", GlobalConfigManager.getInstance().getCountry2());
                helper.logEventMap("linelivede.appresume", params);
            }
        }
    }

    @Override public final void onActivityResumed(final Activity activity) { }

    @Override public final void onActivityPaused(final Activity activity) { }

    @Override public final void onActivityStopped(final Activity activity) {
        foregroundCount--;
        if (foregroundCount == 0) {
            // Report the pause only if no activity starts again within three seconds.
            handler.sendEmptyMessageDelayed(WHAT_ACTIVITY_PAUSED, 3000L);
        }
    }

    @Override public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) { }

    @Override public final void onActivityDestroyed(final Activity activity) {

    }

    /**
     * Runs on the main looper, so the delayed pause is handled on the same thread as the lifecycle
     * callbacks that post it and cancel it.
     */
    static final class LifecycleHandler extends Handler {

        public LifecycleHandler(final Looper mainLooper) {
            super(mainLooper);
        }

        @Override public final void handleMessage(final Message msg) {
            switch (msg.what) {
                case WHAT_ACTIVITY_PAUSED:
                    TrackingService.onAppPause();
                    break;
            }
        }

    }
}
