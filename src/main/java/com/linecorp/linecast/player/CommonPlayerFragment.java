/*
 * Hosts one VideoPlayer on a PlayerVideoTextureView, building either a service-backed
 * RemoteVideoPlayer or a local VideoPlayerWrapper depending on a feature flag, and relays the
 * player's callbacks to a PlayerControllerEventListener and an ArchiveVideoPlayerListener. Views
 * are bound in onCreateView and the player is built in onActivityCreated. preparePlayer only
 * starts loading once the surface, and for the remote player the service connection, is ready. The
 * flags prepareExecuted, playerPrepared and isBuffering are shared by the prepare path and the
 * player callbacks, which clear them on pause, completion and errors. Players kept in a
 * StorePlayerData can be taken back through resumePlayer or resumeSubPlayer, which rebind them to
 * this view.
 */
package com.linecorp.linecast.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.UserAgentProvider;
import com.linecorp.linecast.p7chat.ArchiveVideoPlayerListener;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.p7player.PlayingTimePoller;
import com.linecorp.linecast.ui.p7player.pip.StorePlayerData;
import com.linecorp.linecast.ui.p7player.pip.VideoSurfaceBinder;
import com.linecorp.linecast.util.UrlUtils;
import com.linecorp.linecast.widget.PlayerVideoTextureView;
import com.linecorp.live.R;
import com.linecorp.videoplayer.ContentType;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerListener;
import com.linecorp.videoplayer.VideoPlayerLogger;
import com.linecorp.videoplayer.service.RemotePlayerException;
import com.linecorp.videoplayer.service.RemoteVideoPlayer;
import com.linecorp.videoplayer.service.VideoPlayerService;

/**
 * Implements PositionListener so a PlayingTimePoller can push progress into onUpdatePosition, and
 * VideoPlayerListener so it can be set as the delegate of the StatusTrackingListener installed on
 * each player.
 */
public class CommonPlayerFragment extends P7BaseFragment implements PlayingTimePoller.PositionListener, VideoPlayerListener {
    /**
     * Width divided by height, about 0.5625, so the view starts with a portrait shape until the
     * real video size is known.
     */
    private static final float DefaultVideoAspectRatio = 9f / 16f;

    /**
     * Bound by ButterKnife, but recreatePlayerView swaps in a new instance, so code must always
     * read this field rather than keep its own reference to the view.
     */
    @Bind(R.id.player_texture_view)
    PlayerVideoTextureView playerView;

    @Bind(R.id.player_content_type_text)
    TextView playerContentTypeText;

    /**
     * Owned by this fragment: it is released and set to null by releasePlayer, and it can be
     * replaced by a player adopted from StorePlayerData or passed to setPlayer.
     */
    private VideoPlayer player;

    /**
     * Set by onBuffering and cleared by onPlaying, onPaused, the error callbacks, stopPlayer,
     * firePlayerStatusCallback on a paused player, and each real prepare.
     */
    private boolean isBuffering;

    /**
     * Last URL requested through preparePlayer, or the channel id or name of an adopted player.
     * onPlayerReady prepares it again, and recreatePlayerView clears it to an empty string.
     */
    private String preparingUrl;
    private String streamId;

    /**
     * Non-null only between startPositionUpdater and stopPositionUpdater; onPause uses its
     * presence to decide whether to stop the player.
     */
    private PlayingTimePoller positionUpdater;

    /**
     * Position to seek back to. savePlayingPosition only stores positive values, resumePlayer may
     * copy a stored start time here, and restorePlayingPosition consumes it and resets it to 0.
     */
    private long beforePlayingPosition;

    // 영상의 비율이 가로 > 세로인 경우 true로 간주한다
    private boolean isLandscapeStream = false;

    /**
     * When true, updatePlayerViewGravity pins the view to the top whatever the stream's
     * orientation.
     */
    private boolean isPKStatus = false;

    private ArchiveVideoPlayerListener archiveVideoPlayerListener;

    public VideoPlayer getPlayer() {
        return player;
    }

    /**
     * Guards preparePlayer against preparing the same URL twice. It is set when a prepare is sent
     * or when a restored player already carries a URL, and cleared by stopPlayer, pause,
     * completion, errors and a URL change.
     */
    private boolean prepareExecuted = false;

    /**
     * True once onPrepared or firePlayerStatusCallback has run, false again after stopPlayer;
     * getPlayingImage and isPreparing read it.
     */
    private boolean playerPrepared = false;

    /**
     * Read only by onPlayerReady: when true and a URL is remembered, a ready player is prepared
     * right away.
     */
    private boolean playOnReady = false;

    /**
     * Read only inside preparePlayer, so changing it affects the next prepare and not the stream
     * already loaded.
     */
    private boolean repeatOn = false;

    /**
     * Created in onCreateView, so both StorePlayerData overloads of initPlayer and initSubPlayer
     * need the view to have been created first.
     */
    private VideoSurfaceBinder replaceSurfaceTool;

    public boolean isBuffering() {
        return isBuffering;
    }

    public String getPreparingUrl() {
        return preparingUrl;
    }

    public boolean isPlayerPrepared() {
        return playerPrepared;
    }

    public void setPlayOnReady(boolean playOnReady) {
        this.playOnReady = playOnReady;
    }

    public void setRepeatOn(boolean repeatOn) {
        this.repeatOn = repeatOn;
    }

    /**
     * The listener actually installed on the current player. This first instance has no delegate
     * and is replaced in initPlayer; for restored players a stored instance is reused so its
     * recorded status and video size carry over.
     */
    private StatusTrackingListener trackPlayerStatusVideoPlayerListener = new StatusTrackingListener();

    public StatusTrackingListener getTrackPlayerStatusVideoPlayerListener() {
        return trackPlayerStatusVideoPlayerListener;
    }

    /**
     * Set by resumePlayer from the stored container state when the stream is not on air, or
     * directly by setPlayer.
     */
    private boolean restoreHighlight = false;

    public boolean isRestoreHighlight() {
        return restoreHighlight;
    }

    /**
     * Not final because onCreateView appends the parent's hash in hex and this fragment's tag, for
     * example "CommonPlayerFragment_1a2b_main", so the logs of several instances can be told
     * apart.
     */
    private String TAG = "CommonPlayerFragment";

    /**
     * Fragment-level callbacks; each carries the fragment so one listener can tell which of
     * several player fragments fired.
     */
    public interface PlayerControllerEventListener {
        void onPrepared(CommonPlayerFragment fragment, VideoPlayer videoPlayer);

