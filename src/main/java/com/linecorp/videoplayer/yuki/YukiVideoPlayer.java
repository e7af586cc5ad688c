/*
 * Adapts the live-stream service behind the YukiVideoPlayerManager singleton to the VideoPlayer
 * interface; each instance holds only its URI, surface and channel key. prepare records the URI
 * and protocol, drops any open channel and registers with the manager. start asks the manager for
 * a channel and arms a five-second watchdog on the main thread that reports an IO error unless a
 * play event arrives first. Service callbacks drive the remote logger and forward state to the
 * listener, and the LogDataGenerator methods build the header, event and status records for that
 * logger.
 */
package com.linecorp.videoplayer.yuki;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Surface;

import androidx.annotation.NonNull;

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
import com.linecorp.yuki.content.android.util.DeviceInfo;
import com.linecorp.yuki.live.android.YukiLiveConstants;
import com.linecorp.yuki.live.android.YukiLiveServiceFactory;
import com.linecorp.yuki.live.android.YukiPlayService;
import com.linecorp.yuki.live.android.model.BroadcastInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YukiVideoPlayer implements VideoPlayer, LogDataGenerator, YukiPlayService.YukiPlayEventListener,
        YukiPlayService.YukiPlayVolumeListener {
    /**
     * Reported as mbs in every status record.
     */
    private static final int DEFAULT_RECOVER_BUFFER_LENGTH_MS = 2000;
    /**
     * Held weakly so the player does not keep the Context alive; getContext returns null once it
     * has been collected.
     */
    private WeakReference<Context> context;
    private Uri currentContentUri;
    private ContentType currentContentType;
    private VideoPlayerListener listener;
    private VideoPlayerLogger logger;
    private Surface currentSurface;
    /**
     * Chosen in prepare from the URI scheme and copied into every event and status record.
     */
    private ProtocolType protocolType = ProtocolType.RTMP;
    /**
     * -1 means no open channel; isPlaying, start and stopReceiving all test for a non-negative
     * value.
     */
    private int currentChannelKey = -1;
    /**
     * Last value received by onChannelPlayEvent, reset to -1 when receiving stops.
     */
    private int lastPlayEvent = -1;
    /**
     * Bound to the main looper, so the watchdog always runs on the main thread whichever thread
     * armed it.
     */
    private Handler playerEventReceivedCheckHandler = new Handler(Looper.getMainLooper());
    /**
     * Watchdog posted for 5000 ms by start and onChannelStarted, and cancelled by
     * onChannelPlayEvent or stopReceiving. If it fires, the channel is stopped and the listener
     * gets IO error code 3, the same error a play event of 2 produces.
     */
    private final Runnable playerEventNotReceivedRunnable = new Runnable() {
        @Override
        public void run() {
            log("playerEvent Not Received");
            stopReceiving();
            if (listener != null) {
                listener.onIOError(YukiVideoPlayer.this, 3, YukiLiveConstants.CloseReason.convert(3));
            }
        }
    };
    /**
     * Constructed with this instance as its data generator; init, buffering, play, onVideoSize and
     * stop are driven from the playback methods below.
     */
    private final ExoPlayerRemoteLogger playerRemoteLogger;
    /**
     * When non-empty, takes precedence in generateHeader over the id derived from the URI.
     */
    private String streamId;
    private boolean audioLess;

    protected Context getContext() {
        return context.get();
    }

    public YukiVideoPlayer(Context context, boolean isAudioLess) {
        log("ctor()");
        this.context = new WeakReference<>(context);
        this.audioLess = isAudioLess;
        this.playerRemoteLogger = new ExoPlayerRemoteLogger(context, this, isAudioLess);
    }

    Surface getCurrentSurface() {
        return currentSurface;
    }

    int getCurrentChannelKey() {
        return currentChannelKey;
    }

    @Override
    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVideoPlayerLogger(VideoPlayerLogger logger) {
        this.logger = logger;
    }

    @Override
    public void setSurface(Surface surface) {
        currentSurface = surface;
        YukiVideoPlayerManager.getInstance().setSurface(this);
    }

    @Override
    public void clearSurface() {
        currentSurface = null;
        YukiVideoPlayerManager.getInstance().setSurface(this);
    }

    @Override
    public void prepare(Uri uri) {
        log("prepare:" + uri);

        currentContentUri = uri;

        // A null URI keeps the previous protocol type.
        if(currentContentUri != null) {
            // check rtmps stream
            if (currentContentUri.toString().startsWith("rtmps")) {
                protocolType = ProtocolType.RTMPS;
            } else {
                // else default as rtmp stream
                protocolType = ProtocolType.RTMP;
            }
        }

        // onPreparing is reported before any old channel is stopped, and onPrepared after the
        // manager call, whatever that call returns.
        if (listener != null) {
            listener.onPreparing(this);
        }

        // Re-preparing while playing closes the old channel first, so isPlaying turns false and a
        // following start opens a fresh channel.
        if (currentChannelKey >= 0) {
            stopReceiving();
        }

        // result.first only triggers logging the manager's arguments and result.second is only
        // logged; neither changes the flow.
        final Pair<Boolean, Boolean> result = YukiVideoPlayerManager.getInstance().initPlayer(this);
        if (result.first) {
            log("YukiVideoPlayerManager::initPlayerService argument:" + YukiVideoPlayerManager.getInstance().getArguments());
        }
        log("YukiVideoPlayerManager::initPlayer(added:" + result.second + ") - size:" + YukiVideoPlayerManager.getInstance().getPlayerCount());

        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    @Override
    public void prepareWithContentType(Uri uri, ContentType type) {
        currentContentType = type;
        prepare(uri);
    }

    @Override
    public void start() {
        // start does nothing unless the manager is initialized and no channel is open, so repeated
        // calls while playing are ignored.
        if (!YukiVideoPlayerManager.getInstance().isInitialized()) {
            log("start() - !YukiVideoPlayerManager.getInstance().isInitialized()");
            return;
        }

        if (isPlaying()) {
            log("startReceiving() - isPlaying() channelKey: " + currentChannelKey + ", url:" + currentContentUri);
            return;
        }

        // Requires prepare to have set a non-null URI; otherwise toString throws here.
        BroadcastInfo ci = new BroadcastInfo();
        ci.setUrl(currentContentUri.toString());
        // A negative key means failure and leads to onError below; a non-negative key alone makes
        // isPlaying true, before any frame arrives.
        currentChannelKey = YukiVideoPlayerManager.getInstance().startReceiving(ci, currentSurface);
        if (currentChannelKey >= 0) {
            if (listener != null) {
                listener.onBuffering(this);
            }
            // Removing before posting keeps at most one pending watchdog; the first play event
            // cancels it.
            playerEventReceivedCheckHandler.removeCallbacks(playerEventNotReceivedRunnable);
            playerEventReceivedCheckHandler.postDelayed(playerEventNotReceivedRunnable, 5000);

            // Remote logging is initialized only once a channel has been obtained.
            playerRemoteLogger.init();

            log("startReceiving() channelKey: " + currentChannelKey + ", url:" + currentContentUri);
            return;
        }

        if (listener != null) {
            listener.onError(this, new RuntimeException("start receiving failed"));
        }
        log("startReceiving() error");
    }

    @Override
    public void pause() {
        // TODO: not supported
    }

    @Override
    public void release() {
        // The channel is stopped before the player is unregistered from the manager; then remote
        // logging stops and the URI is cleared.
        stopReceiving();
        final boolean removed = YukiVideoPlayerManager.getInstance().releasePlayer(this);
        playerRemoteLogger.stop();
        currentContentUri = null;
        log("YukiVideoPlayerManager::releasePlayer(removed:" + removed + ") - size:" + YukiVideoPlayerManager.getInstance().getPlayerCount());
    }

    @Override
    public boolean isReleased() {
        return YukiVideoPlayerManager.getInstance().isReleased(this);
    }

    @Override
    public boolean isPlaying() {
        return currentChannelKey >= 0;
    }

    @Override
    public long getCurrentPosition() {
        // TODO: not supported
        return 0;
    }

    @Override
    public long getDuration() {
        // TODO: not supported
        return 0;
    }

    @Override
    public long getPlayingTime() {
        return 0;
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
    public void setUserAgent(String userAgent) {
    }

    @Override
    public void setArguments(Bundle arguments) {
        YukiVideoPlayerManager.getInstance().setArguments(arguments);
    }

    @Override
    public Bundle getArguments() {
        return YukiVideoPlayerManager.getInstance().getArguments();
    }

    @Override
    public void seekTo(long position) {
        // TODO: not supported
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        // TODO: not supported
    }

    @Override
    public boolean isSupportedHls() {
        return false;
    }

    @Override
    public boolean isSupportedRtmp() {
        return true;
    }

    @Override
    public String getPlayerName() {
        // The identity hash code distinguishes players in log lines, and this name prefixes every
        // message sent to the logger.
        return "YukiVideoPlayer(" + this.hashCode() + ")";
    }

    @Override
    public String getYukiPlayerChannelId() {
        // Gives "-1" while no channel is open.
        return "" + currentChannelKey;
    }

    /**
     * The reported channelKey is not compared with currentChannelKey; whatever channel this player
     * holds is stopped. Reason 0 is closed silently, and any other reason reaches the listener as
     * an IO error with its converted text.
     */
    @Override
    public void onChannelClosed(int channelKey, int reason) {
        log("onChannelClosed(" + currentChannelKey + ") channelKey: " + channelKey + ", reason: " + YukiLiveConstants.CloseReason.convert(reason));
        stopReceiving();
        playerRemoteLogger.stop();

        if (reason != 0) {
            if (listener != null) {
                listener.onIOError(this, reason, YukiLiveConstants.CloseReason.convert(reason));
            }
        }
    }

    @Override
    public void onChannelCauseError(int channelKey, int errorCode) {
        log("onChannelCauseError(currentChannel:" + currentChannelKey + ") channelKey: " + channelKey + ", errorCode: " + YukiLiveConstants.ErrorCode.convert(errorCode));
    }

    @Override
    public void onChannelStatusChanged(int channelKey, int status) {
        log("onChannelStatusChanged(currentChannel:" + currentChannelKey + ") channelKey: " + channelKey + ", status: " + YukiLiveConstants.SessionStatus.convert(status));
    }

    /**
     * Re-arms the same 5000 ms watchdog as start, so a restarted channel must again deliver a play
     * event in time.
     */
    @Override
    public void onChannelStarted(int channelKey) {
        log("onChannelStarted(currentChannel:" + currentChannelKey + ") channelKey: " + channelKey + ")");
        if (listener != null) {
            listener.onBuffering(this);
        }
        playerEventReceivedCheckHandler.removeCallbacks(playerEventNotReceivedRunnable);
        playerEventReceivedCheckHandler.postDelayed(playerEventNotReceivedRunnable, 5000);
    }

    @Override
    public void onBufferingStarted(int channelKey) {
        log("onBufferingStarted(" + channelKey + ")");
        // Buffering is marked in the remote logger before the listener hears of it, matching the
        // order used for play.
        playerRemoteLogger.buffering();
        if (listener != null) {
            listener.onBuffering(this);
        }
    }

    @Override
    public void onBufferingFinished(int channelKey) {
    }

    /**
     * Both first-frame callbacks mark play in the remote logger; the listener flag is false here
     * and true for the audio frame.
     */
    @Override
    public void onFirstVideoFrame(int channelKey) {
        log("onFirstVideoFrame(currentChannel:" + currentChannelKey + ") channelKey: " + channelKey);
        playerRemoteLogger.play();
        if (listener != null) {
            listener.onPlaying(this, false);
        }
    }

    @Override
    public void onFirstAudioFrame(int channelKey) {
        log("onFirstAudioFrame(currentChannel:" + currentChannelKey + ") channelKey: " + channelKey);
        playerRemoteLogger.play();
        if (listener != null) {
            listener.onPlaying(this, true);
        }
    }

    @Override
    public void onVideoSizeChanged(int channelKey, int width, int height) {
        log("onVideoSizeChanged(currentChannel:" + currentChannelKey + ") channelKey: " + channelKey + " (" + width + "," + height+")");
        playerRemoteLogger.onVideoSize(width, height);
        if (listener != null) {
            // The third argument is always 1 for this player.
            listener.onVideoSizeChanged(width, height, 1);
        }
    }

    @Override
    public void onChannelPlayEvent(int channelKey, int playEvent) {
        log("onChannelPlayEvent(currentChannel:" + currentChannelKey + ") channelKey: " + channelKey + ", playEvent: " + YukiLiveConstants.ChannelPlayEvent.convert(playEvent));
        // Any play event, whatever its value, disarms the watchdog. Value 2 is reported as IO
        // error 3, the same error the watchdog raises, but unlike the watchdog it does not stop
        // the channel.
        playerEventReceivedCheckHandler.removeCallbacks(playerEventNotReceivedRunnable);

        lastPlayEvent = playEvent;
        if (playEvent == 2 && listener != null) {
            listener.onIOError(this, 3, YukiLiveConstants.CloseReason.convert(3));
        }
    }

    @Override
    public void onStartDecoderError(int channelKey) {
        log("onStartDecoderError(" + channelKey + ")");
        // Restarts by the key the service reported, not by currentChannelKey.
        YukiVideoPlayerManager.getInstance().restartReceiving(channelKey);
    }

    @Override
    public void onVolume(int channelKey, int volume) {
        if (listener != null) {
            listener.onVolumeChanged(this, volume);
        }
    }

    /**
     * Safe to call repeatedly: with no channel it only logs, which is why prepare, release and the
     * close paths can all call it.
     */
    private void stopReceiving() {
        log("stopReceiving() channelKey: " + currentChannelKey + ", url:" + currentContentUri);
        if (currentChannelKey < 0) {
            return;
        }

        // Cancelling the watchdog first keeps it from firing after the channel is gone.
        playerEventReceivedCheckHandler.removeCallbacks(playerEventNotReceivedRunnable);

        if (currentChannelKey >= 0) {
            // The manager is asked to stop only while it is initialized; the key and last play
            // event are reset either way.
            if (YukiVideoPlayerManager.getInstance().isInitialized()) {
                YukiVideoPlayerManager.getInstance().stopReceiving(currentChannelKey);
            }
        }

        currentChannelKey = -1;
        lastPlayEvent = -1;
    }

    VideoPlayerLogger getLogger() {
        return logger;
    }

    /**
     * Messages are dropped when no logger is set, including the constructor's, since the logger
     * can only be set afterwards.
     */
    private void log(final String message) {
        if (logger != null) {
            logger.log(getPlayerName(), message);
        } else {
            getPlayerName();
        }
    }

    @Override
    public LogEventDataModel generateEvent(LogEventType eventType) {
        // A null type yields null; stop events get the LogStopEventDataModel subclass so
        // stop-specific fields can be filled.
        if (eventType == null) {
            return null;
        }

        LogEventDataModel model;
        if (eventType == LogEventType.stop) {
            model = new LogStopEventDataModel();
        } else {
            model = new LogEventDataModel();
        }

        model.ev = eventType;
        // Position is -1 here and in status records because this player tracks no playback
        // position.
        model.pos = -1;
        model.prtc = protocolType;

        return model;
    }

    @Override
    public LogStatusDataModel generateStatus() {
        LogStatusDataModel model = new LogStatusDataModel();

        model.pos = -1;
        model.prtc = protocolType;
        model.mbs = DEFAULT_RECOVER_BUFFER_LENGTH_MS;
        // Round-trip time is likewise reported as -1.
        model.rtt = -1;

        return model;
    }

    @Override
    public LogHeaderDataModel generateHeader() {
        log("generateHeader ");

        // This local is only a fallback: model.id prefers the field set by setStreamId when that
        // is non-empty.
        String streamId = "unknown";
        String ua = "LINE LIVE/" + getVersionName(getContext());
        String countryCode = "unknown";
        String uid = "unknown";

        if(currentContentUri != null) {
            List<String> pathSegments = currentContentUri.getPathSegments();
            try {
                // Uses the last path segment minus its first two characters. For example, segments
                // ["live", "xy1234"] give "1234". With one segment or fewer the value stays
                // "unknown", and a last segment shorter than two characters throws and is ignored,
                // also keeping "unknown".
                streamId = (pathSegments != null && pathSegments.size() > 1) ? pathSegments.get(pathSegments.size() - 1).substring(2) : "unknown";
            } catch(Exception ignored) {}
        }

        // The referent is read once and checked, since getContext() returns null once the Context
        // is collected.
        final Context currentContext = getContext();
        if(currentContext != null) {
            // Stays "unknown" when the context is gone or the preference is absent.
            countryCode = currentContext.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("COUNTRY_CODE", "unknown");
        }

        // The uid comes from the shared manager arguments under key "ud", so every player reports
        // the same value.
        if(getArguments() != null) {
            uid = getArguments().getString("ud", "unknown");
        }

        LogHeaderDataModel model = new LogHeaderDataModel();

        model.id = !TextUtils.isEmpty(this.streamId) ? this.streamId : streamId;
        model.sc = "p7";
        model.url = currentContentUri != null ? currentContentUri.toString() : "unknown";
        // Builds the form "<agent> (Android;U;<release>;<country>)" with fixed US locale
        // formatting.
        model.ua = String.format(Locale.US, "%s (Android;U;%s;%s)", ua, Build.VERSION.RELEASE, countryCode);
        model.nt = ExoPlayerRemoteLogger.getNetworkType(getContext());
        // A network type of "w" fixes the class to WIFI; any other type looks the class up.
        model.nc = model.nt.equals("w") ? "WIFI" : ExoPlayerRemoteLogger.getNetworkClass(getContext());
        model.nd = ExoPlayerRemoteLogger.getNetworkDetail(getContext());
        model.pt = "app";
        model.os = "android";
        model.uq = ExoPlayerRemoteLogger.getDeviceId(getContext());
        model.vt = "live";
        model.ud = uid;
        model.mcc = DeviceInfo.getMCC(getContext());
        model.mnc = DeviceInfo.getMNC(getContext());

        return model;
    }

    /**
     * Any exception, including a null context, leaves "unknown"; a null versionName is returned as
     * null. Synchronized on the class.
     */
    public synchronized static String getVersionName(Context context) {
        String version = "unknown";
        try {
            final PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     * Support is decided entirely by whether the service factory can prepare with this context.
     */
    public static boolean isSupportPlaying(@NonNull Context context) {
        return YukiLiveServiceFactory.prepare(context);
    }

    @Override
    public Map<String, String> getDebugInfo() {
        // Both timings come from the shared manager, not from this instance, so every player
        // reports the same numbers at a given moment.
        final Map<String,String> map = new HashMap<>();
        map.put("AudioConnectionTime", Integer.toString(YukiVideoPlayerManager.getInstance().getAudioConnectionTime()));
        map.put("VideoConnectionTime", Integer.toString(YukiVideoPlayerManager.getInstance().getVideoConnectionTime()));
        return map;
    }
}
