/*
 * Hosts video players keyed by a client-chosen channel string and exposes them to other components
 * through the IVideoPlayerService binder. Each binder call on the stub is forwarded to a protected
 * method that looks up the channel's VideoPlayer in playerMap and delegates to it, or returns a
 * fixed default when the channel has no player. Player events travel back through a per-channel
 * MyVideoPlayerListener or MyVideoPlayerLogger, which fan them out to the RemoteCallbackList of
 * clients registered for that channel. Players and arguments are guarded by the service monitor
 * and the callback maps by their own monitors; whenever both are held, the service monitor is
 * taken first.
 */
package com.linecorp.videoplayer.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.linecorp.videoplayer.ContentType;
import com.linecorp.videoplayer.IVideoPlayerListener;
import com.linecorp.videoplayer.IVideoPlayerLogger;
import com.linecorp.videoplayer.IVideoPlayerService;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerFactory;
import com.linecorp.videoplayer.VideoPlayerListener;
import com.linecorp.videoplayer.VideoPlayerLogger;
import com.linecorp.videoplayer.media.MediaPlayerException;

import java.util.HashMap;
import java.util.Map;

/**
 * Nearly every operation is a protected method that the stub calls, so a subclass can change
 * behaviour per call; createPlayerInstance and the three foreground-service methods are the most
 * direct hooks. A channel must be created with createPlayer before setSurface, prepare, start and
 * the other per-player calls do anything, but listeners, loggers and arguments can be registered
 * for a channel in advance.
 */
public class VideoPlayerService extends Service {

    private static final String TAG = "VideoPlayerService";

    /**
     * Guarded by the service lock, which createPlayer, destroyPlayer and the per-channel accessors
     * all hold.
     */
    private HashMap<String, VideoPlayer> playerMap = new HashMap<>();
    /**
     * Channel to the client listeners for that channel, locked on the map itself rather than the
     * service monitor. An entry is created by the first addListener, can exist without a player,
     * and is removed when it becomes empty (API 17 and later), when createPlayer fails for the
     * channel, or in onDestroy.
     */
    private final HashMap<String, RemoteCallbackList<IVideoPlayerListener>> listenersMap = new HashMap<>();
    /**
     * Channel to the client loggers for that channel, with the same lifecycle and locking rules as
     * listenersMap, but fed only by log.
     */
    private final HashMap<String, RemoteCallbackList<IVideoPlayerLogger>> loggersMap = new HashMap<>();
    /**
     * Last Bundle given to setArguments for each channel. Neither destroyPlayer nor onDestroy
     * removes entries, so a player created again for the same channel receives the same arguments
     * in createPlayer.
     */
    private HashMap<String, Bundle> argumentsMap = new HashMap<>();

