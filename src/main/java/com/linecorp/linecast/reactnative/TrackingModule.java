/*
 * Native module LLTracking, which forwards screen views, events and ts events from JS to the app's
 * launch tracker. Each method converts the loosely typed JS arguments into Java types. Any part
 * that fails conversion is dropped, and the call still goes through.
 */
package com.linecorp.linecast.reactnative;

import androidx.core.util.Pair;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.linecorp.linecast.LineCastApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TrackingModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "LLTracking";

    public TrackingModule(ReactApplicationContext reactContext) {
        super(reactContext);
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
    public void gaScreen(String name) {
        LineCastApp.getEventTracker().logPage(name);
    }

    @ReactMethod
    public void gaEvent(String category, String action, String label, String value, ReadableMap val) {
        /*
         * Handle Value
         */
        Long value_ = null;
        // A value that is null or not a whole number, such as "4.2", leaves value_ null, while
        // "42" becomes 42L.
        try {
            value_ = Long.valueOf(value);
        } catch (Exception e) {
            // do nothing
        }

        /*
         * Handle Dimensions
         */
        if (val != null) {
            HashMap<String, Object> value__ = val.toHashMap();
            ArrayList<Pair<Integer, String>> dimensions = new ArrayList<>();
            // Only entries whose key parses as an int are kept, each paired with its value's
            // string form, so {"3":"pro","x":"y"} yields [(3,"pro")]. A null value throws in
            // toString and the catch skips it.
            for (Map.Entry<String, Object> entry : value__.entrySet()) {
                try {
                    int key = Integer.valueOf(entry.getKey());
                    String val__ = entry.getValue().toString();
                    dimensions.add(Pair.create(key, val__));
                } catch (Exception e) {
                    // do nothing
                }
            }

            LineCastApp.getLaunchTracker().trackEvent(category, action, label, value_, dimensions);
        } else {
            // Without a dimension map the tracker gets null, not an empty list.
            LineCastApp.getLaunchTracker().trackEvent(category, action, label, value_, null);
        }
    }

    @ReactMethod
    public void ts(String name, ReadableMap map) {
        /*
         * Handle Params
         */
        HashMap<String, Object> map_ = map.toHashMap();
        HashMap<String, String> maps = new HashMap<>();
        // Every value is stored as its string form, so a JS number 5 arrives as "5.0" because
        // toHashMap holds numbers as Double. Null values throw and are skipped by the catch.
        for (Map.Entry<String, Object> entry : map_.entrySet()) {
            try {
                maps.put(entry.getKey(), entry.getValue().toString());
            } catch (Exception e) {
                // do nothing
            }
        }

        LineCastApp.getEventTracker().logEventMap(name, maps);
    }
}
