/*
 * When a user is logged in, reacts to a received broadcast by zeroing the cached server time
 * difference in GlobalConfigManager and asking it to sync server time again; broadcasts arriving
 * while logged out do nothing.
 */
package com.linecorp.linecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.LoginHelper;

public class TimeChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LoginHelper.isLoggedIn()) {
            return;
        }

        Logger.v(TimeChangedReceiver.class.getSimpleName(), "onReceive:" + intent);

        final GlobalConfigManager configManager = GlobalConfigManager.getInstance();
        configManager.timeDiffPref.setCachedValue(0L);
        configManager.syncServerTime();
    }
}