    /**
     * Each method forwards to the service method of the same name with its arguments unchanged.
     * Binder calls arrive on the binder thread pool and may run concurrently, which is why the
     * locking lives in the target methods rather than here.
     */
    private IVideoPlayerService.Stub stub = new IVideoPlayerService.Stub() {
        @Override
        public void setPreferences(int bandWidth, int bandWidthMin, int bandWidthMax,
                                   int connTimeout, int readTimeout, int dropTimeout, int secureMode, int liveCacheSize) throws RemoteException {
            // Arguments are passed by position, so the value this stub receives as secureMode
            // reaches the service method as maxTranscodeConnectionCount.
            VideoPlayerService.this.setPreferences(bandWidth, bandWidthMin, bandWidthMax,
                    connTimeout, readTimeout, dropTimeout, secureMode, liveCacheSize);
        }

        @Override
        public void createPlayer(String channel, String userAgent) throws RemoteException {
            VideoPlayerService.this.createPlayer(channel, userAgent);
        }

        @Override
        public void destroyPlayer(String channel) throws RemoteException {
            VideoPlayerService.this.destroyPlayer(channel);
        }

        @Override
        public void setUserAgent(String channel, String userAgent) throws RemoteException {
            VideoPlayerService.this.setUserAgent(channel, userAgent);
        }

        @Override
        public void addListener(String channel, IVideoPlayerListener l) throws RemoteException {
            VideoPlayerService.this.addListener(channel, l);
        }

        @Override
        public void removeListener(String channel, IVideoPlayerListener l) throws RemoteException {
            VideoPlayerService.this.removeListener(channel, l);
        }

        @Override
        public void addLogger(String channel, IVideoPlayerLogger l) throws RemoteException {
            VideoPlayerService.this.addLogger(channel, l);
        }

        @Override
        public void removeLogger(String channel, IVideoPlayerLogger l) throws RemoteException {
            VideoPlayerService.this.removeLogger(channel, l);
        }

        @Override
        public void setSurface(String channel, Surface surface) throws RemoteException {
            VideoPlayerService.this.setSurface(channel, surface);
        }

        @Override
        public void clearSurface(String channel) throws RemoteException {
            VideoPlayerService.this.clearSurface(channel);
        }

        @Override
        public void prepare(String channel, String uri) throws RemoteException {
            VideoPlayerService.this.prepare(channel, uri);
        }

        @Override
        public void prepareWithContentType(String channel, String uri, ContentType contentType) throws RemoteException {
            VideoPlayerService.this.prepareWithContentType(channel, uri, contentType);
        }

        @Override
        public void start(String channel) throws RemoteException {
            VideoPlayerService.this.start(channel);
        }

        @Override
        public void seekTo(String channel, long pos) throws RemoteException {
            VideoPlayerService.this.seekTo(channel, pos);
        }

        @Override
        public void pause(String channel) throws RemoteException {
            VideoPlayerService.this.pause(channel);
        }

        @Override
        public void release(String channel) throws RemoteException {
            VideoPlayerService.this.release(channel);
        }

        @Override
        public boolean isReleased(String channel) throws RemoteException {
            return VideoPlayerService.this.isReleased(channel);
        }

        @Override
        public boolean isPlaying(String channel) throws RemoteException {
            return VideoPlayerService.this.isPlaying(channel);
        }

        @Override
        public long getDuration(String channel) throws RemoteException {
            return VideoPlayerService.this.getDuration(channel);
        }

        @Override
        public long getCurrentPosition(String channel) throws RemoteException {
            return VideoPlayerService.this.getCurrentPosition(channel);
        }

        @Override
        public long getPlayingTime(String channel) throws RemoteException {
            return VideoPlayerService.this.getPlayingTime(channel);
        }

        @Override
        public int getPid(String channel) throws RemoteException {
            return VideoPlayerService.this.getPid(channel);
        }

        @Override
        public ContentType getCurrentContentType(String channel) throws RemoteException {
            return VideoPlayerService.this.getCurrentContentType(channel);
        }

        @Override
        public String getCurrentContentUri(String channel) throws RemoteException {
            return VideoPlayerService.this.getCurrentContentUri(channel);
        }

        @Override
        public void setArguments(String channel, Bundle arguments) throws RemoteException {
            VideoPlayerService.this.setArguments(channel, arguments);
        }

        @Override
        public Bundle getArguments(String channel) throws RemoteException {
            return VideoPlayerService.this.getArguments(channel);
        }

        @Override
        public boolean isSupportedRtmp(String channel) throws RemoteException {
            return VideoPlayerService.this.isSupportedRtmp(channel);
        }

        @Override
        public boolean isSupportedHls(String channel) throws RemoteException {
            return VideoPlayerService.this.isSupportedHls(channel);
        }

        @Override
        public void setRepeatMode(String channel, int repeatMode) throws RemoteException {
            VideoPlayerService.this.setRepeatMode(channel, repeatMode);
        }

        @Override
        public String getPlayerName(String channel) throws RemoteException {
            return VideoPlayerService.this.getPlayerName(channel);
        }

        @Override
        public void setStreamId(String channel, String streamId) throws RemoteException {
            VideoPlayerService.this.setStreamId(channel, streamId);
        }

        @Override
        public String getYukiPlayerChannelId(String channel) throws RemoteException {
            return VideoPlayerService.this.getYukiPlayerChannelId(channel);
        }

        @Override
        public void startForegroundService(String channel, String title, String message) throws RemoteException {
            VideoPlayerService.this.startForegroundService(channel, title, message);
        }

        @Override
        public void startForegroundServiceWithoutImage(String channel, String title) throws RemoteException {
            VideoPlayerService.this.startForegroundServiceWithoutImage(channel, title);
        }

        @Override
        public void stopForegroundService() throws RemoteException {
            VideoPlayerService.this.stopForegroundService();
        }

        @Override
        public Map<String, String> getDebugInfo(String channel) throws RemoteException {
            return VideoPlayerService.this.getDebugInfo(channel);
        }
    };

