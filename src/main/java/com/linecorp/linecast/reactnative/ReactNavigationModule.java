/*
 * Native module LLNavigation, which lets JS close the activity currently hosting it.
 */
package com.linecorp.linecast.reactnative;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Map;

public class ReactNavigationModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "LLNavigation";

    /**
     * This is the same object passed to super, kept so the current activity can be looked up on
     * each call.
     */
    private ReactApplicationContext context;

    public ReactNavigationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public Map<String, Object> getConstants() {
        return super.getConstants();
    }

    @ReactMethod
    public void dismiss(final Callback callback) {
        // With no current activity nothing is finished and the callback is never invoked, so JS
        // waiting on it gets no reply. Otherwise the callback runs right after finish() is
        // requested.
        Activity activity = context.getCurrentActivity();
        if (activity != null) {
            activity.finish();
            callback.invoke();
        }
    }
}
