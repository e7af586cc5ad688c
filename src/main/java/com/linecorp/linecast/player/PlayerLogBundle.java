/*
 * Builds the argument Bundle for player logging: the log server URL from resources, a hashed
 * device id and a server zone number.
 */
package com.linecorp.linecast.player;

import android.content.Context;
import android.os.Bundle;

import com.linecorp.linecast.util.DeviceUtils2;
import com.linecorp.live.R;

public final class PlayerLogBundle {
    public static final Bundle createLogBundle(final Context context) {
        final Bundle logArgs = new Bundle();
        // A null context yields an empty Bundle rather than null.
        if (context == null) {
            return logArgs;
        }

        logArgs.putString("LOG_SERVER_URL", context.getString(R.string.player_log_url));
        logArgs.putString("UDID", DeviceUtils2.getAndroidIdHash(context));

        // phase is fixed to "REAL", so the default branch runs and SERVER_ZONE is always 3.
        final String phase = "REAL";
        int serverZone;
        switch (phase) {
            case "BETA":
                serverZone = 1;
                break;
            case "RC":
                serverZone = 2;
                break;
            default:
                serverZone = 3;
                break;
        }
        logArgs.putInt("SERVER_ZONE", serverZone);
        return logArgs;
    }
}
