/*
 * Client-side proxy that drives a video player running in a bound service through the
 * IVideoPlayerService binder interface, and exposes it as a VideoPlayer. bindService starts the
 * connection, and onServiceConnected stores the proxy and pushes the buffer settings. After that,
 * most calls are forwarded with the per-instance tag from getTag, and every one of them is skipped
 * while internalPlayer is null. Events come back through the internalListener and internalLogger
 * stubs, are posted to a main-thread handler, and mostly reach the VideoPlayerListener only while
 * the player is not reported released. The class is also the TextureView listener, so the surface
 * and the service connection may arrive in either order; onPlayerReady is raised by whichever
 * arrives second. RemoteExceptions are swallowed throughout, and getters fall back to 0, false, an
 * empty value or null.
 */
package com.linecorp.videoplayer.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.linecorp.videoplayer.ContentType;
import com.linecorp.videoplayer.IVideoPlayerListener;
import com.linecorp.videoplayer.IVideoPlayerLogger;
import com.linecorp.videoplayer.IVideoPlayerService;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerListener;
import com.linecorp.videoplayer.VideoPlayerLogger;

import java.util.HashMap;
import java.util.Map;

import kotlin.random.Random;

public class RemoteVideoPlayer implements ServiceConnection, TextureView.SurfaceTextureListener, VideoPlayer {
    private static final String TAG = "RemoteVideoPlayer";
    /**
     * Context used to bind to, and unbind from, the service class.
     */
    protected final Context activity;
    /**
     * Bound to the main looper, so every event posted from the binder stubs runs on the UI thread.
     */
    protected final Handler handler;
    /**
     * Random long rendered as text and fixed at construction; getTag appends it to "main" so each
     * instance addresses its own player inside the shared service.
     */
    protected final String postFix;

    //for surface updated
    protected long beforeSurfaceTextureUpdateTime;
    /**
     * One second expressed in milliseconds, the same unit as beforeSurfaceTextureUpdateTime.
     */
    protected static final int SURFACE_UPDATE_INTERVAL_THRESHOLD = 1000; // 1sec

    protected final Class<? extends VideoPlayerService> videoPlayerServiceClass;
    @Nullable
    protected IVideoPlayerService internalPlayer;
    /**
     * Surface wrapping the TextureView's SurfaceTexture; non-null means isSurfaceCreated is true,
     * and prepare calls re-send it to the service.
     */
    protected Surface currentSurface;
    protected VideoPlayerListener videoPlayerListener;
    protected VideoPlayerLogger videoPlayerLogger;

    /**
     * When true, the four diagnostic callbacks (tracks selected, should-start, should-continue,
     * fps) are dropped before they reach the listener.
     */
    protected boolean isReal = false;

    /**
     * Last value passed to setArguments, cached even while disconnected so prepareWithContentType
     * can replay it on the newly created player.
     */
    private Bundle arguments;
    private ServiceConnection serviceConnectionOuter;
    private String streamId;
    /**
     * Written by setVideoPlayerLogger and read by log; remote log lines are dropped while it is
     * null.
     */
    private VideoPlayerLogger logger;

    /**
     * The eight buffer values below are stored as given and sent together to the service through
     * setPreferences on each connection.
     */
    private int rtmpMinBuffer;
    private int rtmpMaxBuffer;
    private int rtmpPlayBack;
    private int rtmpPlayBackRebuffer;
    private int hlsMinBuffer;
    private int hlsMaxBuffer;
    private int hlsPlayBack;
    private int hlsPlayBackRebuffer;

    public RemoteVideoPlayer(final Context activity,
                             final Class<? extends VideoPlayerService> videoPlayerServiceClass,
                             boolean isReal,
                             int rtmpMinBuffer,
                             int rtmpMaxBuffer,
                             int rtmpPlayBack,
                             int rtmpPlayBackRebuffer,
                             int hlsMinBuffer,
                             int hlsMaxBuffer,
                             int hlsPlayBack,
                             int hlsPlayBackRebuffer) {

        this.activity = activity;
        this.videoPlayerServiceClass = videoPlayerServiceClass;
        // The main looper is used no matter which thread builds the player, so listener callbacks
        // always land on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.isReal = isReal;
        this.rtmpMinBuffer = rtmpMinBuffer;
        this.rtmpMaxBuffer = rtmpMaxBuffer;
        this.rtmpPlayBack = rtmpPlayBack;
        this.rtmpPlayBackRebuffer = rtmpPlayBackRebuffer;
        this.hlsMinBuffer = hlsMinBuffer;
        this.hlsMaxBuffer = hlsMaxBuffer;
        this.hlsPlayBack = hlsPlayBack;
        this.hlsPlayBackRebuffer = hlsPlayBackRebuffer;
        this.postFix = "" + Random.Default.nextLong();
    }

