/*
 * Wraps an ExoPlayer instance behind the app's VideoPlayer interface, building a fresh player,
 * track selector, load control and media source on each prepare call and tearing them down in
 * release. Player, video and media-source callbacks arrive on the main thread and are turned into
 * VideoPlayerListener events, optional logger messages and calls on an ExoPlayerRemoteLogger. That
 * remote logger calls back through the LogDataGenerator methods to pull header, event and status
 * records built from the current URI, stream id, arguments and position. Most public methods
 * re-post themselves to the main looper, so prepareWithContentType must run before start, seekTo
 * or pause do anything, and release clears the player so a later prepare starts clean.
 */
package com.linecorp.videoplayer.exo;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.linecorp.videoplayer.ContentType;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerListener;
import com.linecorp.videoplayer.VideoPlayerLogger;
import com.linecorp.videoplayer.exo.remote.logger.LogDataGenerator;
import com.linecorp.videoplayer.exo.remote.logger.ExoPlayerRemoteLogger;
import com.linecorp.videoplayer.exo.remote.logger.data.LogEventDataModel;
import com.linecorp.videoplayer.exo.remote.logger.data.LogEventType;
import com.linecorp.videoplayer.exo.remote.logger.data.LogHeaderDataModel;
import com.linecorp.videoplayer.exo.remote.logger.data.LogStatusDataModel;
import com.linecorp.videoplayer.exo.remote.logger.data.LogStopEventDataModel;
import com.linecorp.videoplayer.exo.remote.logger.data.ProtocolType;
import com.linecorp.videoplayer.util.TimeCounter;
import com.linecorp.yuki.content.android.util.DeviceInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;


/**
 * Acts as its own listener for the player, its video output and its media source, so every
 * callback lands in this one object and shares the fields below.
 */
public class ExoVideoPlayer implements VideoListener, MediaSourceEventListener, Player.EventListener, VideoPlayer, LogDataGenerator {
    private static final String TAG = "ExoVideoPlayer";

    private static final int TARGET_DURATION_MS = 2000;
    private static final float QUALITY_DECREASE_SCALE = 2.5f;

    /**
     * Built once in the constructor and reused across every prepare/release cycle; init, play,
     * pause, buffering and stop are driven from the player state callbacks.
     */
    private final ExoPlayerRemoteLogger playerRemoteLogger;

    private final Context context;
    /**
     * Bound to the main looper; used both to re-post calls made from other threads and as the
     * delivery thread for media source events.
     */
    private final Handler handler;
    /**
     * Set on each prepare from the URI: any URI containing "/p/live/" counts as live, which
     * switches logged positions from the player position to the play-time counter.
     */
    private boolean isLive = false;

    private SimpleExoPlayer player;
    private ContentType currentContentType;
    private Uri currentContentUri;
    /**
     * Kept even while no player exists so that a player built by a later prepare gets the same
     * surface attached.
     */
    private Surface currentSurface;
    /**
     * Held so that a listener set after prepare can still be handed to the CustomLoadControl in
     * use; cleared in release.
     */
    private LoadControl loadControl;

    private VideoPlayerListener listener;
    private Bundle arguments;

    private String userAgent;
    private String streamId;
    private VideoPlayerLogger logger;

    /**
     * Backs getPlayingTime, which stands in for the player position in log data when the stream is
     * live.
     */
    private TimeCounter timeCounter;

    /**
     * When true, prepare sets the player volume to 0 instead of 1; it is also passed to the remote
     * logger.
     */
    private final boolean audioLess;
    /**
     * The four rtmp values configure the CustomLoadControl built for RTMP content; the four hls
     * values do the same for HLS content.
     */
    private int rtmpMinBuffer;
    private int rtmpMaxBuffer;
    private int rtmpPlayBack;
    private int rtmpPlayBackRebuffer;

    private int hlsMinBuffer;
    private int hlsMaxBuffer;
    private int hlsPlayBack;
    private int hlsPlayBackRebuffer;