    /**
     * Returns true when the remote flag is set, and otherwise only on API level 23 (M) and above;
     * it reads no service state and can be called without a bound service.
     */
    public static boolean isSupportingBackgroundPlay(boolean remote) {
        return remote || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Acts only when the player is a RemoteVideoPlayer; any other VideoPlayer, and null (for which
     * instanceof is false), is ignored without error.
     */
    public static void startForegroundService(VideoPlayer player, String channel, String title, String message) {
        if (player instanceof RemoteVideoPlayer) {
            ((RemoteVideoPlayer) player).startForegroundService(channel, title, message);
        }
    }

    /**
     * Same type check as the three-argument variant: non-remote or null players are ignored.
     */
    public static void startForegroundServiceWithoutImage(VideoPlayer player, String channel, String title) {
        if (player instanceof RemoteVideoPlayer) {
            ((RemoteVideoPlayer) player).startForegroundServiceWithoutImage(channel, title);
        }
    }

    /**
     * Only a RemoteVideoPlayer is asked to stop; anything else, including null, is a no-op.
     */
    public static void stopForegroundService(VideoPlayer player) {
        if (player instanceof RemoteVideoPlayer) {
            ((RemoteVideoPlayer) player).stopForegroundService();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The same stub instance is returned for every binding, so all bound clients share one set
        // of channels, players and callback lists.
        return stub;
    }

    /**
     * Passed to the static factory rather than to any channel, so it carries no channel and
     * touches none of this service's maps.
     */
    protected void setPreferences(int bandWidth, int bandWidthMin, int bandWidthMax,
                                  int connTimeout, int readTimeout, int dropTimeout,
                                  int maxTranscodeConnectionCount, int liveCacheSize) {
        VideoPlayerFactory.setPreferences(bandWidth, bandWidthMin, bandWidthMax, connTimeout, readTimeout,
                dropTimeout, maxTranscodeConnectionCount, liveCacheSize);
    }

    /**
     * Keeps an existing player when canPlay accepts it for the given string, otherwise destroys it
     * and builds a new one. Holding the service monitor makes the check, the destroy and the
     * insert one step for concurrent binder callers; the nested destroyPlayer call re-enters the
     * same monitor, which Java allows.
     */
    protected synchronized void createPlayer(String channel, String userAgent) {
        if (playerMap.containsKey(channel)) {
            VideoPlayer player = playerMap.get(channel);
            // canPlay receives the userAgent argument as its string; when it returns true the
            // method returns with the old player, its listener, logger and arguments untouched.
            if (canPlay(player, userAgent)) {
                return;
            }
            // Releases and removes the old player before the new one exists, so for this moment
            // the channel has no player and accessors on other threads (blocked on this monitor
            // until it returns) never observe the gap.
            destroyPlayer(channel);
        }

        // The factory result may be null; the else branch below handles that case.
        VideoPlayer player = createPlayerInstance(channel, userAgent);

        if (player != null) {
            // Players report events without a channel, so the wrappers carry the channel and route
            // each event to that channel's client lists.
            player.setVideoPlayerListener(new MyVideoPlayerListener(channel));
            player.setVideoPlayerLogger(new MyVideoPlayerLogger(channel));
            // Null when setArguments was never called for this channel, in which case null is
            // passed to the player.
            player.setArguments(argumentsMap.get(channel));
            // The player is stored only after it is fully wired, so no accessor can reach a player
            // lacking its listener, logger or arguments.
            playerMap.put(channel, player);
        } else {
            // On failure the channel's clients are dropped, and they must call addListener or
            // addLogger again after a later successful createPlayer. The callback-map locks are
            // taken inside the service monitor here, the same order used in onDestroy.
            synchronized (listenersMap) {
                if (listenersMap.containsKey(channel)) {
                    listenersMap.remove(channel);
                }
            }
            synchronized (loggersMap) {
                if (loggersMap.containsKey(channel)) {
                    loggersMap.remove(channel);
                }
            }
        }
    }

    private boolean canPlay(VideoPlayer player, String uri) {
        // startsWith is called on the argument directly, so a null string throws
        // NullPointerException here, inside createPlayer.
        if (uri.startsWith("rtmp")) {
            if (player.isSupportedRtmp()) {
                return true;
            }
        } else if (uri.startsWith("http")) {
            if (player.isSupportedHls()) {
                return true;
            }
        }
        return false;
    }

    protected VideoPlayer createPlayerInstance(String channel, String userAgent) {
        // The channel parameter is not used; each call asks the factory for a new player built
        // with the application context, the given user agent and false as its last argument.
        // Subclasses can override this to supply their own player.
        return VideoPlayerFactory.createOptimalPlayer(getApplicationContext(), userAgent, false);
    }

    /**
     * Releases the player and removes it from the map, so later calls on the channel behave as if
     * no player had existed. Listeners, loggers and arguments for the channel are kept, and an
     * unknown channel is a no-op.
     */
    protected synchronized void destroyPlayer(String channel) {
        if (playerMap.containsKey(channel)) {
            VideoPlayer player = playerMap.get(channel);
            if (player != null) {
                player.release();
            }
            playerMap.remove(channel);
        }
    }

    /**
     * Applies only to a live player and is not remembered; a player created later takes its user
     * agent from the createPlayer argument instead.
     */
    protected synchronized void setUserAgent(String channel, String userAgent) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            player.setUserAgent(userAgent);
        }
    }

