package com.linecorp.trackingservice.android.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising ID and the limit-ad-tracking flag through Play services. Blocks, so it is
 * called from the dispatcher's worker thread.
 */
public final class AdvertisingIdUtils {
    private static final String TAG = "TrackingService." + AdvertisingIdUtils.class.getSimpleName();

    private AdvertisingIdUtils() {
    }

    /**
     * Returns null when Play services cannot answer.
     */
    public static AdvertisingInfo getAdvertisingInfo(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info == null) {
                return null;
            }
            return new AdvertisingInfo(info.getId(), info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            Logger.debug(TAG, "advertising id is not available : " + e.getMessage());
            return null;
        }
    }

    public static final class AdvertisingInfo {
        public final String id;
        public final boolean limitAdTracking;

        AdvertisingInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }
    }
}