        void onPlaying(CommonPlayerFragment fragment, VideoPlayer videoPlayer);

        void onBuffering(CommonPlayerFragment fragment, VideoPlayer videoPlayer);

        void onPaused(CommonPlayerFragment fragment, VideoPlayer videoPlayer);

        void onCompletion(CommonPlayerFragment fragment, VideoPlayer videoPlayer);

        void onError(CommonPlayerFragment fragment, VideoPlayer videoPlayer, String message);

        void onIOError(CommonPlayerFragment fragment, VideoPlayer videoPlayer, String message);

        void onVideoSizeChanged(CommonPlayerFragment fragment, int width, int height, float pixelWidthHeightRatio);

        /**
         * This fragment fills the three times from the player itself at dispatch time, not from
         * the poller's arguments.
         */
        void onUpdatePosition(CommonPlayerFragment fragment, long playingTime, long currentTime, long totalTime);

        /**
         * Fired both from onPlayerReady, only while the screen is on, and from
         * firePlayerStatusCallback when an adopted player is reattached.
         */
        void onPlayerReady(CommonPlayerFragment fragment, VideoPlayer videoPlayer);

        void onTracksSelected(CommonPlayerFragment fragment, long timeSyncTimestamp, long videoTimestamp, long videoBps, long thumbnailTimestamp, long thumbnailGap);

        void onShouldStartPlayback(CommonPlayerFragment fragment, long timeSyncTimestamp, boolean isRetry, boolean isSeeking);

        void onShouldContinueLoading(CommonPlayerFragment fragment, long timeSyncTimestamp, String currentPlaybackUrl, boolean isRetry, boolean isSeeking);

        void onFpsChanged(CommonPlayerFragment fragment, int newFps, int fpsLimit);
    }

    /**
     * May be null at any time; every relay in this class checks it before calling.
     */
    PlayerControllerEventListener playerControllerEventListener;

    public PlayerControllerEventListener getPlayerControllerEventListener() {
        return playerControllerEventListener;
    }

    public void setPlayerControllerEventListener(PlayerControllerEventListener playerControllerEventListener) {
        this.playerControllerEventListener = playerControllerEventListener;
    }

    /**
     * Runs after onCreateView, so playerView is already bound. The player is created first, then
     * the default ratio is set, and the surface listener is hooked only when the player itself
     * implements TextureView.SurfaceTextureListener; other players get no surface events from this
     * view here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initPlayer();
        playerView.setVideoWidthHeightRatio(DefaultVideoAspectRatio);
        if (player instanceof TextureView.SurfaceTextureListener) {
            playerView.setSurfaceTextureListener((TextureView.SurfaceTextureListener) player);
        }
        // The label stays hidden unless the debug flag is on; preparePlayer fills its text with
        // the chosen content type.
        if (FeatureFlags.displayPlayerContentType.getValue()) {
            playerContentTypeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tag and the surface binder are set up before inflation, and the binder takes the final
     * tag so its logs match this instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getParentFragment() != null) {
            TAG += "_" + Integer.toHexString(getParentFragment().hashCode()) + "_" + getTag();
        }
        replaceSurfaceTool = new VideoSurfaceBinder(TAG);

        Logger.info(TAG, "onCreateView");

        final View view = inflater.inflate(R.layout.fragment_common_player, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The surface listener is detached before the release so no late surface callback reaches a
     * released player; the poller is stopped before the views are unbound.
     */
    @Override
    public void onDestroyView() {
        Logger.info(TAG, "onDestroyView");
        playerView.setSurfaceTextureListener(null);
        releasePlayer();
        archiveVideoPlayerListener = null;
        stopPositionUpdater();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Saves the position before stopPlayer releases the player, so restorePlayingPosition can seek
     * back after a later prepare. The player object is released but kept, so it can be prepared
     * again.
     */
    @Override
    public void onPause() {
        // Stop only while position updates run or when background play is not supported
        if (positionUpdater != null || !VideoPlayerService.isSupportingBackgroundPlay(false)) {
            Logger.info(TAG, "onPause");
            savePlayingPosition();
            stopPositionUpdater();
            stopPlayer();
        }

        super.onPause();
    }

    /**
     * Both player types receive the same eight buffer settings from feature flags, four for RTMP
     * and four for HLS. The field is overwritten without releasing an earlier player, so callers
     * that already hold one release it first, as initSubPlayer does.
     */
    private void initPlayer() {
        Logger.info(TAG, "initPlayer - remote player:" + FeatureFlags.enableRemotePlayer.getValue());
        if (FeatureFlags.enableRemotePlayer.getValue()) {
            player = new RemoteVideoPlayer(LineCastApp.getInstance(), LiveVideoPlayerService.class, true,
                    FeatureFlags.rtmpMinBufferMs.getValue(),
                    FeatureFlags.rtmpMaxBufferMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackAfterRebufferMs.getValue(),
                    FeatureFlags.hlsMinBufferMs.getValue(),
                    FeatureFlags.hlsMaxBufferMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackAfterRebufferMs.getValue());
        } else {
            player = new VideoPlayerWrapper(getActivity(),
                    FeatureFlags.rtmpMinBufferMs.getValue(),
                    FeatureFlags.rtmpMaxBufferMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackAfterRebufferMs.getValue(),
                    FeatureFlags.hlsMinBufferMs.getValue(),
                    FeatureFlags.hlsMaxBufferMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackAfterRebufferMs.getValue());
        }

        // Until the remote service reports a connection, preparePlayer returns early without
        // preparing.
        if (player instanceof RemoteVideoPlayer) {
            ((RemoteVideoPlayer) player).bindService();
        }

        player.setArguments(PlayerLogBundleFactory.createLogArguments(getContext()));
        // A new tracking listener per player with this fragment as delegate; it is also stored in
        // the field so the getter returns the listener of the current player.
        StatusTrackingListener statusListener = new StatusTrackingListener();
        statusListener.delegate = this;
        trackPlayerStatusVideoPlayerListener = statusListener;
        player.setVideoPlayerListener(statusListener);
        player.setVideoPlayerLogger((tag, message) -> Logger.info(tag, message));
    }

    /**
     * Resetting prepareExecuted after the new player is built lets the next preparePlayer call
     * prepare even the same URL. When the view already has a surface, TextureView will not report
     * it again, so onSurfaceTextureAvailable is called by hand with the existing texture and size.
     */
    public void initSubPlayer() {
        releasePlayer();
        initPlayer();
        prepareExecuted = false;
        if (player instanceof TextureView.SurfaceTextureListener) {
            playerView.setSurfaceTextureListener((TextureView.SurfaceTextureListener) player);
            if (playerView.isAvailable()) {
                Logger.info(TAG, "initSubPlayer isAvailable set surface");
                ((TextureView.SurfaceTextureListener) player).onSurfaceTextureAvailable(playerView.getSurfaceTexture(), playerView.getWidth(), playerView.getHeight());
            }
        }
    }

    /**
     * Mirroring is done purely by the view's horizontal scale: -1 means flipped, anything else
     * means not flipped.
     */
    public boolean isFlip() {
        return playerView.getScaleX() == -1;
    }

    public void setFlip(boolean on) {
        if (on) {
            playerView.setScaleX(-1);
        } else {
            playerView.setScaleX(1);
        }
    }

    /**
     * Adopts the stored mini player together with its channelName, mainSettings and
     * releaseOldTexture. If miniPlayer is null the current player is kept and rewired instead. A
     * non-null channelName marks the URL as already prepared, so a later preparePlayer with the
     * same URL does nothing.
     */
    public void initSubPlayer(final StorePlayerData storePlayerData) {
        Logger.info(TAG, "initPlayer " + storePlayerData);
        if (storePlayerData == null) {
            Logger.info(TAG, "initSubPlayer storePlayerData == null");
            return;
        }

        if (storePlayerData.miniPlayer != null) {
            releasePlayer();
            player = storePlayerData.miniPlayer;
            Logger.info(TAG, "initSubPlayer release old");
        }

        if (player == null) {
            Logger.error(TAG, "initSubPlayer player == null");
            return;
        }

        if (storePlayerData.channelName != null) {
            preparingUrl = storePlayerData.channelName;
            prepareExecuted = true;
        }

        if (storePlayerData.mainSettings != null) {
            trackPlayerStatusVideoPlayerListener = storePlayerData.mainSettings;
            trackPlayerStatusVideoPlayerListener.delegate = this;
        } else {
            trackPlayerStatusVideoPlayerListener = new StatusTrackingListener();
            trackPlayerStatusVideoPlayerListener.delegate = this;
        }
        player.setVideoPlayerListener(trackPlayerStatusVideoPlayerListener);
        player.setVideoPlayerLogger((tag, message) -> Logger.info(tag, message));

        // Run after the binder attaches the surface. With a stream that is not on air and a stored
        // status of PAUSED, playback is not resumed and the callbacks are replayed with the paused
        // state. Otherwise VideoSurfaceBinder.play is tried; on success a live recording that is
        // not on air seeks to a positive startTime, for example 42000, and returns without
        // replaying callbacks. A failed play falls through to firePlayerStatusCallback.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                storePlayerData.releaseOldTexture();
                boolean needPlay = true;
                if (!isOnAir(storePlayerData) && storePlayerData.mainSettings != null && storePlayerData.mainSettings.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_PAUSED) {
                    needPlay = false;
                    Logger.info(TAG, "bind replaceSuccessRunnable needPlay false ");
                }
                if (needPlay) {
                    if (VideoSurfaceBinder.play(player, storePlayerData.channelName)) {
                        if (!isOnAir(storePlayerData) && storePlayerData != null && storePlayerData.miniPlayer != null && storePlayerData.isLive) {
                            long startTime = storePlayerData.startTime;
                            if (startTime > 0) {
                                Logger.info(TAG, "bind replaceSuccessRunnable seek " + startTime);
                                storePlayerData.miniPlayer.seekTo(startTime);
                            }
                        }
                        return;
                    }
                }
                firePlayerStatusCallback(storePlayerData.mainSettings);
            }
        };

