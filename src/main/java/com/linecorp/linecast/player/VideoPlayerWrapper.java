/*
 * Presents one VideoPlayer that picks and owns a concrete player per content URI and also acts as
 * the TextureView's surface listener. prepare or prepareWithContentType creates or reuses the
 * inner player, then hands it the stored surface, an internal listener and an internal logger
 * before preparing. The internal listener re-posts player events to the main thread and reports
 * the wrapper, not the inner player, to the outside listener. Most events are dropped once the
 * player is released. Other control and query calls forward to the inner player, doing nothing or
 * returning a default while none exists.
 */
package com.linecorp.linecast.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.UserAgentProvider;
import com.linecorp.videoplayer.ContentType;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerFactory;
import com.linecorp.videoplayer.VideoPlayerListener;
import com.linecorp.videoplayer.VideoPlayerLogger;
import com.linecorp.videoplayer.media.MediaVideoPlayer;
import com.linecorp.videoplayer.yuki.YukiVideoPlayer;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayerWrapper implements TextureView.SurfaceTextureListener, VideoPlayer {

    protected final Activity activity;

    protected final Handler mainHandler;

    /**
     * Set to true in the constructor, so the track, start-playback, continue-loading and FPS
     * callbacks are always dropped before reaching the outside listener.
     */
    protected final boolean ignoreEvents;

    /**
     * The eight preference values are stored untouched and only passed to
     * VideoPlayerFactory.setPreferences just before a non-RTMP player is created.
     */
    private final int playerPref1;

    private final int playerPref2;

    private final int playerPref3;

    private final int playerPref4;

    private final int playerPref5;

    private final int playerPref6;

    private final int playerPref7;

    private final int playerPref8;

    /**
     * Built from the creation time in milliseconds, so two wrappers made in the same millisecond
     * get the same ID.
     */
    protected final String sessionId;

    /**
     * Null until the first prepare; release does not clear it, so isReleased and the getters keep
     * asking the released player.
     */
    protected VideoPlayer delegate;

    /**
     * Kept here so that a surface set before any player exists can still be attached at prepare
     * time.
     */
    protected Surface surface;

    protected VideoPlayerListener playerListener;

    private VideoPlayerLogger logger;

    /**
     * The same listener instance is used for requesting and abandoning audio focus, because
     * AudioManager matches the abandon call to the request by listener.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };

    /**
     * Package-private and false by default; it is passed to every player constructor and, when
     * false, makes onPlaying request audio focus.
     */
    boolean hardwareAcceleration = false;

    public VideoPlayerWrapper(Activity activity, int playerPref1, int playerPref2, int
            playerPref3, int playerPref4,
            int playerPref5, int playerPref6, int playerPref7, int playerPref8) {
        this.activity = activity;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.ignoreEvents = true;
        this.playerPref1 = playerPref1;
        this.playerPref2 = playerPref2;
        this.playerPref3 = playerPref3;
        this.playerPref4 = playerPref4;
        this.playerPref5 = playerPref5;
        this.playerPref6 = playerPref6;
        this.playerPref7 = playerPref7;
        this.playerPref8 = playerPref8;
        this.sessionId = "" + System.currentTimeMillis();
    }

    private void createInternalPlayer(String mediaUri) {
        if (this.delegate != null) {
            VideoPlayer player = this.delegate;
            boolean create = false;
            if (mediaUri.startsWith("rtmp")) {
                create = player.isSupportedRtmp();
            } else if (mediaUri.startsWith("http")) {
                create = player.isSupportedHls();
            }

            if (create) {
                Logger.log("DirectVideoPlayer", "createIternalPlayer: already created");
                return;
            } else {
                // Cleared at once so the released instance is never reused, even if creating the
                // replacement throws.
                delegate.release();
                delegate = null;
            }
        }

        VideoPlayer player;
        if (mediaUri.startsWith("rtmp")) {
            player = new YukiVideoPlayer(activity, hardwareAcceleration);
        } else {
            // Preferences go through a static call, so they are applied again right before each
            // factory creation rather than once.
            VideoPlayerFactory.setPreferences(
                playerPref1, playerPref2, playerPref3, playerPref4,
                playerPref5, playerPref6, playerPref7, playerPref8
            );
            player = VideoPlayerFactory.createOptimalPlayer(activity, mediaUri, hardwareAcceleration);
        }
        // If the factory returns no player, MediaVideoPlayer is the fallback, so delegate is
        // non-null when this method returns.
        if (player == null) {
            player = new MediaVideoPlayer(activity, hardwareAcceleration);
        }
        // Only newly built players get the app's user agent here; a reused player keeps whatever
        // was last set on it.
        player.setUserAgent(UserAgentProvider.getUserAgent());
        delegate = player;
    }

    /**
     * True once a surface is stored through setSurface or onSurfaceTextureAvailable, even if the
     * inner player has not received it yet.
     */
    public final boolean hasSurface() {
        return surface != null;
    }

    @Override
    public void setUserAgent(String userAgent) {
        if (delegate == null) {
            return;
        }

        delegate.setUserAgent(userAgent);
    }

    /**
     * Each event is posted to the main looper so the outside listener runs on the main thread; the
     * playerListener and released checks run when the Runnable executes, not when the event
     * arrives.
     */
    protected final VideoPlayerListener internalListener = new VideoPlayerListener() {
        @Override
        public final void onPlayerReady(final VideoPlayer player) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && !isReleased()) {
                        playerListener.onPlayerReady(VideoPlayerWrapper.this);
                    }
                }
            });
        }

        @Override
        public final void onPreparing(final VideoPlayer player) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && !isReleased()) {
                        playerListener.onPreparing(VideoPlayerWrapper.this);
                    }
                }
            });
        }

        @Override
        public final void onPrepared(final VideoPlayer player) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && !isReleased()) {
                        playerListener.onPrepared(VideoPlayerWrapper.this);
                    }
                }
            });
        }

        @Override
        public final void onBuffering(final VideoPlayer player) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && !isReleased()) {
                        playerListener.onBuffering(VideoPlayerWrapper.this);
                    }
                }
            });
        }

        @Override
        public final void onPlaying(final VideoPlayer player, final boolean autoPlay) {
            // Audio focus is requested on the calling thread, before posting, and only when
            // hardware acceleration is off; the result is only logged, and playback is reported
            // either way.
            if (!hardwareAcceleration) {
                AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
                int result = audioManager.requestAudioFocus(
                    audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
                );

                Logger.log("DirectVideoPlayer", "requestAudioFocus:" + (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED));
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && !isReleased()) {
                        playerListener.onPlaying(VideoPlayerWrapper.this, autoPlay);
                    }
                }
            });
        }

        @Override
        public final void onPaused(final VideoPlayer player) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && !isReleased()) {
                        playerListener.onPaused(VideoPlayerWrapper.this);
                    }
                }
            });
        }

        @Override
        public final void onCompletion(final VideoPlayer player) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && !isReleased()) {
                        playerListener.onCompletion(VideoPlayerWrapper.this);
                    }
                }
            });
        }

        // onError and onIOError skip the released check, so a failure is still delivered after
        // release.
        @Override
        public final void onError(final VideoPlayer player, final Throwable e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null) {
                        playerListener.onError(VideoPlayerWrapper.this, e);
                    }
                }
            });
        }

        @Override
        public final void onIOError(final VideoPlayer player, final int category,
                                    final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null) {
                        playerListener.onIOError(VideoPlayerWrapper.this, category, message);
                    }
                }
            });
        }

        @Override
        public final void onVideoSizeChanged(final int width, final int height,
                                             final float pixelAspectRatio) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && !isReleased()) {
                        playerListener.onVideoSizeChanged(width, height, pixelAspectRatio);
                    }
                }
            });
        }

        @Override
        public final void onTracksSelected(final long videoTrackId, final long audioTrackId,
                                           final long extraTrackId,
                                           final long extraTrackId2, final long extraTrackId3) {
            // ignoreEvents is checked before posting, so dropped events cost no main-thread work.
            if (ignoreEvents) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && !isReleased()) {
                        playerListener.onTracksSelected(
                                videoTrackId, audioTrackId, extraTrackId, extraTrackId2, extraTrackId3
                        );
                    }
                }
            });
        }

        @Override
        public final void onShouldStartPlayback(final long wasBufferingForMs,
                                                final boolean localDrmLoaded, final boolean flagB) {
            if (ignoreEvents) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && !isReleased()) {
                        playerListener.onShouldStartPlayback(
                                wasBufferingForMs, localDrmLoaded, flagB
                        );
                    }
                }
            });
        }

        @Override
        public final void onShouldContinueLoading(final long wasPlayingForMs,
                                                  final String path,
                                                  final boolean stalled, final boolean flagB) {
            if (ignoreEvents) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && !isReleased()) {
                        playerListener.onShouldContinueLoading(
                                wasPlayingForMs, path, stalled, flagB
                        );
                    }
                }
            });
        }

        @Override
        public final void onFpsChanged(final int newFramesCount, final int dt) {
            if (ignoreEvents) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && !isReleased()) {
                        playerListener.onFpsChanged(newFramesCount, dt);
                    }
                }
            });
        }

        @Override
        public final void onVolumeChanged(final VideoPlayer player, final int volumePercent) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerListener != null && !isReleased()) {
                        playerListener.onVolumeChanged(VideoPlayerWrapper.this, volumePercent);
                    }
                }
            });
        }
    };

    /**
     * Reads the logger field at each call, so a logger set with setVideoPlayerLogger after prepare
     * still receives the inner player's output.
     */
    protected final VideoPlayerLogger internalLogger = new VideoPlayerLogger() {
        @Override
        public void log(String tag, String message) {
            if (logger != null) {
                logger.log(tag, message);
            }
        }
    };

    @Override
    public void setVideoPlayerListener(VideoPlayerListener listener) {
        playerListener = listener;
    }

    @Override
    public void setVideoPlayerLogger(VideoPlayerLogger logger) {
        this.logger = logger;
    }

    /**
     * Stores the surface for later prepare calls and passes it on at once if a player already
     * exists.
     */
    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;

        if (delegate != null) {
            delegate.setSurface(surface);
        }
    }

    @Override
    public void clearSurface() {
        surface = null;

        if (delegate != null) {
            delegate.clearSurface();
        }
    }

    /**
     * Runs createInternalPlayer first because the delegate may be new. Surface, listener and
     * logger are set on it before prepare, so events raised during preparation reach the internal
     * listener. A null contentUri throws here at toString.
     */
    @Override
    public void prepare(Uri contentUri) {
        createInternalPlayer(contentUri.toString());
        delegate.setSurface(surface);
        delegate.setVideoPlayerListener(internalListener);
        delegate.setVideoPlayerLogger(internalLogger);
        delegate.prepare(contentUri);
    }

    /**
     * Same as prepare, but the content type is passed to the inner player's own
     * prepareWithContentType.
     */
    @Override
    public void prepareWithContentType(Uri contentUri, ContentType contentType) {
        createInternalPlayer(contentUri.toString());
        delegate.setSurface(surface);
        delegate.setVideoPlayerListener(internalListener);
        delegate.setVideoPlayerLogger(internalLogger);
        delegate.prepareWithContentType(contentUri, contentType);
    }

    /**
     * From here on, control calls do nothing until a prepare has created the inner player.
     */
    @Override
    public void start() {
        if (delegate == null) {
            return;
        }
        delegate.start();
    }

    @Override
    public void seekTo(long position) {
        if (delegate == null) {
            return;
        }
        delegate.seekTo(position);
    }

    @Override
    public void pause() {
        if (delegate == null) {
            return;
        }
        delegate.pause();
    }

    /**
     * Audio focus is abandoned only when an inner player exists, and the inner player reference
     * stays set after release.
     */
    @Override
    public void release() {
        if (delegate == null) {
            return;
        }
        delegate.release();
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
    }

    /**
     * Without an inner player the wrapper counts as released, so isReleased is true before the
     * first prepare.
     */
    @Override
    public boolean isReleased() {
        if (delegate == null) {
            return true;
        }
        return delegate.isReleased();
    }

    @Override
    public boolean isPlaying() {
        if (delegate == null) {
            return false;
        }
        return delegate.isPlaying();
    }

    /**
     * The time and ID getters return 0 while no inner player exists; content type falls back to
     * UNKNOWN and the URI to null.
     */
    @Override
    public long getDuration() {
        if (delegate == null) {
            return 0;
        }
        return delegate.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        if (delegate == null) {
            return 0;
        }
        return delegate.getCurrentPosition();
    }

    @Override
    public long getPlayingTime() {
        if (delegate == null) {
            return 0;
        }
        return delegate.getPlayingTime();
    }

    @Override
    public int getPid() {
        if (delegate == null) {
            return 0;
        }
        return delegate.getPid();
    }

    @Override
    public ContentType getCurrentContentType() {
        if (delegate == null) {
            return ContentType.UNKNOWN;
        }
        return delegate.getCurrentContentType();
    }

    @Override
    public Uri getCurrentContentUri() {
        if (delegate == null) {
            return null;
        }
        return delegate.getCurrentContentUri();
    }

    /**
     * Arguments set before the first prepare are not stored and never reach a player, unlike the
     * surface.
     */
    @Override
    public void setArguments(Bundle arguments) {
        if (delegate == null) {
            return;
        }
        delegate.setArguments(arguments);
    }

    @Override
    public Bundle getArguments() {
        if (delegate == null) {
            return null;
        }
        return delegate.getArguments();
    }

    @Override
    public boolean isSupportedRtmp() {
        if (delegate == null) {
            return false;
        }
        return delegate.isSupportedRtmp();
    }

    @Override
    public boolean isSupportedHls() {
        if (delegate == null) {
            return false;
        }
        return delegate.isSupportedHls();
    }

    @Override
    public void setRepeatMode(int mode) {
        if (delegate == null) {
            return;
        }
        delegate.setRepeatMode(mode);
    }

    /**
     * Appends "(D)" to the inner player's name so the wrapped player can be told apart by name;
     * without a player the name is empty.
     */
    @Override
    public String getPlayerName() {
        if (delegate == null) {
            return "";
        }
        return delegate.getPlayerName() + "(D)";
    }

    @Override
    public String getYukiPlayerChannelId() {
        if (delegate == null) {
            return "";
        }
        return delegate.getYukiPlayerChannelId();
    }

    /**
     * Returns a fresh empty map while no inner player exists, so callers never get null here.
     */
    @Override
    public Map<String, String> getDebugInfo() {
        if (delegate == null) {
            return new HashMap<>();
        }
        return delegate.getDebugInfo();
    }

    @Override
    public void setStreamId(String streamId) {
        if (delegate != null) {
            delegate.setStreamId(streamId);
        }
    }

    /**
     * Wraps the new SurfaceTexture in a Surface and only stores it, so an existing inner player
     * gets it at the next prepare. onPlayerReady is called directly on this thread, not through
     * the main-thread posting.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = new Surface(surface);
        if (playerListener != null) {
            playerListener.onPlayerReady(this);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * The old surface is captured before clearSurface nulls the field, so it can still be
     * released; returning true lets the TextureView release the SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Surface oldSurface = this.surface;
        clearSurface();
        if (oldSurface != null) {
            oldSurface.release();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
