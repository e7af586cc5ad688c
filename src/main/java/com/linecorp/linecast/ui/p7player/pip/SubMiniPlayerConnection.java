/*
 * A service connection for the second mini player. When the service connects, it asks the manager
 * to show the sub mini player. Both callbacks write to the log, and a disconnect triggers no other
 * action.
 */
package com.linecorp.linecast.ui.p7player.pip;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.linecorp.linecast.logging.Logger;

final class SubMiniPlayerConnection implements ServiceConnection {
    final MiniPlayerManagerImpl manager;

    SubMiniPlayerConnection(MiniPlayerManagerImpl manager) {
        this.manager = manager;

    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.log("MiniPlayerManager", " sub onServiceConnected ");
        // The sub player is shown only once the service is bound, so the manager's
        // showSubMiniPlayer runs after the connection succeeds.
        this.manager.showSubMiniPlayer();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        Logger.log("MiniPlayerManager", "sub onServiceConnected ");
    }
}
