/*
 * Drives a remote video player for the floating player, starting and stopping it as lifecycle,
 * network and player events arrive. init creates the player, bound to LiveVideoPlayerService with
 * buffer settings, and a network monitor; both report back here. setPlayerView hooks the player to
 * the texture surface. Every start goes through preparePlayer, which proceeds only when the player
 * exists, its surface is created, its service is connected and PipPlayer holds a non-empty URL.
 * Whichever of those events comes last starts the stream. Pause and network loss release playback
 * but keep the service bound; release unbinds and drops everything.
 */
package com.linecorp.linecast.prototype.pip;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.UserAgentProvider;
import com.linecorp.linecast.player.LiveVideoPlayerService;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.util.NetworkMonitor;
import com.linecorp.linecast.widget.PlayerVideoTextureView;
import com.linecorp.videoplayer.ContentType;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerListener;
import com.linecorp.videoplayer.service.RemoteVideoPlayer;

class PipMediaController implements
        VideoPlayerListener,
        NetworkMonitor.NetworkListener {

    private static final String TAG = "a";

    private Activity activity;
    private PipPlayer pipPlayer;

    /**
     * Null before init and after release; preparePlayer, releasePlayer and clearPlayerView check
     * for that.
     */
    RemoteVideoPlayer player;
    NetworkMonitor networkMonitor;

    Handler handler;

    public PipMediaController(Activity activity, PipPlayer pipPlayer) {
        this.activity = activity;
        this.pipPlayer = pipPlayer;
    }

    void init() {
        // Initialize Video Player
        AppLogger.debug(TAG, "init");
        // The eight buffer values are read from settings on each init, four for RTMP and four for
        // HLS, so a settings change applies from the next show.
        player = new RemoteVideoPlayer(activity, LiveVideoPlayerService.class, true,
                FeatureFlags.rtmpMinBufferMs.getValue(), FeatureFlags.rtmpMaxBufferMs.getValue(),
                FeatureFlags.rtmpBufferForPlaybackMs.getValue(), FeatureFlags.rtmpBufferForPlaybackAfterRebufferMs.getValue(),
                FeatureFlags.hlsMinBufferMs.getValue(), FeatureFlags.hlsMaxBufferMs.getValue(),
                FeatureFlags.hlsBufferForPlaybackMs.getValue(), FeatureFlags.hlsBufferForPlaybackAfterRebufferMs.getValue()
        );
        // Until the player reports its service connected, preparePlayer returns early;
        // onPlayerReady is one of the callbacks that calls it again.
        player.bindService();
        player.setVideoPlayerListener(this);

        // Initialize NetworkMonitor
        networkMonitor = new NetworkMonitor(activity);
        // Monitoring starts only in onResume, so network callbacks arrive only after an activity
        // has resumed.
        networkMonitor.listener = this;

        handler = new Handler(Looper.getMainLooper());
    }

    void setPlayerView(PlayerVideoTextureView videoTextureView) {
        // Initialize VideoTextureView
        AppLogger.debug(TAG, "setPlayerView");
        // Starts at 9:16 (0.5625) until onVideoSizeChanged reports the stream's real shape.
        videoTextureView.setVideoWidthHeightRatio(9f / 16f);
        // The player receives the texture's surface events, and preparePlayer does nothing until
        // the player reports its surface created.
        videoTextureView.setSurfaceTextureListener(player);

        preparePlayer();
    }

    protected final void onResume() {
        if (networkMonitor != null) {
            networkMonitor.startMonitoring();
        }
        preparePlayer();
    }

    protected final void onPause() {
        if (networkMonitor != null) {
            networkMonitor.stopMonitoring();
        }
        // Only playback is released; the service stays bound and the monitor keeps its listener,
        // so onResume can prepare again.
        releasePlayer();
    }

    protected final void release() {
        AppLogger.debug(TAG, "release");
        if (player != null) {
            // The listener is detached before unbinding, so callbacks from the player are no
            // longer directed here.
            player.setVideoPlayerListener(null);
            player.unbindService();
            player = null;
        }

        if (networkMonitor != null) {
            networkMonitor.listener = null;
            networkMonitor = null;
        }
    }

    protected final void preparePlayer() {
        String playerUrl = pipPlayer.playerUrl;
        // Each guard logs and returns. setPlayerView, onResume, onPlayerReady and onConnected all
        // call this, so no single caller needs every condition met.
        if (null == player) {
            AppLogger.debug(TAG, "preparePlayer player == null");
            return;
        } else if (!player.isSurfaceCreated()) {
            AppLogger.debug(TAG, "preparePlayer isSurfaceCreated == false");
            return;
        } else if (!player.isServiceConnected()) {
            AppLogger.debug(TAG, "preparePlayer isServiceConnected == false");
            return;
        } else if (TextUtils.isEmpty(playerUrl)) {
            AppLogger.debug(TAG, "preparePlayer playerUrl is empty");
            return;
        }

        AppLogger.debug(TAG, "preparePlayer:" + playerUrl);

        player.setUserAgent(UserAgentProvider.getUserAgent());
        ContentType contentType = playerUrl.startsWith("rtmp") ? ContentType.RTMP : ContentType.HLS;
        player.prepareWithContentType(Uri.parse(playerUrl), contentType);
    }

    final void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onPlayerReady(VideoPlayer videoPlayer) {
        AppLogger.debug(TAG, "onPlayerReady");

        // Only prepare while the screen is on
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // When the screen is off the player is left unprepared; a later onResume or onConnected
        // prepares it.
        if (pm.isScreenOn()) {
            preparePlayer();
        }
    }

    @Override
    public void onPreparing(VideoPlayer videoPlayer) {
        AppLogger.debug(TAG, "onPreparing");
    }

    @Override
    public void onPrepared(VideoPlayer videoPlayer) {
        AppLogger.debug(TAG, "onPrepared");
        // Playback begins as soon as preparation completes; nothing else in this class calls
        // start.
        videoPlayer.start();
    }

    @Override
    public void onBuffering(VideoPlayer videoPlayer) {
        AppLogger.debug(TAG, "onBuffering");
    }

    @Override
    public void onPlaying(VideoPlayer videoPlayer) {
        AppLogger.debug(TAG, "onPlaying");
    }

    @Override
    public void onPaused(VideoPlayer videoPlayer) {
        AppLogger.debug(TAG, "onPaused");
    }

    @Override
    public void onCompletion(VideoPlayer videoPlayer) {
        AppLogger.debug(TAG, "onCompletion");
    }

    @Override
    public void onError(VideoPlayer videoPlayer, Throwable e) {
        AppLogger.debug(TAG, "onError");
    }

    @Override
    public void onIOError(VideoPlayer videoPlayer, int errorCode, String message) {
        AppLogger.debug(TAG, "onIOError");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        AppLogger.debug(TAG, "onVideoSizeChanged(" + width + "," + height + ") " + pixelWidthHeightRatio);
        if (height > 0 && width > 0) {
            // The display ratio is width times pixel aspect over height, so 1280x720 at 1.0 gives
            // 1.778 and replaces the 9:16 default. Zero sizes are skipped to avoid dividing by
            // zero.
            float ratio = (pixelWidthHeightRatio * width) / height;
            // Relies on playerView still being bound in PipPlayer.
            pipPlayer.playerView.setVideoWidthHeightRatio(ratio);
        }
    }

    @Override
    public void onShouldStartPlayback(long positionMs, boolean isPlaying, boolean isStable) {
        // ignore
    }

    @Override
    public void onShouldContinueLoading(long currentPosition, String message, boolean hasAudio, boolean hasVideo) {
        // ignore
    }

    @Override
    public void onTracksSelected(long positionMs, long audioDownloaded, long videoDownload, long audioBitrate, long videoBitrate) {
        // ignore
    }

    @Override
    public void onFpsChanged(int expected, int current) {
        // ignore
    }

    @Override
    public final void onConnected() {
        AppLogger.debug(TAG, "onNetworkConnect");

        // Reconnect and disconnect mirror onResume and onPause for playback, without starting or
        // stopping the monitor itself.
        preparePlayer();
    }

    @Override
    public final void onDisconnected() {
        AppLogger.debug(TAG, "onNetworkDisconnect");

        releasePlayer();
    }

    @Override
    public final void onNetworkTypeChanged(int type) {
        AppLogger.debug(TAG, "onNetworkTypeChanged:" + type);
    }

    public void clearPlayerView(PlayerVideoTextureView playerView) {
        AppLogger.debug(TAG, "clearPlayerView");
        // Detaching the listener first stops further surface events from reaching the player
        // before its surface is cleared.
        playerView.setSurfaceTextureListener(null);
        if (player != null) {
            player.clearSurface();
        }
    }
}
