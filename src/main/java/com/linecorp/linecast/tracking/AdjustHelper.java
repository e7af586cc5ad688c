package com.linecorp.linecast.tracking;

import android.app.Activity;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.linecorp.linecast.util.ActivityLifecycleAdapter;

/**
 * Starts the attribution SDK for AdjustTracker and reports every activity resume and pause to it,
 * as the SDK needs to see sessions.
 */
public final class AdjustHelper {

    /**
     * A placeholder like the event tokens in TrackingEvents; the SDK rejects it and stays idle.
     */
    static final String APP_TOKEN = "ADJUST_APP_TOKEN";

    public AdjustHelper(Application app) {
        AdjustConfig config = new AdjustConfig(app, APP_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }
        });
    }
}
