/*
 * Wraps another player listener to remember the latest playback state and video dimensions, so
 * callers can read them from public fields at any time. Each callback first updates the tracked
 * fields, then forwards the same arguments to the delegate if one is set. Callbacks that carry no
 * state are forwarded unchanged. Errors drop the status back to INIT rather than into a separate
 * error state.
 */
package com.linecorp.linecast.player;

import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerListener;

public final class StatusTrackingListener implements VideoPlayerListener {
    public enum PlayerStatus {
        PLAYER_STATUS_INIT,
        PLAYER_STATUS_READY,
        PLAYER_STATUS_PREPARING,
        PLAYER_STATUS_PREPARED,
        PLAYER_STATUS_BUFFERING,
        PLAYER_STATUS_PLAYING,
        PLAYER_STATUS_PAUSED,
        PLAYER_STATUS_COMPLETION
    }

    /**
     * Holds the state of the last callback; it starts at INIT and changes only when the player
     * calls in.
     */
    public PlayerStatus status = PlayerStatus.PLAYER_STATUS_INIT;

    /**
     * Width, height and pixelAspectRatio stay 0 until onVideoSizeChanged first runs, so a 0 means
     * no size is known yet.
     */
    public int videoWidth = 0;

    public int videoHeight = 0;

    public float pixelAspectRatio = 0;

    /**
     * Optional; with a null delegate, events still update the fields and go nowhere else.
     */
    public VideoPlayerListener delegate;

    /**
     * Returns this so the call can be chained where the listener is created and handed to a
     * player.
     */
    public final StatusTrackingListener setDelegate(VideoPlayerListener delegate) {
        this.delegate = delegate;
        return this;
    }

    @Override
    public final void onPlayerReady(VideoPlayer player) {
        status = PlayerStatus.PLAYER_STATUS_READY;
        if (delegate != null) {
            delegate.onPlayerReady(player);
        }
    }

    @Override
    public final void onPreparing(VideoPlayer player) {
        status = PlayerStatus.PLAYER_STATUS_PREPARING;
        if (delegate != null) {
            delegate.onPreparing(player);
        }
    }

    @Override
    public final void onPrepared(VideoPlayer player) {
        status = PlayerStatus.PLAYER_STATUS_PREPARED;
        if (delegate != null) {
            delegate.onPrepared(player);
        }
    }

    @Override
    public final void onBuffering(VideoPlayer player) {
        status = PlayerStatus.PLAYER_STATUS_BUFFERING;
        if (delegate != null) {
            delegate.onBuffering(player);
        }
    }

    @Override
    public final void onPlaying(VideoPlayer player, boolean b) {
        status = PlayerStatus.PLAYER_STATUS_PLAYING;
        if (delegate != null) {
            delegate.onPlaying(player, b);
        }
    }

    @Override
    public final void onPaused(VideoPlayer player) {
        status = PlayerStatus.PLAYER_STATUS_PAUSED;
        if (delegate != null) {
            delegate.onPaused(player);
        }
    }

    @Override
    public final void onCompletion(VideoPlayer player) {
        status = PlayerStatus.PLAYER_STATUS_COMPLETION;
        if (delegate != null) {
            delegate.onCompletion(player);
        }
    }

    /**
     * Any error resets status to INIT, the same value as before the player was ready, so a reader
     * cannot tell a failed player from one that never started.
     */
    @Override
    public final void onError(VideoPlayer player, Throwable e) {
        status = PlayerStatus.PLAYER_STATUS_INIT;

        if (delegate != null) {
            delegate.onError(player, e);
        }
    }

    /**
     * I/O errors reset status the same way as onError.
     */
    @Override
    public final void onIOError(VideoPlayer player, int category, String message) {
        status = PlayerStatus.PLAYER_STATUS_INIT;
        if (delegate != null) {
            delegate.onIOError(player, category, message);
        }
    }

    /**
     * The size is stored before forwarding, so a delegate holding this listener sees the new
     * values during its own callback.
     */
    @Override
    public final void onVideoSizeChanged(int width, int height, float pixelAspectRatio) {
        videoWidth = width;
        videoHeight = height;
        this.pixelAspectRatio = pixelAspectRatio;
        if (delegate != null) {
            delegate.onVideoSizeChanged(width, height, pixelAspectRatio);
        }
    }

    /**
     * From here on the callbacks change no tracked field and only forward.
     */
    @Override
    public final void onTracksSelected(long track0, long track1, long track2, long track3,
                                       long track4) {
        if (delegate != null) {
            delegate.onTracksSelected(track0, track1, track2, track3, track4);
        }
    }

    @Override
    public final void onShouldStartPlayback(long extra1, boolean extra2, boolean extra3) {
        if (delegate != null) {
            delegate.onShouldStartPlayback(extra1, extra2, extra3);
        }
    }

    @Override
    public final void onShouldContinueLoading(long extra1, String extra2, boolean extra3,
                                              boolean extra4) {
        if (delegate != null) {
            delegate.onShouldContinueLoading(extra1, extra2, extra3, extra4);
        }
    }

    @Override
    public final void onFpsChanged(int oldFps, int newFps) {
        if (delegate != null) {
            delegate.onFpsChanged(oldFps, newFps);
        }
    }

    @Override
    public final void onVolumeChanged(VideoPlayer player, int volume) {
        if (delegate != null) {
            delegate.onVolumeChanged(player, volume);
        }
    }
}
