/*
 * Chooses how an Activity plays video. When the enableRemotePlayer setting is on, playback goes
 * through a player bound to the given service class; otherwise it runs in-process through
 * DirectVideoPlayer. Both variants take the same eight buffer settings, RTMP values first and HLS
 * second, read from settings when the player is constructed.
 */
package com.linecorp.linecast.player;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.service.RemoteVideoPlayer;
import com.linecorp.videoplayer.service.VideoPlayerService;

public final class PlayerFactory {
    public static VideoPlayer createPlayer(@NonNull final Activity activity, @NonNull final Class<? extends VideoPlayerService> serviceClass) {
        // The setting is read on each call, so a change affects only players created afterwards.
        if (FeatureFlags.enableRemotePlayer.getValue()) {
            return new RemoteDirectPlayer(activity, serviceClass);
        }
        else {
            return new LocalDirectPlayer(activity);
        }
    }

    protected static final class RemoteDirectPlayer extends RemoteVideoPlayer {
        public RemoteDirectPlayer(@NonNull final Activity activity, @NonNull final Class<? extends VideoPlayerService> serviceClass) {
            super(activity, serviceClass,
                    true,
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
        public final String getTag() {
            // The "auto_play" prefix is what LiveVideoPlayerService.createPlayerInstance checks to
            // turn on autoplay for the players it builds; postFix comes from RemoteVideoPlayer.
            return "auto_play" + postFix;
        }
    }

    protected static final class LocalDirectPlayer extends DirectVideoPlayer {
        public LocalDirectPlayer(@NonNull final Activity activity) {
            super(activity,
                    FeatureFlags.rtmpMinBufferMs.getValue(),
                    FeatureFlags.rtmpMaxBufferMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackAfterRebufferMs.getValue(),
                    FeatureFlags.hlsMinBufferMs.getValue(),
                    FeatureFlags.hlsMaxBufferMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackAfterRebufferMs.getValue());

            // This is set after super returns but before any prepare, so every inner player
            // created later gets autoplay and onPlaying skips the audio focus request.
            autoPlay = true;
        }
    }
}
