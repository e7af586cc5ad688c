/*
 * Builds the argument Bundle for the player's log reporting. It holds the log server URL from
 * resources, a hashed device ID, a server zone chosen from a build flavor string, and the
 * signed-in user's ID.
 */
package com.linecorp.linecast.player;

import android.content.Context;
import android.os.Bundle;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.util.DeviceUtils;
import com.linecorp.live.R;

public final class PlayerLogBundleFactory {
    public static final Bundle createLogArguments(Context context) {
        Bundle arguments = new Bundle();
        // A null context yields an empty Bundle instead of throwing.
        if (context == null) {
            return arguments;
        }

        arguments.putString("LOG_SERVER_URL", context.getString(R.string.player_log_url));
        arguments.putString("UDID", DeviceUtils.getHashedAndroidId(context));

        int serverZone;
        String flavor = "REAL";
        char c = 65535;
        // The flavor is fixed to "REAL", which matches neither case, so c stays 65535 and the
        // default branch sets zone 3; "BETA" would give 1 and "RC" would give 2.
        switch (flavor.hashCode()) {
            case 2035184:
                if (flavor.equals("BETA")) {
                    c = 0;
                    break;
                }
                break;
            case 2609:
                if (flavor.equals("RC")) {
                    c = 1;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                serverZone = 1;
                break;
            case 1:
                serverZone = 2;
                break;
            default:
                serverZone = 3;
                break;
        }
        arguments.putInt("SERVER_ZONE", serverZone);
        arguments.putString("ud", LineCastApp.getSession().getUserId());

        return arguments;
    }
}