    /**
     * Stores the buffer settings without checking them; they are only read when
     * prepareWithContentType builds a load control. The remote logger receives this object as its
     * LogDataGenerator, so it can ask for headers and events at any later time.
     */
    public ExoVideoPlayer(Context context, boolean audioLess, final int rtmpMinBuffer, final int rtmpMaxBuffer, final int rtmpPlayBack, final int rtmpPlayBackRebuffer, final int hlsMinBuffer, final int hlsMaxBuffer, final int hlsPlayBack, final int hlsPlayBackRebuffer) {

        this.context = context;
        // Default agent used until setUserAgent replaces it; data sources copy the value when
        // prepare builds them, so a change only affects the next prepare.
        userAgent = Util.getUserAgent(this.context, "ExoPlayer");

        timeCounter = new TimeCounter();

        handler = new Handler(Looper.getMainLooper());

        this.audioLess = audioLess;
        this.rtmpMinBuffer = rtmpMinBuffer;
        this.rtmpMaxBuffer = rtmpMaxBuffer;
        this.rtmpPlayBack = rtmpPlayBack;
        this.rtmpPlayBackRebuffer = rtmpPlayBackRebuffer;
        this.hlsMinBuffer = hlsMinBuffer;
        this.hlsMaxBuffer = hlsMaxBuffer;
        this.hlsPlayBack = hlsPlayBack;
        this.hlsPlayBackRebuffer = hlsPlayBackRebuffer;

        playerRemoteLogger = new ExoPlayerRemoteLogger(context, this, audioLess);

        log("ctor: audioLess:" + audioLess +
                "\nrtmpMinBuffer:" + rtmpMinBuffer +
                "\nrtmpMaxBuffer:" + rtmpMaxBuffer +
                "\nrtmpPlayBack:" + rtmpPlayBack +
                "\nrtmpPlayBackRebuffer:" + rtmpPlayBackRebuffer +
                "\nhlsMinBuffer:" + hlsMinBuffer +
                "\nhlsMaxBuffer:" + hlsMaxBuffer +
                "\nhlsPlayBack:" + hlsPlayBack +
                "\nhlsPlayBackRebuffer:" + hlsPlayBackRebuffer);
    }

