/*
 * Chooses between a player backed by a remote VideoPlayerService and a local player in the
 * activity, using the enableRemotePlayer flag read on each call. Both variants take the same eight
 * buffer settings, four for RTMP and four for HLS, from FeatureFlags when they are built, so later
 * flag changes affect only players created after the change.
 */
package com.linecorp.linecast.player;

import android.app.Activity;

import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.service.RemoteVideoPlayer;
import com.linecorp.videoplayer.service.VideoPlayerService;

public final class PlayerProvider {
    public static VideoPlayer createPlayer(Activity activity,
                                           Class<? extends VideoPlayerService> serviceClass) {
        if (FeatureFlags.enableRemotePlayer.getValue()) {
            return new RemoteAutoVideoPlayer(activity, serviceClass);
        } else {
            return new LocalVideoPlayer(activity);
        }
    }

    protected static final class RemoteAutoVideoPlayer extends RemoteVideoPlayer {
        public RemoteAutoVideoPlayer(Activity activity,
                                     Class<? extends VideoPlayerService> serviceClass) {
            // The buffer values follow the order min, max, for playback, and for playback after
            // rebuffer, first for RTMP and then for HLS.
            super(activity, serviceClass, true,
                    FeatureFlags.rtmpMinBufferMs.getValue(),
                    FeatureFlags.rtmpMaxBufferMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackAfterRebufferMs.getValue(),
                    FeatureFlags.hlsMinBufferMs.getValue(),
                    FeatureFlags.hlsMaxBufferMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackAfterRebufferMs.getValue());
        }

        @Override
        public String getTag() {
            // The "auto_play" prefix matches the one LiveVideoPlayerService checks in
            // createPlayerInstance; postFix comes from the superclass.
            return "auto_play" + postFix;
        }
    }

    protected static final class LocalVideoPlayer extends VideoPlayerWrapper {
        public LocalVideoPlayer(Activity activity) {
            // Gets the same buffer settings as the remote variant, without the service class or
            // the boolean.
            super(activity,
                    FeatureFlags.rtmpMinBufferMs.getValue(),
                    FeatureFlags.rtmpMaxBufferMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackAfterRebufferMs.getValue(),
                    FeatureFlags.hlsMinBufferMs.getValue(),
                    FeatureFlags.hlsMaxBufferMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackAfterRebufferMs.getValue()
            );
            // hardwareAcceleration is set after the super constructor finishes.
            hardwareAcceleration = true;
        }
    }
}
