/*
 * Process-wide singleton holding the ids, device info, user ids and session times that messages
 * are built from. TrackingService.init writes the ids and storage once, onAppResume sets
 * sessionTime, starting sets startTime, and setUserID and clearUserID change the user. All fields
 * are public and mutable.
 */
package com.linecorp.trackingservice.android;

import java.util.LinkedHashMap;
import java.util.Map;

import com.linecorp.trackingservice.android.payload.DeviceInfo2;
import com.linecorp.trackingservice.android.payload.UserIds;
import com.linecorp.trackingservice.android.util.Logger;

public class TrackingServiceContext {

    /**
     * Zero means not yet set; onAppResume treats a startTime of 0 or less as no start sent.
     */
    public long sessionTime = 0;
    public long startTime = 0;

    public String deviceId;
    public String clientId;
    public String serviceId;

    public DeviceInfo2 storage;

    public final UserIds user = new UserIds();

    private static final TrackingServiceContext instance = new TrackingServiceContext();

    private TrackingServiceContext() {

    }

    public static TrackingServiceContext getInstance() {
        return instance;
    }

    /**
     * True only once all four values are non-null, which init requires before it builds the
     * service.
     */
    public final boolean isInitialized() {

        boolean res = (deviceId != null &&
            clientId != null &&
            serviceId != null &&
            storage != null);

        return res;
    }

    /**
     * Keys keep their insertion order, and storage and user entries can replace earlier keys of
     * the same name. Before init storage is null, so the exception is swallowed and nothing is
     * logged.
     */
    public final void dumpInfo() {

        try {

            final Map<String, String> params = new LinkedHashMap<String, String>();

            params.put("deviceId", deviceId);
            params.put("clientId", clientId);
            params.put("serviceId", serviceId);

            params.put("startTime", String.valueOf(startTime));
            params.put("sessionTime", String.valueOf(sessionTime));

            params.putAll(storage.toMap());
            params.putAll(user.toMap());

            Logger.debug(logTag, "----------- TrackingService Info -----------");

            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys are left-aligned and padded to 15 characters.
                Logger.debug(logTag, String.format("%-15s : %s", entry.getKey(), entry.getValue()));
            }

        } catch (Exception ignore) {}
    }

    static final String logTag = "g";

}