        // Replaces any player-owned surface listener, so every surface that appears later goes
        // through the binder. Returning true from onSurfaceTextureDestroyed lets the TextureView
        // release the texture itself, after the player's surface has been cleared.
        playerView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Logger.info(TAG, "onSurfaceTextureAvailable");
                replaceSurfaceTool.bindSurfaceNow(player, playerView, runnable);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Logger.info(TAG, "onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Logger.info(TAG, "onSurfaceTextureDestroyed");
                if (player != null) {
                    player.clearSurface();
                }
                replaceSurfaceTool.binding = true;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        // Applies the stored video size before the surface is bound, so the view already has the
        // right shape; updateTextureView ignores a width or height of 0.
        updateTextureView(trackPlayerStatusVideoPlayerListener.videoWidth,
                trackPlayerStatusVideoPlayerListener.videoHeight,
                trackPlayerStatusVideoPlayerListener.pixelAspectRatio);

        // The same runnable is also handed to bindSurfaceNow from onSurfaceTextureAvailable, which
        // covers a surface that only appears after this call.
        replaceSurfaceTool.bindSurface(player, playerView, runnable);
    }

    /**
     * Main-player counterpart of initSubPlayer(StorePlayerData): it adopts storePlayerData.player,
     * uses channelId as the prepared URL, reuses subSettings as the tracking listener and calls
     * releaseNewTexture.
     */
    public void initPlayer(final StorePlayerData storePlayerData) {
        Logger.info(TAG, "initPlayer " + storePlayerData);
        if (storePlayerData == null) {
            Logger.info(TAG, "initPlayer storePlayerData == null");
            return;
        }

        if (storePlayerData.player != null) {
            releasePlayer();
            player = storePlayerData.player;
            Logger.info(TAG, "initPlayer release old");
        }

        if (player == null) {
            Logger.error(TAG, "initPlayer player == null");
            return;
        }

        if (storePlayerData.channelId != null) {
            preparingUrl = storePlayerData.channelId;
            prepareExecuted = true;
        }

        if (storePlayerData.subSettings != null) {
            trackPlayerStatusVideoPlayerListener = storePlayerData.subSettings;
            trackPlayerStatusVideoPlayerListener.delegate = this;
        } else {
            trackPlayerStatusVideoPlayerListener = new StatusTrackingListener();
            trackPlayerStatusVideoPlayerListener.delegate = this;
        }
        player.setVideoPlayerListener(trackPlayerStatusVideoPlayerListener);
        player.setVideoPlayerLogger((tag, message) -> Logger.info(tag, message));

        // Same decision as in initSubPlayer. A stored PAUSED status on a stream that is not on air
        // skips playback; a successful play of a live recording seeks storePlayerData.player to a
        // positive startTime. Any other outcome replays the callbacks from subSettings.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                storePlayerData.releaseNewTexture();
                boolean needPlay = true;
                if (!isOnAir(storePlayerData) && storePlayerData.subSettings != null && storePlayerData.subSettings.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_PAUSED) {
                    needPlay = false;
                    Logger.info(TAG, "bind replaceSuccessRunnable needPlay false ");
                }
                if (needPlay) {
                    if (VideoSurfaceBinder.play(player, storePlayerData.channelId)) {
                        if (!isOnAir(storePlayerData) && storePlayerData != null && storePlayerData.isLive) {
                            long startTime = storePlayerData.startTime;
                            if (startTime > 0) {
                                Logger.info(TAG, "bind replaceSuccessRunnable seek " + startTime);
                                storePlayerData.player.seekTo(startTime);
                            }
                        }
                        return;
                    }
                }
                firePlayerStatusCallback(storePlayerData.subSettings);
            }
        };

        // Same surface handling as in initSubPlayer: new surfaces go through bindSurfaceNow, and a
        // destroyed surface is cleared from the player before the texture is released.
        playerView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Logger.info(TAG, "onSurfaceTextureAvailable");
                replaceSurfaceTool.bindSurfaceNow(player, playerView, runnable);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Logger.info(TAG, "onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Logger.info(TAG, "onSurfaceTextureDestroyed");
                if (player != null) {
                    player.clearSurface();
                }
                replaceSurfaceTool.binding = true;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        // Pre-sizes the view from the stored width, height and pixel ratio before the surface is
        // bound.
        updateTextureView(trackPlayerStatusVideoPlayerListener.videoWidth,
                trackPlayerStatusVideoPlayerListener.videoHeight,
                trackPlayerStatusVideoPlayerListener.pixelAspectRatio);

        replaceSurfaceTool.bindSurface(player, playerView, runnable);
    }

    /**
     * Used only for adopted players, and unlike onVideoSizeChanged it moves the gravity change and
     * the listener call onto the main thread. Sizes with a zero or negative side are ignored
     * entirely.
     */
    private void updateTextureView(int videoWidth, int videoHeight, float pixelWidthHeightRatio) {
        Logger.debug("updateTextureView videoWidth:" + videoWidth + " videoHeight:" + videoHeight + " pixelWidthHeightRatio " + pixelWidthHeightRatio);
        if (playerView != null && videoHeight > 0 && videoWidth > 0) {
            // Compute aspect ratio and set the video aspect ratio in the TextureView.
            float aspectRatio = (videoWidth * pixelWidthHeightRatio) / videoHeight;
            // Example: 1280 x 720 with pixel ratio 1 gives about 1.78; 720 x 1280 gives 0.5625.
            playerView.setVideoWidthHeightRatio(aspectRatio);

            // Special case for a width or height of 854 pixels
            if (videoWidth == 854) {
                // The same factor is used for a width or a height of 854, only the axis differs;
                // the transform is reset first so this scale is all it holds. For other sizes the
                // transform is left as it was.
                float ratio = 1.014151f;
                Logger.debug("updateTextureView scaleX:" + ratio);
                Matrix matrix = playerView.getMatrix();
                matrix.reset();
                matrix.setScale(ratio, 1);
                playerView.setTransform(matrix);
            } else if (videoHeight == 854) {
                float ratio = 1.014151f;
                Logger.debug("updateTextureView scaleY:" + ratio);
                Matrix matrix = playerView.getMatrix();
                matrix.reset();
                matrix.setScale(1, ratio);
                playerView.setTransform(matrix);
            }

            CommonPlayerFragment self = this;

            // The ratio is captured in the lambda; a value above 1 counts as landscape when the
            // gravity is updated, and the listener is told from the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Call playerView API in UI thread.
                if (playerView != null) {
                    // 영상의 비율이 1보다 큰 경우 가로 스트리밍 화면의 위치를 재배치한다
                    self.isLandscapeStream = aspectRatio > 1;

                    updatePlayerViewGravity();
                }

                if (playerControllerEventListener != null) {
                    playerControllerEventListener.onVideoSizeChanged(self, videoWidth, videoHeight, pixelWidthHeightRatio);
                }
            });
        }
    }

    /**
     * Any missing link in the chain counts as not on air, which enables the paused-state check and
     * the start-time seek in the restore runnables.
     */
    protected boolean isOnAir(StorePlayerData storePlayerData) {
        if (storePlayerData != null && storePlayerData.playInfo != null && storePlayerData.playInfo.getStream() != null) {
            return storePlayerData.playInfo.getStream().isOnAir();
        }
        return false;
    }

    /**
     * Replays for an adopted player the callbacks a fresh prepare would have produced: ready,
     * prepared and archive start, then paused when the stored status is PAUSED, then playing when
     * the player is actually playing. Unlike onPrepared it never calls start(), so a paused player
     * stays paused.
     */
    private void firePlayerStatusCallback(StatusTrackingListener statusListener) {
        Logger.info(TAG, "firePlayerStatusCallback");
        if (player != null) {
            if (playerControllerEventListener != null) {
                playerControllerEventListener.onPlayerReady(this, player);
            }
            Logger.info(TAG, "onPrepared");
            if (playerControllerEventListener != null) {
                playerControllerEventListener.onPrepared(this, player);
            }
            fireArchiveVideoStart();
            playerPrepared = true;

            // The position is pushed first so the UI shows where the paused player stopped.
            if (statusListener != null && statusListener.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_PAUSED) {
                onUpdatePosition(player.getPlayingTime(), player.getCurrentPosition(), player.getDuration());
                isBuffering = false;
                if (playerControllerEventListener != null) {
                    playerControllerEventListener.onPaused(this, player);
                }
                fireArchiveVideoStop();
            }

            // Checked independently of the stored status, so a player that was recorded as paused
            // but is playing reports both onPaused and onPlaying.
            if (player.isPlaying()) {
                setPlayerViewAlpha(1);
                if (playerControllerEventListener != null) {
                    playerControllerEventListener.onPlaying(this, player);
                }
            }
        }
    }

    /**
     * Does nothing when there is no player. Listener and logger are detached after the release so
     * no late callback reaches this fragment.
     */
    private void releasePlayer() {
        Logger.info(TAG, "releasePlayer");
        if (player != null) {
            player.release();
            player.clearSurface();
            player.setVideoPlayerListener(null);
            player.setVideoPlayerLogger(null);

            // A remote player is destroyed before its service is unbound.
            if (player instanceof RemoteVideoPlayer) {
                ((RemoteVideoPlayer) player).destroy();
                ((RemoteVideoPlayer) player).unbindService();
            }
            player = null;
        }
    }

    /**
     * Only acts when no player exists and picture-in-picture is enabled; when it is disabled the
     * method returns with no player at all.
     */
    public void resumeSubPlayer(final String url) {
        Logger.info(TAG, "resumeSubPlayer url " + url);
        if (player != null) {
            // player already exists
            Logger.info(TAG, "resumeSubPlayer return because player is exist ");
            return;
        }

        if (!LineCastApp.getInstance().getPipPlayer().isEnabled()) {
            Logger.info(TAG, "resumeSubPlayer return because not support mini player");
            return;
        }

        // The stored data is accepted only when pkInfo is set, channelName equals url exactly, and
        // the mini player exists and is playing; any other case returns false so a new player is
        // built.
        boolean success = LineCastApp.getInstance().getPipPlayer().restoreSubVideoPlayer(storePlayerData -> {
            if (storePlayerData == null) {
                Logger.debug("resumeSubPlayer restorePlayer storePlayerData == null!!!!");
                return false;
            }

            if (storePlayerData.pkInfo == null) {
                Logger.debug("resumeSubPlayer restorePlayer storePlayerData.pkInfoView == null");
                return false;
            }

            if (storePlayerData.channelName == null || !storePlayerData.channelName.equals(url)) {
                Logger.debug("resumeSubPlayer restorePlayer storePlayerData.subPlayUrl == null || !storePlayerData.subPlayUrl.equals(url)!!!!");
                return false;
            }

            if (storePlayerData.miniPlayer == null) {
                Logger.debug("resumeSubPlayer restorePlayer storePlayerData.subVideoPlayer == null!!!!");
                return false;
            }

            if (!storePlayerData.miniPlayer.isPlaying()) {
                Logger.debug("resumeSubPlayer restorePlayer !storePlayerData.subVideoPlayer.isPlaying()!!!!");
                return false;
            }

            initSubPlayer(storePlayerData);

            return true;
        });

        // Fallback when the restore reports failure: the player is still null here, so a new one
        // is built without a release, prepareExecuted is reset and an existing surface is handed
        // over by hand.
        if (!success) {
            initPlayer();
            prepareExecuted = false;
            if (player instanceof TextureView.SurfaceTextureListener) {
                playerView.setSurfaceTextureListener((TextureView.SurfaceTextureListener) player);
                if (playerView.isAvailable()) {
                    Logger.info(TAG, "initPlayer isAvailable set surface");
                    ((TextureView.SurfaceTextureListener) player).onSurfaceTextureAvailable(playerView.getSurfaceTexture(), playerView.getWidth(), playerView.getHeight());
                }
            }
        }
    }

    /**
     * Main-player counterpart of resumeSubPlayer. errorHandleRunnable runs only when the stored
     * URL differs or the stored player is missing, not for the other rejections.
     */
    public void resumePlayer(final String url, final Runnable errorHandleRunnable) {
        Logger.info(TAG, "resumePlayer url " + url);
        if (player != null) {
            // player already exists
            Logger.info(TAG, "resumePlayer return because player is exist ");
            return;
        }

        if (!LineCastApp.getInstance().getPipPlayer().isEnabled()) {
            Logger.info(TAG, "resumePlayer return because not support mini player");
            return;
        }

        boolean success = LineCastApp.getInstance().getPipPlayer().restoreVideoPlayer(storePlayerData -> {

            if (storePlayerData == null) {
                Logger.debug("restorePlayer storePlayerData == null!!!!");
                return false;
            }

            if (storePlayerData.channelId == null || !storePlayerData.channelId.equals(url)) {
                Logger.debug("restorePlayer storePlayerData.playUrl == null || !storePlayerData.playUrl.equals(url)!!!!");
                if (errorHandleRunnable != null) {
                    errorHandleRunnable.run();
                }
                return false;
            }

            // Copied before the remaining checks. Example: a startTime of 42000 with a stored
            // player that is no longer playing is rejected, but 42000 stays saved so
            // restorePlayingPosition can seek the new player there.
            if (storePlayerData.startTime > 0) {
                beforePlayingPosition = storePlayerData.startTime;
                Logger.debug("restorePlayer beforePlayingPosition " + beforePlayingPosition);
            }

            if (storePlayerData.containerState == null) {
                Logger.debug("restorePlayer storePlayerData.arguments == null!!!!");
                return false;
            }

            // Set before the player check, so it holds even when this restore is then rejected.
            restoreHighlight = storePlayerData.containerState.playHighlight && !isOnAir(storePlayerData);

            if (storePlayerData.player == null) {
                Logger.debug("restorePlayer storePlayerData.videoPlayer == null!!!!");
                if (errorHandleRunnable != null) {
                    errorHandleRunnable.run();
                }
                return false;
            }

            // A paused stored player is adopted even though it is not playing; the position is
            // cleared because the adopted player already holds its own position.
            if (storePlayerData.subSettings != null && storePlayerData.subSettings.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_PAUSED) {
                Logger.info("PlayerFragment", "checkRestorePlayerParameter " + "PLAYER_STATUS_PAUSED");
                beforePlayingPosition = 0;
                initPlayer(storePlayerData);
                return true;
            }

            if (!storePlayerData.player.isPlaying()) {
                Logger.debug("restorePlayer !storePlayerData.videoPlayer.isPlaying()!!!!");
                return false;
            }

            // An adopted playing player is already at the right point, so no seek is left pending
            // for restorePlayingPosition.
            beforePlayingPosition = 0;
            initPlayer(storePlayerData);

            return true;
        });

        // Same fallback as resumeSubPlayer: a fresh player with the current surface wired in by
        // hand.
        if (!success) {
            initPlayer();
            prepareExecuted = false;
            if (player instanceof TextureView.SurfaceTextureListener) {
                playerView.setSurfaceTextureListener((TextureView.SurfaceTextureListener) player);
                if (playerView.isAvailable()) {
                    Logger.info(TAG, "initPlayer isAvailable set surface");
                    ((TextureView.SurfaceTextureListener) player).onSurfaceTextureAvailable(playerView.getSurfaceTexture(), playerView.getWidth(), playerView.getHeight());
                }
            }
        }
    }

    /**
     * The URL is recorded before any readiness check, so a call made too early still leaves
     * preparingUrl set and onPlayerReady can prepare it later when playOnReady is on. A null URL
     * leaves preparingUrl unchanged.
     */
    public void preparePlayer(String url) {
        Logger.info(TAG, "preparePlayer preparingUrl : " + preparingUrl + " url : " + url);

        // A URL that UrlUtils.isSameUrlBeforeQuery treats as the same keeps both the stored URL
        // and the prepareExecuted flag.
        if (url != null && !UrlUtils.isSameUrlBeforeQuery(url, preparingUrl)) {
            preparingUrl = url;
            prepareExecuted = false;
        }

        if (player == null) {
            Logger.info(TAG, "preparePlayer player == null");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            Logger.info(TAG, "preparePlayer playerUrl is empty");
            return;
        }

        // Returns quietly until the player can render: the remote player needs a surface and a
        // service connection, the wrapper needs a surface. Other player types skip these checks.
        if (player instanceof RemoteVideoPlayer) {
            if (!((RemoteVideoPlayer) player).isSurfaceCreated()) {
                Logger.info(TAG, "preparePlayer isSurfaceCreated == false");
                return;
            }
            if (!((RemoteVideoPlayer) player).isServiceConnected()) {
                Logger.info(TAG, "preparePlayer isServiceConnected == false");
                return;
            }
        } else if (player instanceof VideoPlayerWrapper) {
            if (!((VideoPlayerWrapper) player).hasSurface()) {
                Logger.info(TAG, "preparePlayer isSurfaceCreated == false");
                return;
            }
        }

        // Duplicate calls end here, so callers can call this repeatedly without preparing the same
        // stream twice.
        if (prepareExecuted) {
            Logger.info(TAG, "preparePlayer prepared");
            return;
        } else {
            Logger.info(TAG, "preparePlayer really started :" + url);
        }

        // Set before the prepare call so a reentrant call during it cannot start a second prepare.
        prepareExecuted = true;
        isBuffering = false;

        player.setUserAgent(UserAgentProvider.getUserAgent());

        ContentType contentType = url.startsWith("rtmp") ? ContentType.RTMP : ContentType.HLS;
        if (url.startsWith("file://")) {
            contentType = ContentType.MP4;
        }
        if (repeatOn) {
            player.setRepeatMode(1);
        } else {
            player.setRepeatMode(0);
        }
        player.prepareWithContentType(Uri.parse(url), contentType);

        // update ui
        setPlayerContentTypeText(contentType.name());
    }

    /**
     * Stored even without a player, so onPlayerReady can apply it again after preparing.
     */
    public void setStreamId(String streamId) {
        this.streamId = streamId;
        if (player != null) {
            player.setStreamId(streamId);
        }
    }

    public void setPlayerContentTypeText(String contentType) {
        if (playerContentTypeText != null) {
            playerContentTypeText.setText(contentType);
        }
    }

    /**
     * Releases but keeps the player object, and clears the flags so the next preparePlayer
     * prepares again even for the same URL.
     */
    public void stopPlayer() {
        Logger.info(TAG, "stopPlayer() - " + preparingUrl);
        if (player != null) {
            player.release();
            prepareExecuted = false;
            isBuffering = false;
            playerPrepared = false;
        }
    }

    @Override
    public void onPreparing(VideoPlayer videoPlayer) {
        Logger.info(TAG, "onPreparing");
    }

    /**
     * Starts playback as soon as the player is prepared; playOnReady is not consulted here.
     */
    @Override
    public void onPrepared(VideoPlayer videoPlayer) {
        Logger.info(TAG, "onPrepared");

        if (playerControllerEventListener != null) {
            playerControllerEventListener.onPrepared(this, videoPlayer);
        }

        videoPlayer.start();
        fireArchiveVideoStart();
        playerPrepared = true;
    }

    @Override
    public void onBuffering(VideoPlayer videoPlayer) {
        Logger.info(TAG, "onBuffering");

        isBuffering = true;

        if (playerControllerEventListener != null) {
            playerControllerEventListener.onBuffering(this, videoPlayer);
        }
    }

    /**
     * Audio-only playing events are ignored, so buffering state, alpha and listeners follow the
     * video track only.
     */
    @Override
    public void onPlaying(VideoPlayer videoPlayer, boolean isAudio) {
        Logger.info(TAG, "onPlaying(audio:" + isAudio + "):" + videoPlayer.getCurrentContentUri());
        if (isAudio) {
            return;
        }

        // Alpha 1 makes the view fully visible now that frames are arriving.
        isBuffering = false;
        setPlayerViewAlpha(1);

        if (playerControllerEventListener != null) {
            playerControllerEventListener.onPlaying(this, videoPlayer);
        }
        fireArchiveVideoStart();
    }

    /**
     * Clearing prepareExecuted lets a later preparePlayer with the same URL prepare again.
     */
    @Override
    public void onPaused(VideoPlayer videoPlayer) {
        Logger.info(TAG, "onPaused");

        isBuffering = false;
        prepareExecuted = false;

        if (playerControllerEventListener != null) {
            playerControllerEventListener.onPaused(this, videoPlayer);
        }

        fireArchiveVideoStop();
    }

    @Override
    public void onVolumeChanged(VideoPlayer videoPlayer, int volumeLevel) {
    }

    /**
     * Completion also allows the same URL to be prepared again and stops the archive listener.
     */
    @Override
    public void onCompletion(VideoPlayer videoPlayer) {
        Logger.info(TAG, "onCompletion");
        prepareExecuted = false;

        if (playerControllerEventListener != null) {
            playerControllerEventListener.onCompletion(this, videoPlayer);
        }

        fireArchiveVideoStop();
    }

    /**
     * Remote errors are logged as code plus message, for example "RemotePlayerException(3):
     * timeout"; other errors use toString(). The player is paused before the listener hears about
     * the error.
     */
    @Override
    public void onError(VideoPlayer videoPlayer, Throwable error) {
        String errorMessage = error.toString();
        if (error instanceof RemotePlayerException) {
            RemotePlayerException remoteException = (RemotePlayerException) error;
            errorMessage = "RemotePlayerException(" + remoteException.getErrorCode() + "): " + remoteException.getMessage();
        }
        Logger.error(TAG, "onError(" + errorMessage + ")");

        isBuffering = false;
        prepareExecuted = false;

        pauseOnError(videoPlayer);
        if (playerControllerEventListener != null) {
            playerControllerEventListener.onError(this, videoPlayer, errorMessage);
        }
        fireArchiveVideoStop();
    }

    /**
     * Handled like onError: flags cleared, the player paused if it is playing, the listener told,
     * the archive listener stopped.
     */
    @Override
    public void onIOError(VideoPlayer videoPlayer, int videoType, String errorMessage) {
        Logger.info(TAG, "onIOError(" + videoType + ") " + errorMessage);

        isBuffering = false;
        prepareExecuted = false;

        pauseOnError(videoPlayer);
        if (playerControllerEventListener != null) {
            playerControllerEventListener.onIOError(this, videoPlayer, errorMessage);
        }
        fireArchiveVideoStop();
    }

    /**
     * Only pauses a player that reports it is playing, so an idle player receives no pause call.
     */
    private void pauseOnError(VideoPlayer videoPlayer) {
        if (videoPlayer.isPlaying()) {
            Logger.info(TAG, "pauseOnError: isPlaying");
            videoPlayer.pause();
        }
    }

    /**
     * Runs on the calling thread and, unlike updateTextureView, applies no scale adjustment.
     * Example: 720 x 1280 with ratio 1 gives 0.5625, portrait, so the view is centred.
     */
    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight, float pixelWidthHeightRatio) {
        Logger.info(TAG, "onVideoSizeChanged(" + videoWidth + "," + videoHeight + ") " + pixelWidthHeightRatio);

        if (playerView != null && videoHeight > 0 && videoWidth > 0) {
            float aspectRatio = videoWidth * pixelWidthHeightRatio / videoHeight;
            playerView.setVideoWidthHeightRatio(aspectRatio);
            // 영상의 비율이 1보다 큰 경우 가로 스트리밍 화면의 위치를 재배치한다
            isLandscapeStream = aspectRatio > 1;

            updatePlayerViewGravity();
        }

        // The listener is told even when the size is rejected as zero or negative.
        if (playerControllerEventListener != null) {
            playerControllerEventListener.onVideoSizeChanged(this, videoWidth, videoHeight, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onTracksSelected(long timeSyncTimestamp, long videoTimestamp, long videoBps, long thumbnailTimestamp, long
            thumbnailGap) {
        if (playerControllerEventListener != null) {
            playerControllerEventListener.onTracksSelected(this, timeSyncTimestamp, videoTimestamp, videoBps, thumbnailTimestamp,
                    thumbnailGap);
        }
    }

    @Override
    public void onShouldStartPlayback(long timeSyncTimestamp, boolean isRetry, boolean isSeeking) {
        if (playerControllerEventListener != null) {
            playerControllerEventListener.onShouldStartPlayback(this, timeSyncTimestamp, isRetry, isSeeking);
        }
    }

    @Override
    public void onShouldContinueLoading(long timeSyncTimestamp, String currentPlaybackUrl, boolean isRetry, boolean
            isSeeking) {
        if (playerControllerEventListener != null) {
            playerControllerEventListener.onShouldContinueLoading(this, timeSyncTimestamp, currentPlaybackUrl, isRetry,
                    isSeeking);
        }
    }

    @Override
    public void onFpsChanged(int newFps, int fpsLimit) {
        if (playerControllerEventListener != null) {
            playerControllerEventListener.onFpsChanged(this, newFps, fpsLimit);
        }
    }

    /**
     * Does nothing once the fragment is detached, and nothing at all while the screen is off,
     * including no listener call.
     */
    @Override
    public void onPlayerReady(VideoPlayer videoPlayer) {
        if (getActivity() == null) {
            return;
        }

        Logger.info(TAG, "onPlayerReady");
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        if (powerManager.isScreenOn()) {
            // The stream id is applied again after the prepare so the prepared player carries it.
            if (playOnReady && !TextUtils.isEmpty(getPreparingUrl())) {
                preparePlayer(getPreparingUrl());
                setStreamId(streamId);
            }
            if (playerControllerEventListener != null) {
                playerControllerEventListener.onPlayerReady(this, videoPlayer);
            }
        }
    }

    /**
     * A missing player counts as not playing.
     */
    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    /**
     * Saves the old player's position first. The old player is not released and no listener is
     * installed on the new one; passing null detaches the view's surface listener.
     */
    public void setPlayer(VideoPlayer player, boolean isHighlight) {
        savePlayingPosition();
        restoreHighlight = isHighlight;
        this.player = player;
        if (player == null && playerView != null) {
            playerView.setSurfaceTextureListener(null);
        }
    }

    /**
     * Assumes a player is present; pausePlayer and resumePlayer below make the same assumption.
     */
    public void togglePlayer() {
        if (player.isPlaying()) {
            Logger.info(TAG, "toggle::pause");
            player.pause();
        } else {
            Logger.info(TAG, "toggle::start");
            player.start();
        }
    }

    public void pausePlayer() {
        if (player.isPlaying()) {
            Logger.info(TAG, "pausePlayer()");
            player.pause();
        }
    }

    public void resumePlayer() {
        if (!player.isPlaying()) {
            Logger.info(TAG, "resumePlayer()");
            player.start();
        }
    }

    public void seekTo(int position) {
        Logger.info(TAG, "seekTo:" + position);
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * Lets callers mark a URL as already prepared, or force the next preparePlayer to run.
     */
    public void setPrepareExecuted(boolean executed) {
        prepareExecuted = executed;
    }

    /**
     * Null without a player. The position is capped at the duration: duration 60000 with position
     * 60210 returns 60000.
     */
    public Long getCurrentPosition() {
        if (player == null)
            return null;
        return Math.min(player.getDuration(), player.getCurrentPosition());
    }

    /**
     * Only captures a frame from a prepared player in a visible view. An OutOfMemoryError during
     * the capture requests garbage collection and returns null.
     */
    @Nullable
    public Bitmap getPlayingImage() {
        try {
            if (isPlayerPrepared() && playerView != null && playerView.isShown()) {
                return playerView.getBitmap();
            }
        } catch (OutOfMemoryError error) {
            System.gc();
            error.printStackTrace();

        }
        return null;
    }

    public void setPlayerViewAlpha(float alpha) {
        if (playerView != null) {
            playerView.setAlpha(alpha);
        }
    }

    public void setFullScreenMode(boolean fullScreenMode) {
        if (playerView != null) {
            playerView.setFullScreenMode(fullScreenMode);
        }
    }

    public void setBeforePlayingPosition(long position) {
        beforePlayingPosition = position;
    }

    public long getBeforePlayingPosition() {
        return beforePlayingPosition;
    }

    /**
     * No-op if polling already runs or no player exists. The poller is bound to the player at
     * start, so after switching players it must be stopped and started again.
     */
    public void startPositionUpdater() {
        if (positionUpdater == null && player != null) {
            positionUpdater = new PlayingTimePoller(player);
            positionUpdater.listener = this;
            positionUpdater.start();
        }
    }

    public void stopPositionUpdater() {
        if (positionUpdater != null) {
            positionUpdater.stop();
            positionUpdater.listener = null;
            positionUpdater = null;
        }
    }

    /**
     * Recorded by savePlayingPosition and consumed by restorePlayingPosition to pause again after
     * seeking.
     */
    private boolean beforePlayerPaused = false;

    /**
     * A position of 0 keeps the earlier saved value, while the paused flag is refreshed whenever a
     * player exists.
     */
    public void savePlayingPosition() {
        Long position = player == null ? null : player.getCurrentPosition();
        if (position != null) {
            if (position > 0) {
                beforePlayingPosition = position;
            }
            beforePlayerPaused = !player.isPlaying();
        }
    }

    /**
     * Does nothing unless a positive position is saved and a player exists; the saved position is
     * cleared after one use.
     */
    public void restorePlayingPosition() {
        if (beforePlayingPosition > 0 && player != null) {
            Logger.info(TAG, "beforePlayingPosition: " + beforePlayingPosition);

            player.seekTo(beforePlayingPosition);
            beforePlayingPosition = 0;

            // Update the progress view
            onUpdatePosition(player.getPlayingTime(), player.getCurrentPosition(), player.getDuration());

            // Pause if it was already paused
            if (beforePlayerPaused) {
                beforePlayerPaused = false;
                // Posted to the main looper so the pause runs after the current work, and only if
                // a player still exists then.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) pausePlayer();
                    }
                });
            }
        }
    }

    /**
     * Needs the fragment's root view to be a FrameLayout. The old view is removed and a new one is
     * added at index 0, behind the other children, keeping its layout params, full-screen mode and
     * ratio. The new view is not bound by ButterKnife and replaces the field directly.
     */
    public void recreatePlayerView() {
        FrameLayout root = (FrameLayout) getView();
        if (root == null || playerView == null) {
            return;
        }

        // Forgets the URL so it is no longer remembered as the one being prepared.
        preparingUrl = "";

        // The player is released and its surface cleared, but the object is kept so it can be
        // attached to the new view.
        if (player != null) {
            player.release();
            player.clearSurface();
        }

        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        boolean fullScreenMode = playerView.fullScreenMode;
        float widthHeightRatio = playerView.getVideoWidthHeightRatio();

        playerView.setSurfaceTextureListener(null);
        root.removeView(playerView);

        PlayerVideoTextureView newPlayerView = new PlayerVideoTextureView(getContext());
        newPlayerView.setLayoutParams(layoutParams);
        newPlayerView.setFullScreenMode(fullScreenMode);
        newPlayerView.setVideoWidthHeightRatio(widthHeightRatio);

        // The new view usually has no surface yet; its listener will fire later, otherwise the
        // surface is handed over at once.
        if (player != null && player instanceof TextureView.SurfaceTextureListener) {
            newPlayerView.setSurfaceTextureListener((TextureView.SurfaceTextureListener) player);
            if (newPlayerView.isAvailable()) {
                ((TextureView.SurfaceTextureListener) player).onSurfaceTextureAvailable(newPlayerView.getSurfaceTexture(),
                        newPlayerView.getWidth(), newPlayerView.getHeight());
            }
        }

        root.addView(newPlayerView, 0);
        playerView = newPlayerView;
    }

    /**
     * Ignores the poller's arguments and reads playing time, position and duration straight from
     * the player.
     */
    @Override
    public void onUpdatePosition(long elapsedTime, long currentTime, long totalTime) {
        if (playerControllerEventListener != null && player != null) {
            long playingTime = player.getPlayingTime();
            long currentPosition = player.getCurrentPosition();
            long duration = player.getDuration();
            playerControllerEventListener.onUpdatePosition(this, playingTime, currentPosition, duration);
        }
    }

    public void setArchiveVideoPlayerListener(ArchiveVideoPlayerListener listener) {
        archiveVideoPlayerListener = listener;
    }

    public ArchiveVideoPlayerListener getArchiveVideoPlayerListener() {
        return archiveVideoPlayerListener;
    }

    /**
     * Called on prepare and on playing; the stop counterpart runs on pause, completion, errors and
     * a restored paused state.
     */
    private void fireArchiveVideoStart() {
        if (archiveVideoPlayerListener != null) {
            archiveVideoPlayerListener.onVideoStart();
        }
    }

    private void fireArchiveVideoStop() {
        if (archiveVideoPlayerListener != null) {
            archiveVideoPlayerListener.onVideoStop();
        }
    }

    /**
     * Only stores the flag; the layout changes at the next updatePlayerViewGravity call.
     */
    public void updataPKStatus(boolean isPK) {
        isPKStatus = isPK;
    }

    /**
     * Requires FrameLayout params on the view. Order of precedence: PK status pins to TOP,
     * otherwise a landscape stream is CENTER_HORIZONTAL, otherwise CENTER.
     */
    public void updatePlayerViewGravity() {
        Logger.info(TAG, "updatePlayerViewGravity isPKStatus " + isPKStatus + " isLandscapeStream " + isLandscapeStream);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerView.getLayoutParams();

        if (isPKStatus) {
            layoutParams.gravity = Gravity.TOP;
        } else if (isLandscapeStream) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }
        playerView.setLayoutParams(layoutParams);
    }

    /**
     * True between a preparePlayer that went out and the player reporting prepared.
     */
    public boolean isPreparing() {
        // A restored player counts as preparing from the moment initPlayer or initSubPlayer marks
        // its URL until firePlayerStatusCallback sets playerPrepared.
        return prepareExecuted && !playerPrepared;
    }
}