    public void bindService() {
        // BIND_AUTO_CREATE creates the service if it is not already running; the result arrives
        // later in onServiceConnected on the main thread.
        activity.bindService(new Intent(activity, videoPlayerServiceClass),
                this,
                Context.BIND_AUTO_CREATE
        );
    }

    public void unbindService() {
        // The tagged listener and logger are detached first, while the proxy is still usable; a
        // failing remote side does not stop the unbind.
        if (internalPlayer != null) {
            try {
                internalPlayer.removeListener(this.getTag(), internalListener);
                internalPlayer.removeLogger(this.getTag(), internalLogger);
            } catch (RemoteException ignored) {
            }
        }
        activity.unbindService(this);
    }

    public boolean isServiceConnected() {
        return internalPlayer != null;
    }

    public boolean isSurfaceCreated() {
        return currentSurface != null;
    }

    /**
     * Both conditions must hold before playback can render; it is the same pair that
     * onServiceConnected and onSurfaceTextureAvailable check before reporting ready.
     */
    public boolean isServiceAndSurfaceReady() {
        return isServiceConnected() && isSurfaceCreated();
    }

    /**
     * The event methods below can be called from binder threads, so each posts to the main handler
     * and rechecks the listener when the runnable runs, not when the event arrives.
     */
    protected void onPlayerReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // isReleased is itself a binder call made on the main thread; it also returns true
                // when disconnected, so events queued before a disconnect are dropped.
                if (videoPlayerListener != null && !isReleased()) {
                    videoPlayerListener.onPlayerReady(RemoteVideoPlayer.this);
                }
            }
        });
    }

    protected void onPreparing() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoPlayerListener != null && !isReleased()) {
                    videoPlayerListener.onPreparing(RemoteVideoPlayer.this);
                }
            }
        });
    }

    protected void onPrepared() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoPlayerListener != null && !isReleased()) {
                    videoPlayerListener.onPrepared(RemoteVideoPlayer.this);
                }
            }
        });
    }

    protected void onBuffering() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoPlayerListener != null && !isReleased()) {
                    videoPlayerListener.onBuffering(RemoteVideoPlayer.this);
                }
            }
        });
    }

    protected void onPlaying(boolean isAudioStarted) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoPlayerListener != null && !isReleased()) {
                    videoPlayerListener.onPlaying(RemoteVideoPlayer.this, isAudioStarted);
                }
            }
        });
    }

    protected void onPaused() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoPlayerListener != null && !isReleased()) {
                    videoPlayerListener.onPaused(RemoteVideoPlayer.this);
                }
            }
        });
    }

    protected void onCompletion() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoPlayerListener != null && !isReleased()) {
                    videoPlayerListener.onCompletion(RemoteVideoPlayer.this);
                }
            }
        });
    }

    protected void onError(final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike most events, errors skip the isReleased check, so they still reach the
                // listener after release or disconnect.
                if (videoPlayerListener != null) {
                    videoPlayerListener.onError(RemoteVideoPlayer.this, new RemotePlayerException(code, message));
                }
            }
        });
    }

    protected void onIOError(final int failureCount, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // I/O errors also bypass the released check and pass the service's failure count
                // through unchanged.
                if (videoPlayerListener != null) {
                    videoPlayerListener.onIOError(RemoteVideoPlayer.this, failureCount, message);
                }
            }
        });
    }

    protected void onVideoSizeChanged(final int width, final int height, final float pixelWidthHeightRatio) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoPlayerListener != null && !isReleased()) {
                    videoPlayerListener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
                }
            }
        });
    }

    protected void onVolumeChanged(final int volume) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoPlayerListener != null && !isReleased()) {
                    videoPlayerListener.onVolumeChanged(RemoteVideoPlayer.this, volume);
                }
            }
        });
    }

    private void log(String message) {
        // Each line is prefixed with getPlayerName, which is one more binder round trip for every
        // forwarded message.
        if (logger != null) {
            logger.log(getPlayerName(), message);
        } else {
            getPlayerName();
        }
    }

    @Override
    public void setUserAgent(String userAgent) {
        if (internalPlayer == null) return;
        try {
            internalPlayer.setUserAgent(this.getTag(), userAgent);
        } catch (RemoteException ignored) {

        }
    }

    @Override
    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.videoPlayerListener = listener;
    }

    public void setServiceConnection(ServiceConnection serviceConnection) {
        this.serviceConnectionOuter = serviceConnection;
    }

    @Override
    public void setVideoPlayerLogger(VideoPlayerLogger logger) {
        this.logger = logger;
    }

    @Override
    public void setSurface(Surface surface) {
        // The surface is stored only when connected; a surface passed earlier is neither
        // remembered nor sent later, unlike the one captured by onSurfaceTextureAvailable.
        if (internalPlayer == null) return;
        currentSurface = surface;
        try {
            internalPlayer.setSurface(this.getTag(), surface);
        } catch (RemoteException ignored) {

        }
    }

    @Override
    public void clearSurface() {
        // currentSurface is left unchanged when disconnected, so isSurfaceCreated can stay true.
        if (internalPlayer == null) return;
        currentSurface = null;
        try {
            internalPlayer.clearSurface(this.getTag());
        } catch (RemoteException ignored) {

        }
    }

    @Override
    public void prepare(Uri uri) {
        if (internalPlayer == null) return;
        try {
            // Listener and logger are registered before prepare so early events from preparation
            // are forwarded; the surface is attached only after prepare returns.
            internalPlayer.addListener(this.getTag(), internalListener);
            internalPlayer.addLogger(this.getTag(), internalLogger);
            internalPlayer.prepare(this.getTag(), uri.toString());
            if (isSurfaceCreated()) {
                internalPlayer.setSurface(this.getTag(), currentSurface);
            }
        } catch (RemoteException ignored) {

        }
    }

    @Override
    public void prepareWithContentType(Uri uri, ContentType contentType) {
        if (internalPlayer == null) return;
        try {
            // Unlike prepare, the player entry is created explicitly first, and arguments and
            // surface are applied before preparing, so the player starts with its configuration
            // and output in place.
            internalPlayer.createPlayer(this.getTag(), uri.toString());
            internalPlayer.addListener(this.getTag(), internalListener);
            internalPlayer.addLogger(this.getTag(), internalLogger);
            // setArguments re-stores the same Bundle and sends it to the player just created
            // above.
            if (arguments != null)
                setArguments(arguments);
            if (isSurfaceCreated()) {
                internalPlayer.setSurface(this.getTag(), currentSurface);
            }
            internalPlayer.prepareWithContentType(this.getTag(), uri.toString(), contentType);
        } catch (RemoteException ignored) {

        }
    }

    @Override
    public void start() {
        if (internalPlayer == null) return;
        try {
            internalPlayer.start(this.getTag());
        } catch (RemoteException ignored) {

        }
    }

    @Override
    public void seekTo(long msec) {
        if (internalPlayer == null) return;
        try {
            internalPlayer.seekTo(this.getTag(), msec);
        } catch (RemoteException ignored) {

        }
    }

    @Override
    public void pause() {
        if (internalPlayer == null) return;
        try {
            internalPlayer.pause(this.getTag());
        } catch (RemoteException ignored) {

        }
    }

    @Override
    public void release() {
        if (internalPlayer == null) return;
        try {
            // The listener is detached before release and the logger only after it, so log lines
            // emitted during release are still forwarded while state events are not.
            handler.removeCallbacks(null);
            internalPlayer.removeListener(this.getTag(), internalListener);
            internalPlayer.release(this.getTag());
            internalPlayer.removeLogger(this.getTag(), internalLogger);
        } catch (RemoteException ignored) {

        }
    }

    @Override
    public boolean isReleased() {
        // A missing service or a failed call both count as released; the posted event runnables
        // rely on this to drop stale events.
        if (internalPlayer == null) return true;
        try {
            return internalPlayer.isReleased(this.getTag());
        } catch (RemoteException ignored) {

        }
        return true;
    }

    public void destroy() {
        // The proxy is cleared even if destroyPlayer fails, so every later call is a no-op; the
        // binding itself is left in place.
        if (internalPlayer == null) return;
        try {
            internalPlayer.destroyPlayer(this.getTag());
        } catch (RemoteException ignored) {
        }
        internalPlayer = null;
    }

    @Override
    public boolean isPlaying() {
        if (internalPlayer == null) return false;
        try {
            return internalPlayer.isPlaying(this.getTag());
        } catch (RemoteException ignored) {

        }
        return false;
    }

    @Override
    public long getDuration() {
        // Duration, position and playing time all come back as 0 when the service is absent or the
        // call fails, so 0 can't tell "empty" from "unavailable".
        if (internalPlayer == null) return 0;
        try {
            return internalPlayer.getDuration(this.getTag());
        } catch (RemoteException ignored) {

        }
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (internalPlayer == null) return 0;
        try {
            return internalPlayer.getCurrentPosition(this.getTag());
        } catch (RemoteException ignored) {

        }
        return 0;
    }

    @Override
    public long getPlayingTime() {
        if (internalPlayer == null) return 0;
        try {
            return internalPlayer.getPlayingTime(this.getTag());
        } catch (RemoteException ignored) {

        }
        return 0;
    }

    @Override
    public int getPid() {
        if (internalPlayer == null) return 0;
        try {
            return internalPlayer.getPid(this.getTag());
        } catch (RemoteException e) {

        }
        return 0;
    }

    @Override
    public ContentType getCurrentContentType() {
        if (internalPlayer == null) return ContentType.UNKNOWN;
        try {
            return internalPlayer.getCurrentContentType(this.getTag());
        } catch (RemoteException ignored) {

        }

        return ContentType.UNKNOWN;
    }

    @Override
    public Uri getCurrentContentUri() {
        // The service returns the URI as text; a null string or a failed call gives null here.
        if (internalPlayer == null) return null;
        try {
            String uri = internalPlayer.getCurrentContentUri(this.getTag());
            if (uri != null)
                return Uri.parse(uri);
        } catch (RemoteException ignored) {

        }
        return null;
    }

    @Override
    public void setArguments(Bundle arguments) {
        // Cached before the connection check so the value survives until prepareWithContentType
        // replays it.
        this.arguments = arguments;
        if (internalPlayer == null) return;
        try {
            internalPlayer.setArguments(this.getTag(), arguments);
        } catch (RemoteException ignored) {

        }
    }

    @Override
    public Bundle getArguments() {
        // Reads back from the service, not from the cache, so it returns null while disconnected
        // even after setArguments.
        if (internalPlayer == null) return null;
        try {
            return internalPlayer.getArguments(this.getTag());
        } catch (RemoteException ignored) {

        }
        return null;
    }

    @Override
    public boolean isSupportedRtmp() {
        if (internalPlayer == null) return false;
        try {
            return internalPlayer.isSupportedRtmp(this.getTag());
        } catch (RemoteException ignored) {

        }
        return false;
    }

    @Override
    public boolean isSupportedHls() {
        if (internalPlayer == null) return false;
        try {
            return internalPlayer.isSupportedHls(this.getTag());
        } catch (RemoteException ignored) {

        }
        return false;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (internalPlayer == null) return;
        try {
            internalPlayer.setRepeatMode(this.getTag(), repeatMode);
        } catch (RemoteException ignored) {

        }
    }

    @Override
    public String getPlayerName() {
        // The "(R)" suffix marks names served through this remote proxy; for example, a service
        // name "X" becomes "X(R)".
        if (internalPlayer == null) return "";
        try {
            return internalPlayer.getPlayerName(this.getTag()) + "(R)";
        } catch (RemoteException ignored) {

        }
        return "";
    }

    @Override
    public String getYukiPlayerChannelId() {
        if (internalPlayer == null) return "";
        try {
            return internalPlayer.getYukiPlayerChannelId(this.getTag());
        } catch (RemoteException ignored) {

        }
        return "";
    }


    /**
     * Binder stub handed to the service for this tag; its methods may run on binder threads and
     * drop the id, since each instance registers under its own tag.
     */
    private IVideoPlayerListener internalListener = new IVideoPlayerListener.Stub() {
        @Override
        public void onPlayerReady(String id) throws RemoteException {
            RemoteVideoPlayer.this.onPlayerReady();
        }

        @Override
        public void onPreparing(String id) throws RemoteException {
            RemoteVideoPlayer.this.onPreparing();
        }

        @Override
        public void onPrepared(String id) throws RemoteException {
            RemoteVideoPlayer.this.onPrepared();
        }

        @Override
        public void onBuffering(String id) throws RemoteException {
            RemoteVideoPlayer.this.onBuffering();
        }

        @Override
        public void onPlaying(String id, boolean isAudioStarted) throws RemoteException {
            RemoteVideoPlayer.this.onPlaying(isAudioStarted);
        }

        @Override
        public void onPaused(String id) throws RemoteException {
            RemoteVideoPlayer.this.onPaused();
        }

        @Override
        public void onCompletion(String id) throws RemoteException {
            RemoteVideoPlayer.this.onCompletion();
        }

        @Override
        public void onError(String id, int code, String message) throws RemoteException {
            RemoteVideoPlayer.this.onError(code, message);
        }

        @Override
        public void onIOError(String id, int failureCount, String message) throws RemoteException {
            RemoteVideoPlayer.this.onIOError(failureCount, message);
        }

        @Override
        public void onVideoSizeChanged(String id, int width, int height, float pixelWidthHeightRatio) throws RemoteException {
            RemoteVideoPlayer.this.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
        }

        @Override
        public void onTracksSelected(String id, long targetBufferSize, long minBufferMs, long maxBufferMs,
                                     long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs) {
            // Checked on the calling thread before posting, so when isReal is true nothing is
            // queued at all.
            if (isReal) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayerListener != null && !isReleased()) {
                        // Buffer sizes and durations are forwarded exactly as the service reports
                        // them, without conversion.
                        videoPlayerListener.onTracksSelected(targetBufferSize, minBufferMs, maxBufferMs, bufferForPlaybackMs,
                                bufferForPlaybackAfterRebufferMs);
                    }
                }
            });
        }

        @Override
        public void onShouldStartPlayback(String id, long bufferSize, boolean rebuffering, boolean result) {
            // Same isReal gate and main-thread hop as onTracksSelected; the service's decision and
            // the buffer size that led to it are forwarded together.
            if (isReal) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayerListener != null && !isReleased()) {
                        videoPlayerListener.onShouldStartPlayback(bufferSize, rebuffering, result);
                    }
                }
            });

        }

        @Override
        public void onShouldContinueLoading(String id, long bufferedDurationUs, String rtmpTimeMsg, boolean loadingFinished, boolean result) {
            // Same gating; bufferedDurationUs keeps the service's microsecond unit, and
            // rtmpTimeMsg is passed through as text.
            if (isReal) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayerListener != null && !isReleased()) {
                        videoPlayerListener.onShouldContinueLoading(bufferedDurationUs, rtmpTimeMsg, loadingFinished, result);
                    }
                }
            });
        }

        @Override
        public void onFpsChanged(String id, int oldFps, int newFps) throws RemoteException {
            // Same gating; both the old and the new frame rate are posted together, so the
            // listener sees the change as a pair.
            if (isReal) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayerListener != null && !isReleased()) {
                        videoPlayerListener.onFpsChanged(oldFps, newFps);
                    }
                }
            });
        }

        @Override
        public void onVolumeChanged(String id, int volume) {
            RemoteVideoPlayer.this.onVolumeChanged(volume);
        }
    };

    /**
     * Forwards remote log lines for this tag into log, which applies the player-name prefix and
     * the null-logger check.
     */
    private IVideoPlayerLogger internalLogger = new IVideoPlayerLogger.Stub() {
        @Override
        public void log(String id, String message) {
            RemoteVideoPlayer.this.log(message);
        }
    };

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // asInterface returns a local object when the service runs in the same process, and a
        // proxy otherwise.
        internalPlayer = IVideoPlayerService.Stub.asInterface(binder);
        try {
            // Preferences go out before the outer connection is told, so a caller reacting to the
            // connection sees a configured service; if this call fails, the outer connection is
            // not told at all.
            internalPlayer.setPreferences(
                    rtmpMinBuffer,
                    rtmpMaxBuffer,
                    rtmpPlayBack,
                    rtmpPlayBackRebuffer,
                    hlsMinBuffer,
                    hlsMaxBuffer,
                    hlsPlayBack,
                    hlsPlayBackRebuffer);
            if (serviceConnectionOuter != null) {
                serviceConnectionOuter.onServiceConnected(name, binder);
            }
        } catch (RemoteException ignored) {
        }
        // Covers the case where the surface arrived first; this call is made directly, not posted,
        // and without the isReleased check.
        if (isSurfaceCreated() && videoPlayerListener != null) {
            videoPlayerListener.onPlayerReady(this);
        }
    }

    /**
     * The service process is gone or crashed; destroyPlayer is attempted while the reference is
     * still non-null, and any RemoteException is ignored so the outer connection is always told
     * and internalPlayer is always cleared.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        try {
            if (internalPlayer != null) {
                internalPlayer.destroyPlayer(this.getTag());
            }
        } catch (RemoteException ignored) {

        }
        if (serviceConnectionOuter != null) {
            serviceConnectionOuter.onServiceDisconnected(name);
        }
        internalPlayer = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int i, int i1) {
        // A new Surface is built for each available texture and replaces any earlier reference.
        currentSurface = new Surface(surface);

        // Covers the case where the service connected first; setSurface sends the surface and
        // stores it again, then ready is reported synchronously on the UI thread.
        if (isServiceConnected()) {
            setSurface(currentSurface);
            if (videoPlayerListener != null) {
                videoPlayerListener.onPlayerReady(this);
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Cleared before the service check so isSurfaceCreated turns false even when no service is
        // bound; the Surface itself is released once the remote side has dropped it.
        Surface oldSurface = currentSurface;
        currentSurface = null;

        if (isServiceConnected()) {
            // The remote side drops the surface before the local Surface is released, so the
            // player never holds a released surface.
            clearSurface();
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself, so no frames are
        // drawn after this point.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Called for each rendered frame; only the timestamp is recorded.
        beforeSurfaceTextureUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void setStreamId(String streamId) {
        // Stored locally before the connection check, so the value is kept even when it can't be
        // sent yet.
        this.streamId = streamId;
        if (internalPlayer == null) return;
        try {
            internalPlayer.setStreamId(this.getTag(), streamId);
        } catch (RemoteException ignored) {

        }
    }

    public String getTag() {
        // For example, a postFix of "-42" gives the tag "main-42"; the tag is stable for the
        // instance's lifetime.
        return "main" + postFix;
    }

    /**
     * The foreground-service calls carry no tag, so they act on the service as a whole, not on
     * this instance's player.
     */
    public void startForegroundService(String title, String text, String imageUrl) {
        if (internalPlayer == null) return;
        try {
            internalPlayer.startForegroundService(title, text, imageUrl);
        } catch (RemoteException ignored) {

        }
    }

    public void startForegroundServiceWithoutImage(String title, String text) {
        if (internalPlayer == null) return;
        try {
            internalPlayer.startForegroundServiceWithoutImage(title, text);
        } catch (RemoteException ignored) {

        }
    }

    public void stopForegroundService() {
        if (internalPlayer == null) return;
        try {
            internalPlayer.stopForegroundService();
        } catch (RemoteException ignored) {

        }
    }

    @Override
    public Map<String,String> getDebugInfo() {
        // A new empty map is returned on each failure, so callers may modify it without touching
        // shared state.
        if (internalPlayer == null) return new HashMap<>();
        try {
            return internalPlayer.getDebugInfo(this.getTag());

        } catch (RemoteException ignored) {

        }
        return new HashMap<>();
    }
}