    /**
     * Needs no player for the channel, so clients can subscribe before createPlayer.
     * RemoteCallbackList does not add a callback whose binder is already registered, so repeated
     * calls do not duplicate events.
     */
    protected void addListener(String channel, IVideoPlayerListener listener) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> listeners = listenersMap.get(channel);
            if (listeners == null) {
                listeners = new RemoteCallbackList<IVideoPlayerListener>();
                listenersMap.put(channel, listeners);
            }
            listeners.register(listener);
        }
    }

    /**
     * Unknown channels are ignored. After unregistering, an empty list is removed so that
     * listenersMap does not keep entries for idle channels.
     */
    protected void removeListener(String channel, IVideoPlayerListener listener) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> listeners = listenersMap.get(channel);
            if (listeners == null) {
                return;
            }
            listeners.unregister(listener);
            //API Level >= 17
            if (Build.VERSION.SDK_INT > 16) {
                if(listeners.getRegisteredCallbackCount() == 0){
                    listenersMap.remove(channel);
                }
            } else {
                // Below API 17 the channel's whole list is discarded after one removal, including
                // any other listeners still registered on it.
                listenersMap.remove(channel);
            }
        }
    }

    /**
     * Logger counterpart of addListener, with the same lazy list creation and duplicate handling,
     * under the loggersMap lock.
     */
    protected void addLogger(String channel, IVideoPlayerLogger logger) {
        synchronized (loggersMap) {
            RemoteCallbackList<IVideoPlayerLogger> loggerList = loggersMap.get(channel);
            if (loggerList == null) {
                loggerList = new RemoteCallbackList<>();
                loggersMap.put(channel, loggerList);
            }
            loggerList.register(logger);
        }
    }

    /**
     * Logger counterpart of removeListener, with the same API-level split for dropping the
     * channel's list.
     */
    protected void removeLogger(String channel, IVideoPlayerLogger logger) {
        synchronized (loggersMap) {
            RemoteCallbackList<IVideoPlayerLogger> loggerList = loggersMap.get(channel);
            if (loggerList == null) {
                return;
            }
            loggerList.unregister(logger);
            //API Level >= 17
            if (Build.VERSION.SDK_INT > 16) {
                if(loggerList.getRegisteredCallbackCount() == 0){
                    loggersMap.remove(channel);
                }
            } else {
                loggersMap.remove(channel);
            }
        }
    }

    /**
     * Forwarded only when the channel has a player; the surface is not stored, so one set before
     * createPlayer is lost and must be set again.
     */
    protected synchronized void setSurface(String channel, Surface surface) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    protected synchronized void clearSurface(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            player.clearSurface();
        }
    }

    /**
     * The URI string is parsed with Uri.parse, which does not validate it; any problem with the
     * content surfaces later through the player's error callbacks, if at all.
     */
    protected synchronized void prepare(String channel, String uri) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            player.prepare(Uri.parse(uri));
        }
    }

    /**
     * Same as prepare, but passes the caller's ContentType through to the player unchanged.
     */
    protected synchronized void prepareWithContentType(String channel, String uri, ContentType contentType) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            player.prepareWithContentType(Uri.parse(uri), contentType);
        }
    }

    /**
     * Declared public, unlike its neighbours, so code outside subclasses can start a channel
     * directly; it still holds the service monitor.
     */
    public synchronized void start(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            player.start();
        }
    }

    protected synchronized void seekTo(String channel, long pos) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            player.seekTo(pos);
        }
    }

    protected synchronized void pause(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Unlike destroyPlayer, the released player stays in playerMap, so isReleased and the other
     * accessors keep asking it rather than returning their defaults.
     */
    protected synchronized void release(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            player.release();
        }
    }

    /**
     * A channel with no player, never created or already destroyed, reports true, so callers
     * cannot tell "released" from "absent".
     */
    protected synchronized boolean isReleased(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            return player.isReleased();
        }
        return true;
    }

    /**
     * Each capability and state query below returns false when the channel has no player.
     */
    protected synchronized boolean isPlaying(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    protected synchronized boolean isSupportedRtmp(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            return player.isSupportedRtmp();
        }
        return false;
    }

    protected synchronized boolean isSupportedHls(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            return player.isSupportedHls();
        }
        return false;
    }

    protected synchronized void setRepeatMode(String channel, int repeatMode) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            player.setRepeatMode(repeatMode);
        }
    }

    /**
     * An empty string, not null, stands for "no player" here and in getYukiPlayerChannelId.
     */
    protected synchronized String getPlayerName(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            return player.getPlayerName();
        }
        return "";
    }

    protected synchronized String getYukiPlayerChannelId(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            return player.getYukiPlayerChannelId();
        }
        return "";
    }

    /**
     * Zero is returned for a missing player by this and the next three getters, so a zero result
     * does not by itself show that a player exists.
     */
    protected synchronized long getDuration(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    protected synchronized long getCurrentPosition(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    protected synchronized long getPlayingTime(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            return player.getPlayingTime();
        }
        return 0;
    }

    protected synchronized int getPid(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            return player.getPid();
        }
        return 0;
    }

    /**
     * ContentType.UNKNOWN is the default when no player is registered for the channel.
     */
    protected synchronized ContentType getCurrentContentType(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            return player.getCurrentContentType();
        }
        return ContentType.UNKNOWN;
    }

    /**
     * Returns null both when the channel has no player and when the player has no current URI;
     * otherwise the Uri is turned back into its string form.
     */
    protected synchronized String getCurrentContentUri(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            final Uri contentUri = player.getCurrentContentUri();
            if (contentUri != null) {
                return contentUri.toString();
            }
        }
        return null;
    }

    /**
     * The Bundle is stored before the player check, so arguments set ahead of createPlayer are
     * applied when the player is built; a null Bundle is stored as well and later passed on as
     * null.
     */
    protected synchronized void setArguments(String channel, Bundle arguments) {
        argumentsMap.put(channel, arguments);

        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            player.setArguments(arguments);
        }
    }

    /**
     * Returns the stored Bundle itself, or a new empty Bundle that is not stored, so a caller
     * changing that empty Bundle affects nothing.
     */
    protected synchronized Bundle getArguments(String channel) {
        Bundle bundle = argumentsMap.get(channel);
        if (bundle == null) {
            return new Bundle();
        }
        return bundle;
    }

    protected synchronized void setStreamId(String channel, String streamId) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            player.setStreamId(streamId);
        }
    }

    /**
     * Returns whatever map the player provides, or a new empty HashMap when the channel has no
     * player.
     */
    protected synchronized Map<String, String> getDebugInfo(String channel) {
        VideoPlayer player = playerMap.get(channel);
        if (player != null) {
            return player.getDebugInfo();
        }
        return new HashMap<>();
    }

    /**
     * Reached through the stub; a subclass overrides it to run the channel in the foreground.
     */
    protected void startForegroundService(String channel, String title, String message) {
        // do nothing.
    }

    protected void startForegroundServiceWithoutImage(String channel, String title) {
        // do nothing.
    }

    /**
     * Takes no channel, so an override acts on the service as a whole rather than one player.
     */
    protected void stopForegroundService() {
        // do nothing.
    }

    /**
     * Every broadcast method below follows this pattern. The listenersMap lock keeps add and
     * remove from changing the channel's list mid-broadcast and stops two threads from
     * broadcasting on one list at once, which RemoteCallbackList does not allow. It does not touch
     * the service monitor, so a player raising events never waits on it.
     */
    protected void onPlayerReady(String channel, VideoPlayer player) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            // With no list for the channel, n is 0 and the loop is skipped; with three registered
            // clients, n is 3 and each is called once, in list order.
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onPlayerReady(channel);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            // finishBroadcast must pair with beginBroadcast, so it runs only when a list existed
            // and beginBroadcast was actually called.
            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same broadcast pattern as onPlayerReady; the player argument is not sent to clients, only
     * the channel.
     */
    protected void onPreparing(String channel, VideoPlayer player) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onPreparing(channel);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same broadcast pattern; only the channel is sent to clients.
     */
    protected void onPrepared(String channel, VideoPlayer player) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onPrepared(channel);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same broadcast pattern; only the channel is sent to clients.
     */
    protected void onBuffering(String channel, VideoPlayer player) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onBuffering(channel);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same broadcast pattern, also passing playWhenReady through unchanged.
     */
    protected void onPlaying(String channel, VideoPlayer player, boolean playWhenReady) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onPlaying(channel, playWhenReady);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same broadcast pattern; only the channel is sent to clients.
     */
    protected void onPaused(String channel, VideoPlayer player) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onPaused(channel);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same broadcast pattern; only the channel is sent to clients.
     */
    protected void onCompletion(String channel, VideoPlayer player) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onCompletion(channel);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    protected void onError(String channel, VideoPlayer player, Throwable error) {
        new StringBuilder().append("onError(player = ").append(player).append(")");

        // Clients receive 0 unless the throwable is a MediaPlayerException, whose own code is sent
        // instead; for example an IllegalStateException arrives as code 0 with its message.
        int errorCode = 0;
        if (error instanceof MediaPlayerException) {
            errorCode = ((MediaPlayerException) error).getErrorCode();
        }

        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    // error is dereferenced for its message, so it must be non-null whenever the
                    // channel has at least one listener.
                    callback.onError(channel, errorCode, error.getMessage());
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same broadcast pattern; reason and message go to clients exactly as the player reported
     * them.
     */
    protected void onIOError(String channel, VideoPlayer player, int reason, String message) {
        new StringBuilder().append("onIOError(reason = ").append(reason).append(", message = , ").append(message).append(")");

        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onIOError(channel, reason, message);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Called by the listener wrapper without a player argument, since the player does not pass one
     * for this event.
     */
    protected void onVideoSizeChanged(String channel, int width, int height, float pixelWidthHeightRatio) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onVideoSizeChanged(channel, width, height, pixelWidthHeightRatio);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same broadcast pattern, passing the five frame and buffering counters unchanged.
     */
    protected void onTracksSelected(String channel, long videoDecodedFrames, long videoDroppedFrames, long videoRenderedFrames, long videoInitialBufferedPeriodMs, long videoBufferedPeriodMs) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onTracksSelected(channel,videoDecodedFrames,videoDroppedFrames,videoRenderedFrames,videoInitialBufferedPeriodMs,videoBufferedPeriodMs);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same broadcast pattern; the duration value is forwarded with no unit conversion.
     */
    protected void onShouldStartPlayback(String channel, long bufferedDurationUs, boolean rebuffering, boolean isPlaying) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onShouldStartPlayback(channel, bufferedDurationUs, rebuffering, isPlaying);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same broadcast pattern; the type string and flags are passed through unchanged.
     */
    protected void onShouldContinueLoading(String channel,long bufferedDurationUs, String type, boolean isSeekRequested, boolean isPlaying) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onShouldContinueLoading(channel, bufferedDurationUs,type,isSeekRequested,isPlaying);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same broadcast pattern for the dropped-frame count and elapsed time.
     */
    protected void onFpsChanged(String channel, int droppedFrame, int worstElapsedMs) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onFpsChanged(channel, droppedFrame, worstElapsedMs);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Same broadcast pattern; the volume value is sent unchanged.
     */
    protected void onVolumeChanged(String channel, VideoPlayer player, int volume) {
        synchronized (listenersMap) {
            RemoteCallbackList<IVideoPlayerListener> callbacks = listenersMap.get(channel);
            int n = (callbacks != null ? callbacks.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerListener callback = callbacks.getBroadcastItem(i);
                try {
                    callback.onVolumeChanged(channel, volume);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (callbacks != null) {
                callbacks.finishBroadcast();
            }
        }
    }

    /**
     * Reached only through MyVideoPlayerLogger and uses the loggersMap lock, so logging never
     * blocks on or is blocked by listener broadcasts.
     */
    private void log(String channel, String message) {
        synchronized (loggersMap) {
            RemoteCallbackList<IVideoPlayerLogger> loggerList = loggersMap.get(channel);
            int n = (loggerList != null ? loggerList.beginBroadcast() : 0);
            for (int i = 0; i < n; i++) {
                IVideoPlayerLogger callback = loggerList.getBroadcastItem(i);
                try {
                    callback.log(channel, message);
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                }
            }

            if (loggerList != null) {
                loggerList.finishBroadcast();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to re-create the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }

    @Override
    public synchronized void onDestroy() {
        for (VideoPlayer player : playerMap.values()) {
            if (player != null) {
                player.release();
            }
        }
        playerMap.clear();
        synchronized (listenersMap) {
            for (RemoteCallbackList<IVideoPlayerListener> listeners : listenersMap.values()) {
                listeners.kill();
            }
            listenersMap.clear();
        }
        synchronized (loggersMap) {
            for (RemoteCallbackList<IVideoPlayerLogger> loggerList : loggersMap.values()) {
                loggerList.kill();
            }
            loggersMap.clear();
        }
        super.onDestroy();
    }

    /**
     * Bridges one player to one channel. Each event is forwarded with the stored channel (tag) to
     * the matching service method, which is where the fan-out to clients happens.
     */
    class MyVideoPlayerListener implements VideoPlayerListener {
        private final String tag;

        public MyVideoPlayerListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onPlayerReady(VideoPlayer player) {
            VideoPlayerService.this.onPlayerReady(tag, player);
        }

        @Override
        public void onPreparing(VideoPlayer player) {
            VideoPlayerService.this.onPreparing(tag, player);
        }

        @Override
        public void onPrepared(VideoPlayer player) {
            VideoPlayerService.this.onPrepared(tag, player);
        }

        @Override
        public void onBuffering(VideoPlayer player) {
            VideoPlayerService.this.onBuffering(tag, player);
        }

        @Override
        public void onPlaying(VideoPlayer player, boolean playWhenReady) {
            VideoPlayerService.this.onPlaying(tag, player, playWhenReady);
        }

        @Override
        public void onPaused(VideoPlayer player) {
            VideoPlayerService.this.onPaused(tag, player);
        }

        @Override
        public void onCompletion(VideoPlayer player) {
            VideoPlayerService.this.onCompletion(tag, player);
        }

        @Override
        public void onError(VideoPlayer player, Throwable error) {
            VideoPlayerService.this.onError(tag, player, error);
        }

        @Override
        public void onIOError(VideoPlayer player, int reason, String message) {
            VideoPlayerService.this.onIOError(tag, player, reason, message);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            VideoPlayerService.this.onVideoSizeChanged(tag, width, height, pixelWidthHeightRatio);
        }

        @Override
        public void onTracksSelected(long videoDecodedFrames, long videoDroppedFrames, long videoRenderedFrames, long videoInitialBufferedPeriodMs, long videoBufferedPeriodMs) {
            VideoPlayerService.this.onTracksSelected(tag, videoDecodedFrames, videoDroppedFrames, videoRenderedFrames, videoInitialBufferedPeriodMs, videoBufferedPeriodMs);
        }

        @Override
        public void onShouldStartPlayback(long bufferedDurationUs, boolean rebuffering, boolean isPlaying) {
            VideoPlayerService.this.onShouldStartPlayback(tag, bufferedDurationUs, rebuffering, isPlaying);
        }

        @Override
        public void onShouldContinueLoading(long bufferedDurationUs, String type, boolean isSeekRequested, boolean isPlaying) {
            VideoPlayerService.this.onShouldContinueLoading(tag, bufferedDurationUs,type,isSeekRequested,isPlaying);
        }

        @Override
        public void onFpsChanged(int droppedFrame, int worstElapsedMs) {
            VideoPlayerService.this.onFpsChanged(tag, droppedFrame, worstElapsedMs);
        }

        @Override
        public void onVolumeChanged(VideoPlayer player, int volume) {
            VideoPlayerService.this.onVolumeChanged(tag, player, volume);
        }
    }

    /**
     * Bridges one player's log output to the loggers of the channel it was created for.
     */
    class MyVideoPlayerLogger implements VideoPlayerLogger {
        private final String tag;

        public MyVideoPlayerLogger(String tag) {
            this.tag = tag;
        }

        @Override
        public void log(String channel, String message) {
            // The channel argument from the player is ignored; the stored tag chooses which
            // clients receive the message.
            VideoPlayerService.this.log(tag, message);
        }
    }
}
