/*
 * Manages the shared player connection pool when the device supports playback; otherwise both
 * methods return without doing anything. connect3 resets the pool, then adds a connection for each
 * RTMP edge URL taken from the given on-air config. When no config is given, it uses the globally
 * stored one instead. disconnect3 only resets the pool.
 */
package com.linecorp.linecast.yuki;

import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.OnAirConfigView;
import com.linecorp.linecast.apiclient.p7model.RtmpPlayerConfigView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.videoplayer.yuki.YukiVideoPlayer;
import com.linecorp.yuki.live.android.ConnectionPoolHelper;

public final class PlayerConnectionPoolManager {
    public static void connect3(@Nullable OnAirConfigView newCastConfig) {
        if (!YukiVideoPlayer.isSupportPlaying(LineCastApp.getInstance())) {
            return;
        }

        ConnectionPoolHelper helper = ConnectionPoolHelper.getInstance();
        // The reset happens before the config checks, so a missing config or player config still
        // leaves the pool empty.
        helper.resetAllConnection();

        if (newCastConfig == null) {
            newCastConfig = (OnAirConfigView) GlobalConfigManager.getInstance().revisionUpdator.onAirConfigRevisionUpdator.getData();
        }
        if (newCastConfig == null) {
            return;
        }

        RtmpPlayerConfigView playerConfigView = newCastConfig.getRtmpPlayerConfig();
        if (playerConfigView == null) {
            return;
        }

        Logger.log("PlayerConnectionPoolManager", "connect()");
        // A null URL list is skipped, leaving the pool empty after the reset.
        if (playerConfigView.getRtmpEdgeUrls() != null) {
            for (String url : playerConfigView.getRtmpEdgeUrls()) {
                helper.addConnection(url, 2);
            }
        }
    }

    public static void disconnect3() {
        if (!YukiVideoPlayer.isSupportPlaying(LineCastApp.getInstance())) {
            return;
        }

        Logger.log("PlayerConnectionPoolManager", "disconnect()");
        ConnectionPoolHelper helper = ConnectionPoolHelper.getInstance();
        helper.resetAllConnection();
    }
}
