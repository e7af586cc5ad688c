/* Stand-in for Google Analytics v4 (com.google.android.gms.analytics), whose implementation no registry serves: an analytics service. Hits are built as the real builders do and then dropped. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public String get(String key) {
        return params.get(key);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** The hit goes nowhere. */
    public void send(Map<String, String> hit) {
    }
}
