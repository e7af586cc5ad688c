/*
 * Drives the remote video player behind the picture-in-picture popup and keeps it in step with the
 * network and the activity lifecycle. init must run first: it builds and binds the player with
 * buffer sizes from feature flags and makes this object the listener of both the player and the
 * network monitor. preparePlayer is called from several places (show, onPlayerReady, network
 * reconnect, restart) and returns early until player, surface, service and URL are all present, so
 * the last of these to arrive starts playback. Pausing or losing the network releases the stream;
 * restart and reconnect prepare it again.
 */
package com.linecorp.linecast.prototype.pip;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.UserAgentProvider;
import com.linecorp.linecast.player.LiveVideoPlayerService;
import com.linecorp.linecast.util.NetworkMonitor;
import com.linecorp.linecast.widget.PlayerVideoTextureView;
import com.linecorp.videoplayer.ContentType;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerListener;
import com.linecorp.videoplayer.service.RemoteVideoPlayer;

class PipPlaybackController implements NetworkMonitor.NetworkStateListener, VideoPlayerListener {

    static final String TAG = "a";

    Activity activity;
    /**
     * Null before init and after release.
     */
    RemoteVideoPlayer videoPlayer;
    NetworkMonitor networkMonitor;
    private PipPlayer pipPlayer;

    Handler handler;

    public PipPlaybackController(Activity activity, PipPlayer pipPlayer) {
        this.activity = activity;
        this.pipPlayer = pipPlayer;
    }

    protected final void init() {
        Logger.log(TAG, "init");
        // RTMP and HLS each get four buffer durations: minimum, maximum, amount needed to start,
        // and amount needed to resume after a rebuffer, all read from feature flags.
        videoPlayer = new RemoteVideoPlayer(activity, LiveVideoPlayerService.class, true,
                FeatureFlags.rtmpMinBufferMs.getValue(),
                FeatureFlags.rtmpMaxBufferMs.getValue(),
                FeatureFlags.rtmpBufferForPlaybackMs.getValue(),
                FeatureFlags.rtmpBufferForPlaybackAfterRebufferMs.getValue(),
                FeatureFlags.hlsMinBufferMs.getValue(),
                FeatureFlags.hlsMaxBufferMs.getValue(),
                FeatureFlags.hlsBufferForPlaybackMs.getValue(),
                FeatureFlags.hlsBufferForPlaybackAfterRebufferMs.getValue());
        videoPlayer.bindService();
        videoPlayer.setVideoPlayerListener(this);
        networkMonitor = new NetworkMonitor(activity);
        networkMonitor.listener = this;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Needs init first, since the player becomes the view's surface listener and so learns when
     * the surface exists.
     */
    public final void setPlayerView(PlayerVideoTextureView playerView) {
        Logger.log(TAG, "setPlayerView");
        // Starts with a 9:16 portrait ratio (0.5625) until onVideoSizeChanged reports the real
        // size.
        playerView.setVideoWidthHeightRatio(0.5625F);
        playerView.setSurfaceTextureListener(videoPlayer);
    }

    protected final void release() {
        Logger.log(TAG, "release");
        if (videoPlayer != null) {
            // The listener is cleared before unbinding so no callback reaches this controller
            // after release; the monitor is only detached here, while stopMonitoring is left to
            // pause.
            videoPlayer.setVideoPlayerListener(null);
            videoPlayer.unbindService();
            videoPlayer = null;
        }
        if (networkMonitor != null) {
            networkMonitor.listener = null;
            networkMonitor = null;
        }
    }

    public final void clearPlayerView(PlayerVideoTextureView playerView) {
        Logger.log(TAG, "clearPlayerView");
        // The view drops the player as its surface listener before the player clears its surface.
        playerView.setSurfaceTextureListener(null);
        if (videoPlayer != null) {
            videoPlayer.clearSurface();
        }
    }

    /**
     * Stops network callbacks first so a reconnect cannot prepare the player again while paused.
     */
    protected final void pause() {
        if (networkMonitor != null) {
            networkMonitor.stopMonitoring();
        }
        releasePlayer();
    }

    protected final void restart() {
        if (networkMonitor != null) {
            networkMonitor.startMonitoring();
        }
        preparePlayer();
    }

    protected final void preparePlayer() {
        String playerUrl = pipPlayer.playerUrl;

        // Each check only logs and returns; the call comes again later from onPlayerReady,
        // onNetworkConnect or restart.
        if (videoPlayer == null) {
            Logger.log(TAG, "preparePlayer player == null");
            return;
        }
        if (!videoPlayer.isSurfaceCreated()) {
            Logger.log(TAG, "preparePlayer isSurfaceCreated == false");
            return;
        }
        if (!videoPlayer.isServiceConnected()) {
            Logger.log(TAG, "preparePlayer isServiceConnected == false");
            return;
        }
        if (TextUtils.isEmpty(playerUrl)) {
            Logger.log(TAG, "preparePlayer playerUrl is empty");
            return;
        }

        Logger.log(TAG, "preparePlayer:" + playerUrl);
        videoPlayer.setUserAgent(UserAgentProvider.getUserAgent());
        // Any URL starting with "rtmp", so rtmps too, is played as RTMP; an https or any other URL
        // is played as HLS.
        ContentType contentType = playerUrl.startsWith("rtmp")
                ? ContentType.RTMP
                : ContentType.HLS;
        videoPlayer.prepareWithContentType(Uri.parse(playerUrl), contentType);
    }

    /**
     * Prepares only while the screen is on, so a player that becomes ready behind a dark screen
     * stays idle until restart or reconnect.
     */
    @Override public void onPlayerReady(VideoPlayer player) {
        Logger.log(TAG, "onPlayerReady");
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isScreenOn()) {
            preparePlayer();
        }
    }

