/*
 * Wraps one lazily built inner VideoPlayer and presents it to the app as a single player. Each
 * prepare picks or reuses the inner player from the URI string's prefix, hands it the stored
 * surface, the relay listener and the logger, and then prepares it. The relay reposts the inner
 * player's callbacks to the main thread with this wrapper as the player argument, so listeners
 * never see the inner instance. The class is also a TextureView listener: surface creation stores
 * a Surface and reports the player ready, and surface destruction clears it. Until the first
 * prepare, control methods do nothing and getters return empty defaults.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.network.UserAgentProvider;
import com.linecorp.videoplayer.ContentType;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerFactory;
import com.linecorp.videoplayer.VideoPlayerListener;
import com.linecorp.videoplayer.VideoPlayerLogger;
import com.linecorp.videoplayer.media.MediaVideoPlayer;
import com.linecorp.videoplayer.yuki.YukiVideoPlayer;

public class DirectVideoPlayer implements TextureView.SurfaceTextureListener, VideoPlayer {
    protected final Activity activity;
    protected final Handler mainHandler;
    /**
     * Only the constructor sets this, to true, so the four diagnostic callbacks that check it
     * (tracks, start, loading, fps) are never relayed.
     */
    protected final boolean suppressCallbacks;
    @Nullable
    protected final String instanceId;
    @Nullable
    protected VideoPlayerListener userListener;
    private VideoPlayerLogger userLogger;
    protected VideoPlayer internalPlayer;
    /**
     * Kept here so that a surface set before prepare, or before the inner player is replaced, is
     * applied to each new inner player in prepare.
     */
    @Nullable
    protected Surface surface;
    @Nullable
    private Surface textureSurface;
    @Nullable
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Passed to every inner player built after it is set; when true, onPlaying skips the audio
     * focus request. LocalDirectPlayer sets it in its constructor.
     */
    boolean autoPlay = false;
    /**
     * These are the eight buffer values in constructor order: RTMP minimum, maximum, for playback
     * and after rebuffer, then the same four for HLS. They reach VideoPlayerFactory only when a
     * non-RTMP player is built.
     */
    final private int preferenceOne;
    final private int preferenceTwo;
    final private int preferenceThree;
    final private int preferenceFour;
    final private int preferenceFive;
    final private int preferenceSix;
    final private int preferenceSeven;
    final private int preferenceEight;

    /**
     * Relays inner-player events to userListener on the main thread. userListener is read when the
     * posted task runs, not when the event arrives, so a listener cleared in between gets nothing.
     */
    protected final VideoPlayerListener playerListener = new VideoPlayerListener() {
        @Override
        public final void onPlayerReady(@NonNull final VideoPlayer player) {
            // Every relay posts to mainHandler, so events keep their arrival order but run after
            // the inner player's callback has returned.
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onPlayerReady(DirectVideoPlayer.this);
                    }
                }
            });
        }

        @Override
        public final void onPreparing(@NonNull final VideoPlayer player) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onPreparing(DirectVideoPlayer.this);
                    }
                }
            });
        }

        @Override
        public final void onPrepared(@NonNull final VideoPlayer player) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onPrepared(DirectVideoPlayer.this);
                    }
                }
            });
        }

        @Override
        public final void onBuffering(@NonNull final VideoPlayer player) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onBuffering(DirectVideoPlayer.this);
                    }
                }
            });
        }

        @Override
        public final void onPlaying(@NonNull final VideoPlayer player, final boolean playWhenReady) {
            // Runs on the thread that delivered the event, before the relay post. Each call
            // reuses one NoopAudioFocusListener, and only whether the request was granted is
            // logged.
            if (!autoPlay) {
                if (audioFocusListener == null) {
                    audioFocusListener = new NoopAudioFocusListener(DirectVideoPlayer.this);
                }
                AppLogger.log("DirectVideoPlayer", "requestAudioFocus:" + String.valueOf(((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED));
            }
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onPlaying(DirectVideoPlayer.this, playWhenReady);
                    }
                }
            });
        }

        @Override
        public final void onPaused(@NonNull final VideoPlayer player) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onPaused(DirectVideoPlayer.this);
                    }
                }
            });
        }

        @Override
        public final void onVolumeChanged(@NonNull final VideoPlayer player, final int volume) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onVolumeChanged(DirectVideoPlayer.this, volume);
                    }
                }
            });
        }

        @Override
        public final void onCompletion(@NonNull final VideoPlayer player) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onCompletion(DirectVideoPlayer.this);
                    }
                }
            });
        }

        @Override
        public final void onError(@NonNull final VideoPlayer player, @NonNull final Throwable e) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onError(DirectVideoPlayer.this, e);
                    }
                }
            });
        }

        @Override
        public final void onIOError(@NonNull final VideoPlayer player, final int errorType, @NonNull final String exception) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onIOError(DirectVideoPlayer.this, errorType, exception);
                    }
                }
            });
        }

        // Size changes carry no player argument, so the values pass through unchanged.
        @Override
        public final void onVideoSizeChanged(final int width, final int height, final float unappliedRotationDegree) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onVideoSizeChanged(width, height, unappliedRotationDegree);
                    }
                }
            });
        }

        @Override
        public final void onTracksSelected(final long videoLargestWidth, final long videoLargestHeight, final long videoLargestBitrate, final long audioHighestBitrate, final long audioHighestChannelCount) {
            // Returns before posting, so nothing from these events is queued.
            if (suppressCallbacks) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onTracksSelected(videoLargestWidth, videoLargestHeight, videoLargestBitrate, audioHighestBitrate, audioHighestChannelCount);
                    }
                }
            });
        }

        @Override
        public final void onShouldStartPlayback(final long position, final boolean isPinpointing, final boolean isIdle) {
            if (suppressCallbacks) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onShouldStartPlayback(position, isPinpointing, isIdle);
                    }
                }
            });
        }

        @Override
        public final void onShouldContinueLoading(final long elapsedTimeMs, final String threadName, final boolean loadingContinue, final boolean loadingSuspended) {
            if (suppressCallbacks) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onShouldContinueLoading(elapsedTimeMs, threadName, loadingContinue, loadingSuspended);
                    }
                }
            });
        }

        @Override
        public final void onFpsChanged(final int numerator, final int denominator) {
            if (suppressCallbacks) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (userListener != null) {
                        userListener.onFpsChanged(numerator, denominator);
                    }
                }
            });
        }
    };

    /**
     * Unlike the listener relay, this runs on the calling thread.
     */
    protected final VideoPlayerLogger playerLogger = new VideoPlayerLogger() {
        @Override
        public final void log(final String type, final String message) {
            if (userLogger != null) {
                userLogger.log(type, message);
            }
        }
    };

    public DirectVideoPlayer(@NonNull final Activity activity,
                             final int minBuffer, final int maxBuffer, final int bufferForPlayback, final int bufferAfterRebuffer,
                             final int minBufferForHls, final int maxBufferForHls, final int bufferForPlaybackForHls, final int bufferAfterRebuffersForHls) {
        this.activity = activity;
        // Bound to the main looper so relayed callbacks reach listeners on the UI thread, whatever
        // thread the inner player reports from.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.suppressCallbacks = true;

        preferenceOne = minBuffer;
        preferenceTwo = maxBuffer;
        preferenceThree = bufferForPlayback;
        preferenceFour = bufferAfterRebuffer;
        preferenceFive = minBufferForHls;
        preferenceSix = maxBufferForHls;
        preferenceSeven = bufferForPlaybackForHls;
        preferenceEight = bufferAfterRebuffersForHls;

        this.instanceId = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Keeps the current inner player when it handles the new URI's scheme; otherwise releases it
     * and builds a fresh one.
     */
    private void createInternalPlayer(@NonNull final String protocol) {
        if (internalPlayer != null) {
            final VideoPlayer player = internalPlayer;

            // The current player can be reused when it supports the requested protocol.
            boolean reusable = false;
            if (protocol.startsWith("rtmp") && player.isSupportedRtmp()) {
                reusable = true;
            } else if (protocol.startsWith("http") && player.isSupportedHls()) {
                reusable = true;
            }

            if (reusable && !player.isReleased()) {
                AppLogger.log("DirectVideoPlayer", "createIternalPlayer: already created");
                return;
            } else {
                // Released before replacement, so this wrapper never holds two inner players at
                // once.
                if (!player.isReleased()) {
                    internalPlayer.release();
                }
                internalPlayer = null;
            }
        }

        VideoPlayer p;
        if (protocol.startsWith("rtmp")) {
            // RTMP always uses YukiVideoPlayer, bypassing the factory and the buffer preferences.
            p = new YukiVideoPlayer(activity, autoPlay);
        } else {
            // Set right before each factory call, so this instance's buffer values go with the
            // player it asks for.
            VideoPlayerFactory.setPreferences(preferenceOne, preferenceTwo, preferenceThree, preferenceFour, preferenceFive, preferenceSix, preferenceSeven, preferenceEight);
            p = VideoPlayerFactory.createOptimalPlayer(activity, protocol, autoPlay);
        }
        // The factory may return null; MediaVideoPlayer is then used so that prepare always has an
        // inner player.
        if (p == null) {
            p = new MediaVideoPlayer(activity, autoPlay);
        }

        // A user agent set through setUserAgent reaches only the inner player that existed at that
        // time; each new one starts from the provider's value.
        p.setUserAgent(UserAgentProvider.getUserAgent());

        internalPlayer = p;
    }

    public final boolean hasSurface() {
        return surface != null;
    }

    @Override
    public void setUserAgent(final String userAgent) {
        if (internalPlayer == null) {
            return;
        }
        internalPlayer.setUserAgent(userAgent);
    }

    @Override
    public void setVideoPlayerListener(@Nullable final VideoPlayerListener listener) {
        this.userListener = listener;
    }

    @Override
    public void setVideoPlayerLogger(final VideoPlayerLogger logger) {
        userLogger = logger;
    }

    @Override
    public void setSurface(@Nullable final Surface surface) {
        // Stored even when no inner player exists yet, so prepare can apply it; when one exists,
        // it is forwarded at once.
        this.surface = surface;

        if (internalPlayer != null) {
            internalPlayer.setSurface(surface);
        }
    }

    @Override
    public void clearSurface() {
        this.surface = null;

        if (internalPlayer != null) {
            internalPlayer.clearSurface();
        }
    }

    @Override
    public void prepare(@NonNull final Uri contentUri) {
        // Order matters here: the listener and logger are attached before prepare so its first
        // events reach the relay. The surface may still be null and can be supplied later through
        // setSurface.
        createInternalPlayer(contentUri.toString());
        internalPlayer.setSurface(surface);
        internalPlayer.setVideoPlayerListener(playerListener);
        internalPlayer.setVideoPlayerLogger(playerLogger);
        internalPlayer.prepare(contentUri);
    }

    @Override
    public void prepareWithContentType(@NonNull final Uri contentUri, @NonNull final ContentType type) {
        // Same sequence as prepare, passing the content type on to the inner player.
        createInternalPlayer(contentUri.toString());
        internalPlayer.setSurface(surface);
        internalPlayer.setVideoPlayerListener(playerListener);
        internalPlayer.setVideoPlayerLogger(playerLogger);
        internalPlayer.prepareWithContentType(contentUri, type);
    }

    @Override
    public void start() {
        // Before the first prepare, these calls do nothing, and the getters below return 0, false,
        // UNKNOWN, null or an empty name.
        if (internalPlayer == null) {
            return;
        }

        internalPlayer.start();
    }

    @Override
    public void seekTo(final long range) {
        if (internalPlayer == null) {
            return;
        }

        internalPlayer.seekTo(range);
    }

    @Override
    public void pause() {
        if (internalPlayer == null) {
            return;
        }

        internalPlayer.pause();
    }

    @Override
    public void release() {
        if (internalPlayer == null) {
            return;
        }

        // The reference is kept after release; only createInternalPlayer clears it, when it
        // replaces the player.
        internalPlayer.release();
        if (audioFocusListener != null) {
            ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        }
    }

    @Override
    public boolean isPlaying() {
        if (internalPlayer == null) {
            return false;
        }

        return internalPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        if (internalPlayer == null) {
            return 0;
        }

        return internalPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        if (internalPlayer == null) {
            return 0;
        }

        return internalPlayer.getCurrentPosition();
    }

    @Override
    public long getPlayingTime() {
        if (internalPlayer == null) {
            return 0;
        }

        return internalPlayer.getPlayingTime();
    }

    @Override
    public int getPid() {
        if (internalPlayer == null) {
            return 0;
        }

        return internalPlayer.getPid();
    }

    @NonNull
    @Override
    public ContentType getCurrentContentType() {
        if (internalPlayer == null) {
            return ContentType.UNKNOWN;
        }

        return internalPlayer.getCurrentContentType();
    }

    @Nullable
    @Override
    public Uri getCurrentContentUri() {
        if (internalPlayer == null) {
            return null;
        }

        return internalPlayer.getCurrentContentUri();
    }

    @Override
    public void setArguments(final Bundle args) {
        if (internalPlayer == null) {
            return;
        }

        internalPlayer.setArguments(args);
    }

    @Override
    public Bundle getArguments() {
        if (internalPlayer == null) {
            return null;
        }

        // Returns null before prepare; otherwise returns whatever the inner player holds, since
        // arguments set before prepare are dropped.
        return internalPlayer.getArguments();
    }

    @Override
    public boolean isSupportedRtmp() {
        if (internalPlayer == null) {
            return false;
        }

        return internalPlayer.isSupportedRtmp();
    }

    @Override
    public boolean isSupportedHls() {
        if (internalPlayer == null) {
            return false;
        }

        return internalPlayer.isSupportedHls();
    }

    @Override
    public void setRepeatMode(final int repeatMode) {
        if (internalPlayer == null) {
            return;
        }

        internalPlayer.setRepeatMode(repeatMode);
    }

    @Override
    public boolean isReleased() {
        if (internalPlayer == null) {
            return false;
        }

        return internalPlayer.isReleased();
    }

    @Override
    public void setStreamId(final String streamId) {
        if (internalPlayer == null) {
            return;
        }

        internalPlayer.setStreamId(streamId);
    }

    @Override
    public String getYukiPlayerChannelId() {
        if (internalPlayer == null) {
            return null;
        }

        return internalPlayer.getYukiPlayerChannelId();
    }

    @Override
    public java.util.Map<String, String> getDebugInfo() {
        if (internalPlayer == null) {
            return null;
        }

        return internalPlayer.getDebugInfo();
    }

    @Override
    public String getPlayerName() {
        if (internalPlayer == null) {
            return "";
        }

        // The "(D)" suffix marks names reported through this wrapper; before any prepare, the name
        // is empty.
        return internalPlayer.getPlayerName() + "(D)";
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        // The new Surface is stored but not handed to an existing inner player; it is applied at
        // the next prepare.
        textureSurface = new Surface(surface);
        this.surface = textureSurface;

        // Called directly, not through mainHandler; TextureView delivers this callback on the UI
        // thread.
        if (userListener != null) {
            userListener.onPlayerReady(this);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture, after the inner player
        // has been told to clear its surface.
        clearSurface();
        if (textureSurface != null) {
            textureSurface.release();
            textureSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
    }
}
