/*
 * Records the latest player state and video size from VideoPlayerListener callbacks and passes
 * every callback on to an optional delegate. Each state callback sets status first and then calls
 * the delegate, so a delegate reading status sees the new value. Both error callbacks set status
 * back to PLAYER_STATUS_INIT, and the four diagnostic callbacks change nothing here and only
 * forward.
 */
package com.linecorp.linecast.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerListener;

public final class PlayerStatusListener implements VideoPlayerListener {
    /**
     * Starts at PLAYER_STATUS_INIT and holds whichever state was reported last; each callback
     * assigns its state without checking the previous one, so PLAYING can follow PREPARING
     * directly.
     */
    public PlayerStatus status = PlayerStatus.PLAYER_STATUS_INIT;
    @Nullable
    public VideoPlayerListener delegate;

    /**
     * These stay 0 until the first onVideoSizeChanged and keep their last values after errors,
     * since error callbacks reset only status.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    public float pixelAspectRatio = 0;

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

    @Override
    public final void onPlayerReady(@NonNull final VideoPlayer player) {
        this.status = PlayerStatus.PLAYER_STATUS_READY;
        if (delegate != null) {
            delegate.onPlayerReady(player);
        }
    }

    @Override
    public final void onPreparing(@NonNull final VideoPlayer player) {
        this.status = PlayerStatus.PLAYER_STATUS_PREPARING;
        if (delegate != null) {
            delegate.onPreparing(player);
        }
    }

    @Override
    public final void onPrepared(@NonNull final VideoPlayer player) {
        this.status = PlayerStatus.PLAYER_STATUS_PREPARED;
        if (delegate != null) {
            delegate.onPrepared(player);
        }
    }

    @Override
    public final void onBuffering(@NonNull final VideoPlayer player) {
        this.status = PlayerStatus.PLAYER_STATUS_BUFFERING;
        if (delegate != null) {
            delegate.onBuffering(player);
        }
    }

    @Override
    public final void onPlaying(@NonNull final VideoPlayer player, final boolean playWhenReady) {
        this.status = PlayerStatus.PLAYER_STATUS_PLAYING;
        if (delegate != null) {
            delegate.onPlaying(player, playWhenReady);
        }
    }

    @Override
    public final void onVolumeChanged(@NonNull final VideoPlayer player, final int volume) {
        if (delegate != null) {
            delegate.onVolumeChanged(player, volume);
        }
    }

    @Override
    public final void onPaused(@NonNull final VideoPlayer player) {
        this.status = PlayerStatus.PLAYER_STATUS_PAUSED;
        if (delegate != null) {
            delegate.onPaused(player);
        }
    }

    @Override
    public final void onCompletion(@NonNull final VideoPlayer player) {
        this.status = PlayerStatus.PLAYER_STATUS_COMPLETION;
        if (delegate != null) {
            delegate.onCompletion(player);
        }
    }

    @Override
    public final void onError(@NonNull final VideoPlayer player, @NonNull final Throwable e) {
        // An error reverts status to INIT, so status alone cannot tell a failed player from a
        // fresh one.
        this.status = PlayerStatus.PLAYER_STATUS_INIT;
        if (delegate != null) {
            delegate.onError(player, e);
        }
    }

    @Override
    public final void onIOError(@NonNull final VideoPlayer player, final int errorType, @NonNull final String exception) {
        this.status = PlayerStatus.PLAYER_STATUS_INIT;
        if (delegate != null) {
            delegate.onIOError(player, errorType, exception);
        }
    }

    @Override
    public final void onVideoSizeChanged(int width, int height, float pixelAspectRatio) {
        videoWidth = width;
        videoHeight = height;
        this.pixelAspectRatio = pixelAspectRatio;

        if (delegate != null) {
            delegate.onVideoSizeChanged(width, height, pixelAspectRatio);
        }
    }

    @Override
    public final void onTracksSelected(final long videoLargestWidth, final long videoLargestHeight, final long videoLargestBitrate, final long audioHighestBitrate, final long audioHighestChannelCount) {
        // Only forwards; status and the size fields are left untouched.
        if (delegate != null) {
            delegate.onTracksSelected(videoLargestWidth, videoLargestHeight, videoLargestBitrate, audioHighestBitrate, audioHighestChannelCount);
        }
    }

    @Override
    public final void onShouldStartPlayback(final long position, final boolean isPinpointing, final boolean isIdle) {
        if (delegate != null) {
            delegate.onShouldStartPlayback(position, isPinpointing, isIdle);
        }
    }

    @Override
    public final void onShouldContinueLoading(final long elapsedTimeMs, final String threadName, final boolean loadingContinue, final boolean loadingSuspended) {
        if (delegate != null) {
            delegate.onShouldContinueLoading(elapsedTimeMs, threadName, loadingContinue, loadingSuspended);
        }
    }

    @Override
    public final void onFpsChanged(final int numerator, final int denominator) {
        if (delegate != null) {
            delegate.onFpsChanged(numerator, denominator);
        }
    }
}