    @Override public void onPreparing(VideoPlayer player) {
        Logger.log(TAG, "onPreparing");
    }

    @Override public void onPrepared(VideoPlayer player) {
        Logger.log(TAG, "onPrepared");
        // Starts playback as soon as preparation ends.
        player.start();
    }

    @Override public void onBuffering(VideoPlayer player) {
        Logger.log(TAG, "onBuffering");
    }

    @Override public void onPlaying(VideoPlayer player, boolean firstMarked) {
        Logger.log(TAG, "onPlaying");
    }

    @Override public void onPaused(VideoPlayer player) {
        Logger.log(TAG, "onPaused");
    }

    @Override public void onCompletion(VideoPlayer player) {
        Logger.log(TAG, "onCompletion");
    }

    @Override public void onVolumeChanged(VideoPlayer player, int volume) {
    }

    @Override public void onError(VideoPlayer player, Throwable exception) {
        Logger.log(TAG, "onError");
    }

    @Override public void onIOError(VideoPlayer player, int type, String message) {
        Logger.log(TAG, "onIOError");
    }

    @Override public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        Logger.log(TAG, "onVideoSizeChanged("+width+","+height+") "+pixelWidthHeightRatio);
        PipPlayer player = this.pipPlayer;
        // Skips zero sizes, which would make the ratio zero, infinite or NaN. Example: 1280x720
        // with pixel ratio 1.0 gives 1280 * 1.0 / 720 ≈ 1.78.
        if (height > 0 && width > 0) {
            player.playerView.setVideoWidthHeightRatio(width * pixelWidthHeightRatio / height);
        }
    }

    @Override public void onFpsChanged(int fps, int frameDrop) {
    }

    @Override public void onShouldContinueLoading(long bufferedDuration, String bufferedPosition, boolean isContinuous, boolean isBuffering) {
    }

    @Override public void onShouldStartPlayback(long bufferedDuration, boolean enoughBufferedDuration, boolean trackSelectionDone) {
    }

    @Override public void onTracksSelected(long totalBufferedDuration, long videoBufferedDuration, long audioBufferedDuration, long videoBitrate, long audioBitrate) {
    }

    @Override public void onNetworkConnect() {
        Logger.log(TAG, "onNetworkConnect");
        preparePlayer();
    }

    @Override public void onNetworkDisconnect() {
        Logger.log(TAG, "onNetworkDisconnect");
        // onNetworkConnect prepares anew from the same URL.
        releasePlayer();
    }

    @Override public void onNetworkTypeChanged(int networkType) {
        Logger.log(TAG, "onNetworkTypeChanged:" + networkType);
    }

    /**
     * Frees the stream but keeps the player object and does not unbind the service, unlike
     * release, so preparePlayer can reuse it.
     */
    final void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }
}