    @Override
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;
        // The load control exists only between prepare and release; outside that window the
        // listener is just stored and is handed over by the next prepare.
        if (loadControl != null && loadControl instanceof CustomLoadControl) {
            ((CustomLoadControl) loadControl).setListener(listener);
        }
    }

    @Override
    public void setVideoPlayerLogger(VideoPlayerLogger logger) {
        this.logger = logger;
    }

    @Override
    public void setSurface(final Surface surface) {
        // Calls from other threads are re-posted to the main looper and return at once, so the
        // surface is applied later rather than before this method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setSurface(surface);
                }
            });
            return;
        }

        // Remembered first so a surface set before prepare is still applied when the player is
        // created.
        currentSurface = surface;

        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void clearSurface() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    clearSurface();
                }
            });
            return;
        }

        // Cleared so a later prepare does not reattach a surface that the caller has given up.
        currentSurface = null;

        if (player != null) {
            player.setVideoSurface((Surface)null);
        }
    }

    @Override
    public void prepare(Uri uri) {
        ContentType contentType = Util.inferContentType(uri) == C.TYPE_OTHER && "rtmp".equals(uri.getScheme()) ? ContentType.RTMP : ContentType.HLS;
        prepareWithContentType(uri, contentType);
    }

    @Override
    public void prepareWithContentType(final Uri uri, final ContentType contentType) {
        // Re-posted calls run later on the main thread, so the steps below always run there and
        // never overlap with one another.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    prepareWithContentType(uri, contentType);
                }
            });
            return;
        }

        log("prepareWithContentType:" + uri);

        // A null URI is ignored after logging, leaving any current player running.
        if (uri == null) {
            return;
        }

        // Already on the main thread, so release runs inline and the old player and remote logging
        // are stopped before the new player is built.
        if (player != null) {
            release();
        }

        if (listener != null) {
            listener.onPreparing(this);
        }

        currentContentUri = uri;
        currentContentType = contentType;
        // For example ".../p/live/123/playlist.m3u8" is marked live, and any URI without that
        // segment is treated as on-demand.
        isLive = currentContentUri.toString().contains("/p/live/");

        // A new meter per prepare; it is given to the track selection factory and to the HTTP data
        // sources as their transfer listener, so the samples it reports come from this player's
        // own downloads.
        final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        // The second sample argument is the number of bytes moved since the last sample; adding
        // each one to the remote logger builds up the total bytes transferred.
        bandwidthMeter.addEventListener(new Handler(Looper.getMainLooper()), new BandwidthMeter.EventListener() {
            @Override
            public void onBandwidthSample(int i, long l, long l1) {
                if (playerRemoteLogger != null) {
                    playerRemoteLogger.appendTransferByteSize(l);
                }
            }
        });

        final LiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                new LiveTrackSelection.Factory(
                        bandwidthMeter,
                        2000,
                        5000,
                        5000,
                        0.75f,
                        0.75f,
                        2000L,
                        Clock.DEFAULT);
        final DefaultTrackSelector trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);

        // RTMP and HLS each get a CustomLoadControl with their own four buffer values; only the
        // HLS one also reports buffer events to the remote logger. Any other content type falls
        // back to ExoPlayer's default load control, which gets no listener.
        final LoadControl loadControl;
        if (contentType == ContentType.RTMP) {
            CustomLoadControl customLoadControl = new CustomLoadControl(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE), rtmpMinBuffer, rtmpMaxBuffer, rtmpPlayBack, rtmpPlayBackRebuffer, -1, true);
            customLoadControl.setListener(listener);
            loadControl = customLoadControl;
        } else if (contentType == ContentType.HLS) {
            CustomLoadControl customLoadControl = new CustomLoadControl(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE), hlsMinBuffer, hlsMaxBuffer, hlsPlayBack, hlsPlayBackRebuffer, -1, true);
            customLoadControl.setListener(listener);
            customLoadControl.setPlayerBufferListener(playerRemoteLogger);
            loadControl = customLoadControl;
        } else {
            loadControl = new DefaultLoadControl();
        }
        // Stored only after the local variable is fully set up, so setVideoPlayerListener never
        // sees a half-configured control.
        this.loadControl = loadControl;

        ExoVideoPlayer.this.player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context))
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        // Applies a surface set before this prepare; if none was set, the player starts without
        // video output.
        ExoVideoPlayer.this.player.setVideoSurface(currentSurface);

        ExoVideoPlayer.this.player.addListener(this);
        // register for video size and first frame callbacks
        ExoVideoPlayer.this.player.addVideoListener(this);

        // Called after the player exists and before playback starts, so the logger is ready for
        // the first state callback.
        playerRemoteLogger.init();

        // HLS content uses an HLS media source; every other type, RTMP included, is read through a
        // progressive media source built from the same kind of data source factory.
        if (contentType == ContentType.HLS) {
            final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, bandwidthMeter,
                    new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(bandwidthMeter));
            final HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            mediaSource.addEventListener(handler, this);

            player.setVolume(audioLess ? 0 : 1f);
            player.prepare(mediaSource);
            // Playback starts automatically once the source is ready, so callers need not call
            // start after prepare.
            player.setPlayWhenReady(true);
        } else {
            final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, bandwidthMeter,
                    new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(bandwidthMeter));
            final ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            // build the source from the factory's settings
            final MediaSource mediaSource = factory.createMediaSource(uri);
            mediaSource.addEventListener(handler, this);
            player.setVolume(audioLess ? 0 : 1f);
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }

        startFpsTimer();
    }

    @Override
    public void start() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doStart();
                }
            });
            return;
        }

        doStart();
    }

    /**
     * Shared body of start for both the direct and the re-posted path.
     */
    private void doStart() {
        if (player == null) {
            return;
        }

        // An idle player has no prepared source, for example after an error or before prepare, so
        // playWhenReady is left untouched.
        if (player.getPlaybackState() == 1/*STATE_IDLE*/) {
            return;
        }

        player.setPlayWhenReady(true);

        if (!player.getPlayWhenReady()) {
            player.setPlayWhenReady(true);
        }


        // Only the current state decides which listener event is sent now; later changes arrive
        // through onPlayerStateChanged.
        switch (player.getPlaybackState()) {
            case 3/*STATE_READY*/:
                if (listener != null) {
                    listener.onPlaying(this, false);
                }
                // Starting the counter here and resetting it on every ready state means
                // getPlayingTime follows the time spent playing for live logging.
                timeCounter.start();
                break;
            default:
                break;

            case 2/*STATE_BUFFERING*/:
                if (listener != null) {
                    listener.onBuffering(this);
                }
                break;
        }
    }

    @Override
    public void seekTo(final long msec) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    seekTo(msec);
                }
            });
            return;
        }

        if (player != null) {
            player.seekTo(msec);
        }
    }

    @Override
    public void pause() {
        // Unlike the other controls this runs on the calling thread. The listener, counter and
        // remote logger are notified at once, so a later ready state with playWhenReady false
        // sends onPaused a second time.
        if (player != null) {
            player.setPlayWhenReady(false);

            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }

            if (listener != null) {
                listener.onPaused(this);
            }
            timeCounter.stop();

            playerRemoteLogger.pause();
        }
    }

    /**
     * Safe to call more than once: with no player only the load control and timer steps run.
     */
    @Override
    public void release() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    release();
                }
            });
            return;
        }


        if (player != null) {

            // Stopped before the player is torn down so the final stop record can still read the
            // player position through generateEvent.
            playerRemoteLogger.stop();

            // detach this listener from the player
            // This player is detached from its listeners before teardown, so state changes
            // raised during release are not delivered back here.
            player.removeListener(this);

            // release the player together with its surface, source and listeners
            player.release();
            player = null;
        }

        // Dropping the load control stops a later setVideoPlayerListener from reaching a control
        // that belonged to the released player.
        loadControl = null;

        stopFpsTimer();
    }

    @Override
    public boolean isReleased() {
        // True both before the first prepare and after release.
        return player == null;
    }

    @Override
    public long getDuration() {
        if (player != null) {
            // while an ad plays, its own duration is reported
            return player.getDuration();
        }
        return 0L;
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 when no player exists, which generateEvent and generateStatus rely on for
        // on-demand positions.
        return player != null ? player.getCurrentPosition() : 0L;
    }

    @Override
    public long getPlayingTime() {
        return timeCounter.getCurrentTime();
    }

    @Override
    public int getPid() {
        return android.os.Process.myPid();
    }

    @Override
    public ContentType getCurrentContentType() {
        return currentContentType;
    }

    @Override
    public Uri getCurrentContentUri() {
        return currentContentUri;
    }

    @Override
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override
    public Bundle getArguments() {
        return arguments;
    }

    @Override
    public boolean isPlaying() {
        // Playing means ready and set to play; a buffering player, or a ready but paused one,
        // returns false.
        return player != null &&  player.getPlaybackState() == 3 && player.getPlayWhenReady();
    }

    @Override
    public boolean isSupportedRtmp() {
        return false;
    }

    @Override
    public boolean isSupportedHls() {
        return true;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (player != null) {
            player.setRepeatMode(repeatMode);
        }
    }

    @Override
    public String getPlayerName() {
        // Includes the hash code so log lines from several player instances can be told apart.
        return TAG + "(" + hashCode() + ")";
    }


    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }
        // Passes the new size to the remote logger even when no listener is set.
        playerRemoteLogger.onVideoSize(width, height);

        log(String.format("onVideoSizeChanged:%d %d", width, height));
    }

    @Override
    public void onRenderedFirstFrame() {
        log("onRenderedFirstFrame");
    }


    @Override
    public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        log("onLoadCanceled windowIndex " + windowIndex);
    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,final  IOException e, boolean b) {
        log("onLoadError windowIndex " + windowIndex);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        log("onPlaybackParametersChanged " + playbackParameters);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object o, int i) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
        log("onTracksChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Called on the main thread by ExoPlayer; states are matched by their numeric values 1 to 4 as
     * noted in each case.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        log("onPlayerStateChanged playWhenReady " + playWhenReady + " playbackState " + playbackState);

        switch (playbackState) {
            case 2/*STATE_BUFFERING*/:
                if (listener != null) {
                    listener.onBuffering(this);
                    // Remote buffering is recorded only when a listener is set and playback was
                    // requested, so buffering while paused is not logged.
                    if (playWhenReady) {
                        playerRemoteLogger.buffering();
                    }
                }
                break;
            case 4/*ExoPlayer.STATE_ENDED*/:
                if (listener != null) {
                    listener.onCompletion(this);
                }
                break;
            // Reaching idle, for example after an error, ends the remote logging session just as
            // release does.
            case 1/*STATE_IDLE*/:
                playerRemoteLogger.stop();
                break;
            default:
                break;
            // Ready with playWhenReady reports prepared and remote play, while ready without it
            // reports paused; the counter is reset on every ready state whether or not a listener
            // is set.
            case 3/*STATE_READY*/:
                if (listener != null) {
                    if (playWhenReady) {
                        listener.onPrepared(this);
                        playerRemoteLogger.play();
                    } else {
                        listener.onPaused(this);
                        playerRemoteLogger.pause();
                    }
                }
                timeCounter.reset();
        }

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        log("onRepeatModeChanged repeatMode " + repeatMode);
    }

    @Override
    public void onSeekProcessed() {
        log("onSeekProcessed");
    }

    /**
     * The remote logger always sees the original ExoPlaybackException, while the listener gets its
     * cause when that cause is an Exception.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Exception exception = error;

        log("onPlayerError error " + error.getMessage());

        playerRemoteLogger.onError(error);

        // The cause is usually the real failure, such as an IOException from the data source, so
        // it replaces the wrapper for the checks below.
        Throwable throwable = error.getCause();
        if (throwable != null && throwable instanceof Exception) {
            exception = (Exception) throwable;
        }

        // I/O failures go to onIOError instead of onError, so a listener gets exactly one of the
        // two for each error.
        if (exception instanceof IOException) {
            onIOException((IOException)exception);
            return;
        }

        if (listener != null) {
            listener.onError(this, exception);
        }
    }

    /**
     * An HTTP status failure carries its code, for example 404 gives onIOError(this, 404, ...);
     * any other I/O failure reports code 0 with the exception text.
     */
    private void onIOException(IOException cause) {
        if (cause instanceof InvalidResponseCodeException) {
            InvalidResponseCodeException responseCodeException = (InvalidResponseCodeException)cause;
            if (listener != null) {
                listener.onIOError(this, ((InvalidResponseCodeException) cause).responseCode, responseCodeException.toString());
            }

        } else {
            if (listener != null) {
                listener.onIOError(this, 0, cause.toString());
            }
        }
    }


    @Override
    public void onPositionDiscontinuity(int reason) {
        log("onPositionDiscontinuity reason " + reason);
    }

    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        log("onMediaPeriodCreated windowIndex " + windowIndex);
    }

    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        log("onMediaPeriodReleased windowIndex " + windowIndex);
    }

    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        log("onReadingStarted windowIndex " + windowIndex);
    }

    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        log("onUpstreamDiscarded windowIndex " + windowIndex);
    }


    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        log("onDownstreamFormatChanged windowIndex " + windowIndex);
    }

    public void onShuffleModeEnabledChanged(boolean b) {
        log("onShuffleModeEnabledChanged shuffleModeEnabled " + b);
    }

    /**
     * Frame-rate sampling state shared between FpsTimerTask runs; lastFps starts at 0 so the first
     * measured rate that is not zero is reported as a change from 0.
     */
    private int lastFps = 0;
    private Timer fpsTimer;
    private long lastTotalBufferCount = 0;
    private long lastTimeGetTotalBufferCount = 0;

    /**
     * Each run measures output buffers per second from the video decoder counters and tells the
     * listener only when the whole-number rate changes.
     */
    class FpsTimerTask extends TimerTask {
        @Override
        public void run() {
            if (player == null) {
                return;
            }

            // A total of 0 means no baseline yet; the run only records the count and time, so the
            // first rate needs a later run at least a second after it.
            if (lastTotalBufferCount == 0) {
                lastTotalBufferCount = getTotalBufferCount(player.getVideoDecoderCounters());
                lastTimeGetTotalBufferCount = System.currentTimeMillis();
                lastFps = 0;
            } else {
                long now = System.currentTimeMillis();
                long delta = now - lastTimeGetTotalBufferCount;
                // Runs less than a second apart are skipped so the rate is averaged over at least
                // one second.
                if (delta >= 1000) {
                    long totalBufferCount = getTotalBufferCount(player.getVideoDecoderCounters());
                    // For example the count rising from 300 to 330 over 1500 ms gives 30 × 1000 /
                    // 1500 = 20 fps; the cast drops any fraction.
                    int fps = (int) ((totalBufferCount - lastTotalBufferCount) * 1000.0 / delta);

                    lastTotalBufferCount = totalBufferCount;
                    lastTimeGetTotalBufferCount = now;
                    if (lastFps != fps) {
                        if (listener != null) {
                            listener.onFpsChanged(lastFps, fps);
                        }
                        lastFps = fps;
                    }
                }
            }
        }
    }

    private void startFpsTimer() {
    }

    private void stopFpsTimer() {
    }

    /**
     * Returns 0 when the player has no video decoder counters, for example before a video decoder
     * is set up.
     */
    private int getTotalBufferCount(final DecoderCounters counters) {
        if (counters == null) {
            return 0;
        }

        // Skipped, dropped and rendered buffers are all added, so the rate counts every decoded
        // frame whether or not it was shown.
        return counters.skippedOutputBufferCount + counters.droppedBufferCount + counters.renderedOutputBufferCount;
    }

    @Override
    public Map<String, String> getDebugInfo() {
        // A new empty map on every call, so callers may change it without touching player state.
        Map<String, String> debugInfo = new HashMap<>();
        return debugInfo;
    }

    @Override
    public String getYukiPlayerChannelId() {
        return "";
    }

    @Override
    public void setStreamId(final String streamId) {
        this.streamId = streamId;
    }

    /**
     * Messages are dropped unless a logger has been set, so calls before setVideoPlayerLogger
     * leave no trace.
     */
    private void log(String message) {
        if (logger != null) {
            logger.log(getPlayerName(), message);
        }
    }


    @Override
    public LogEventDataModel generateEvent(LogEventType ev) {
        if (ev == null) {
            return null;
        }

        LogEventDataModel event;
        if (ev == LogEventType.stop) {
            event = new LogStopEventDataModel();
        } else {
            event = new LogEventDataModel();
        }
        event.ev = ev;
        // Live streams use the play-time counter because their player position is not a stable
        // offset; on-demand uses the player position, or 0 once released.
        event.pos = isLive ? getPlayingTime() : (player != null ? player.getCurrentPosition() : 0);
        event.prtc = ProtocolType.HLS;
        return event;
    }

    /**
     * Built fresh on each call with the same position rule as generateEvent.
     */
    @Override
    public LogStatusDataModel generateStatus() {
        LogStatusDataModel status = new LogStatusDataModel();
        status.pos = isLive ? getPlayingTime() : (player != null ? player.getCurrentPosition() : 0);
        status.prtc = ProtocolType.HLS;
        // The HLS maximum buffer is reported even for RTMP content, and the round-trip time is
        // always -1.
        status.mbs = hlsMaxBuffer;
        status.rtt = -1;
        return status;
    }

    @Override
    public LogHeaderDataModel generateHeader() {

        log("userAgent " + userAgent);

        String uid = "unknown";
        String ua = "LINE LIVE/" + getVersionName(context);
        String url = "unknown";
        String countryCode= "unknown";
        String ud= "unknown";

        if (currentContentUri != null) {
            List<String> pathSegments = currentContentUri.getPathSegments();
            try {
                // Takes the second-to-last path segment, for example "/a/12345/playlist.m3u8"
                // gives "12345"; with fewer than two segments it stays "unknown".
                uid = pathSegments != null && pathSegments.size() > 1 ? pathSegments.get(pathSegments.size() - 2) : "unknown";
            } catch (Exception e) {

            }

            url = currentContentUri.toString();
        }

        if (context != null) {
            // Read from the app's "Setting" preferences; if the key is absent the default
            // "unknown" is used.
            countryCode = context.getSharedPreferences("Setting", Context.MODE_PRIVATE).
                    getString("COUNTRY_CODE", "unknown");
        }

        if (arguments != null) {
            ud = arguments.getString("ud", "unknown");
        }

        LogHeaderDataModel header = new LogHeaderDataModel();
        // A stream id set through setStreamId wins over the id taken from the URI path; an empty
        // or null id falls back to it.
        header.id = !TextUtils.isEmpty(streamId) ? streamId : uid;
        header.sc = "p7";
        header.url = url;
        // For example agent "X/1.0" on OS release "13" with country "JP" gives "X/1.0
        // (Android;U;13;JP)"; Locale.US keeps the formatting independent of the device locale.
        header.ua = String.format(Locale.US, "%s (Android;U;%s;%s)", ua, Build.VERSION.RELEASE, countryCode);
        header.nt = ExoPlayerRemoteLogger.getNetworkType(context);
        // A network type of "w" is reported as "WIFI", and other types take the class from
        // ExoPlayerRemoteLogger.
        header.nc = header.nt.equals("w") ? "WIFI" : ExoPlayerRemoteLogger.getNetworkClass(context);
        header.nd = ExoPlayerRemoteLogger.getNetworkDetail(context);
        header.pt = "app";
        header.os = "android";
        header.uq = ExoPlayerRemoteLogger.getDeviceId(context);
        header.vt = isLive ? "live" : "vod";
        header.ud = ud;
        header.mcc = DeviceInfo.getMCC(context);
        header.mnc = DeviceInfo.getMNC(context);

        return header;
    }

    /**
     * Any failure, such as a missing package entry, is printed and "unknown" is returned instead
     * of being thrown.
     */
    public static synchronized String getVersionName(Context context) {
        String version = "unknown";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
