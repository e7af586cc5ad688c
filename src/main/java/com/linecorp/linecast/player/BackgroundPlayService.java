/*
 * Plays a stream's audio in the background by binding to LiveVideoPlayerService and controlling
 * its "main" player through the IVideoPlayerService binder. onStartCommand handles three actions:
 * START_BACKGROUND_PLAY, UPDATE_PLAY_PAUSE and STOP_BACKGROUND_PLAY. The start action stores the
 * play info, registers playerListener and asks the player to prepare the URL. Player callbacks are
 * moved to the main looper, where updatePlayState takes or drops the wake and Wi-Fi locks and
 * rebuilds the media session and foreground notification from playInfo. The fields shouldPlay and
 * startPosition carry the start request over to onPrepared, which seeks and then starts or pauses
 * the player; stopPlayback undoes all of this.
 */
package com.linecorp.linecast.player;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.LaunchActivity;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.videoplayer.IVideoPlayerListener;
import com.linecorp.videoplayer.IVideoPlayerService;

/**
 * Supports background audio play. Controls the state of the media session and the playback notification.
 */
public class BackgroundPlayService extends Service {
    /**
     * Both lock tags below are built from LiveVideoPlayerService's simple name plus a suffix.
     */
    private static final String logTag = LiveVideoPlayerService.class.getSimpleName();
    private static final String wakeLockTag = logTag + ":wakelock";
    private static final String wifiLockTag = logTag + ":wifilock";

    /**
     * Holds the binder proxy, which is null until onServiceConnected and again after
     * onServiceDisconnected, so every use checks for null first.
     */
    private IVideoPlayerService playerService;
    /**
     * updateMediaSession creates this lazily and releaseMediaSession sets it back to null, which
     * the cover-art callback checks before writing.
     */
    private MediaSessionCompat mediaSession;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    /**
     * Holds the stream details from the last intent that carried "extra_broadcast_detail" and
     * keeps them across later intents; while this is null, notification and session updates are
     * skipped.
     */
    private PlayInfoView playInfo;

    /**
     * Set from the start intent before prepare and read in onPrepared to choose between start and
     * pause. onPrepared then resets it to true, so a later onPrepared without a new request starts
     * playback.
     */
    private boolean shouldPlay;
    /**
     * Holds the offset for the seek in onPrepared, where 0 means no seek; it is cleared after one
     * seek and is only assigned for streams that are not on air.
     */
    private long startPosition;

    /*
     Binds to LiveVideoPlayerService to control its "main" player.
    */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // Playback state is pushed as soon as the binding arrives, even before any
        // START_BACKGROUND_PLAY has been handled, as the main player reports it.
        public final void onServiceConnected(final ComponentName className, final IBinder service) {
            // Wraps the raw IBinder in a proxy for remote calls to the player service.
            playerService = IVideoPlayerService.Stub.asInterface(service);
            try {
                // If playInfo is still null, this only changes the locks, because
                // updateNotificationForState returns early.
                updatePlayState(playerService.isPlaying("main"));
            } catch (RemoteException e) {
                Logger.log(e);
            }
        }

        public final void onServiceDisconnected(final ComponentName className) {
            // Once this is null, later intents and posted runnables skip their remote calls. The
            // listener is registered again only by the next START_BACKGROUND_PLAY that runs while
            // bound.
            playerService = null;
        }
    };

    /*
     Listens to player callbacks to update the playback state.
    */
    private final IVideoPlayerListener.Stub playerListener = new IVideoPlayerListener.Stub() {
        @Override
        public final void onTracksSelected(String id, long v, long a, long aa, long av, long t) throws RemoteException {

        }

        @Override
        public final void onPrepared(String id) throws RemoteException {
            // Events for any player id other than "main" are ignored.
            if (!"main".equals(id)) {
                return;
            }
            // Callbacks arrive on a binder thread; posting to the main looper keeps the field
            // reads and the seek and start calls on the thread that runs onStartCommand.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The binding may have dropped between the callback and the moment this
                    // runnable runs.
                    if (playerService == null) {
                        return;
                    }
                    try {
                        // Example: START with extra_start_position 30000 on a stream that is not
                        // on air sets this to 30000, so seekTo("main", 30000) runs once and the
                        // field drops back to 0.
                        if (startPosition > 0) {
                            playerService.seekTo("main", startPosition);
                            startPosition = 0;
                        }
                        if (shouldPlay) {
                            playerService.start("main");
                        } else {
                            playerService.pause("main");
                        }
                        shouldPlay = true;
                    } catch (RemoteException e) {
                        Logger.log(e);
                    }
                }
            });
        }

        @Override
        public final void onPlayerReady(String id) throws RemoteException {}

        @Override
        public final void onPlaying(String id, boolean playWhenReady) throws RemoteException {
            if (!"main".equals(id)) {
                return;
            }
            // postPlayState moves the update to the main looper; playing true acquires both locks
            // and shows the Pause action.
            postPlayState(true);
        }

        @Override
        public final void onPaused(String id) throws RemoteException {
            if (!"main".equals(id)) {
                return;
            }
            // A pause drops the locks but keeps the notification, now with a Play action.
            postPlayState(false);
        }

        @Override
        public final void onPreparing(String id) throws RemoteException {}

        @Override
        public final void onBuffering(String id) throws RemoteException {}

        @Override
        public final void onShouldStartPlayback(String id,
                long bufferedDurationMs,
                boolean enoughBufferToStart,
                boolean isInitialPlayback) throws RemoteException {}

        @Override
        public final void onShouldContinueLoading(String id,
                long bufferedDurationUs,
                String requestUrl,
                boolean isInitialPlayback,
                boolean enoughBufferToPlay) throws RemoteException {}

        @Override
        public final void onIOError(String id, int code, String message) throws RemoteException {}

        @Override
        public final void onCompletion(String id) throws RemoteException {
            if (!"main".equals(id)) {
                return;
            }
            // Completion is treated like a pause, so the notification stays with a Play action.
            postPlayState(false);
        }

        @Override
        public final void onError(String id, int time, String what) throws RemoteException {

        }

        @Override
        public void onVideoSizeChanged(String id, int width, int height, float pixelWidthHeightRatio)
                throws RemoteException {
        }

        @Override
        public void onFpsChanged(String id, int deltaSumFrameCount, int sumFrameCount) {
        }

        @Override
        public void onVolumeChanged(String id, int propVolume) throws RemoteException {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The partial wake lock keeps the CPU running with the screen off, and the Wi-Fi lock
        // keeps the radio up while streaming. Both are only created here and are acquired in
        // updatePlayState.
        wakeLock = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, wifiLockTag);
        // BIND_AUTO_CREATE starts LiveVideoPlayerService if it is not running. The connection
        // arrives later through serviceConnection, so onStartCommand may still see a null
        // playerService.
        bindService(new Intent(this, LiveVideoPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Detaches the listener but keeps the "main" player. It must run before unbindService
        // because it still calls playerService.
        stopPlayback(false);
        unbindService(serviceConnection);
        // The isHeld checks skip releasing a lock that stopPlayback already dropped.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is controlled by start intents only, so binding returns null.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the task stops playback and also releases the "main" player.
        stopPlayback(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process is killed delivers a null intent; nothing is resumed
        // in that case.
        if (intent == null) {
            return START_STICKY;
        }
        final String action = intent.getAction();
        final Bundle extras = intent.getExtras();

        if (action != null) {
            switch (action) {
                case "com.linecorp.linelive.action.START_BACKGROUND_PLAY":
                    // These locals shadow the fields and keep the defaults of 0 and true when the
                    // extras leave out a key.
                    long startPosition = 0;
                    boolean shouldPlay = true;
                    if (extras != null) {
                        if (extras.containsKey("extra_broadcast_detail")) {
                            // If the key is absent, the playInfo from an earlier intent stays in
                            // use.
                            playInfo = (PlayInfoView) extras.getSerializable("extra_broadcast_detail");
                        }
                        if (extras.containsKey("extra_is_playing")) {
                            shouldPlay = extras.getBoolean("extra_is_playing");
                        }
                        if (extras.containsKey("extra_start_position")) {
                            startPosition = extras.getLong("extra_start_position");
                        }
                    }

                    // Without a binding or play info the request is dropped, and nothing retries
                    // it when the binding arrives later.
                    if (playerService != null && playInfo != null) {
                        try {
                            // A failure to add the listener is ignored, and prepare is still
                            // attempted.
                            playerService.addListener("main", playerListener);
                        } catch (RemoteException ignored) {}

                        final String url = playInfo.getPlayUrl();
                        if (url != null) {
                            // The fields are copied only when a URL exists, since onPrepared
                            // follows a prepare call.
                            this.shouldPlay = shouldPlay;
                            // For on-air streams the requested offset is not stored.
                            if (!playInfo.getStream().isOnAir()) {
                                this.startPosition = startPosition;
                            }
                            try {
                                playerService.prepare("main", url);
                            } catch (RemoteException ignored) {}
                        }
                        // This reads the field, so with a null URL the earlier shouldPlay value
                        // decides the locks and the notification state.
                        updatePlayState(this.shouldPlay);
                    }
                    break;
                case "com.linecorp.linelive.action.UPDATE_PLAY_PAUSE":
                    try {
                        if (playerService != null) {
                            // The toggle follows the player's actual state; the onPlaying or
                            // onPaused callback that results then updates the notification.
                            if (playerService.isPlaying("main")) {
                                playerService.pause("main");
                            } else {
                                playerService.start("main");
                            }
                        }
                    } catch (RemoteException e) {
                        Logger.log(e);
                    }
                    break;
                case "com.linecorp.linelive.action.STOP_BACKGROUND_PLAY":
                    // Without the extra, the player is only detached and not released.
                    boolean releasePlayer = false;
                    if (extras != null && extras.containsKey("extra_is_release_player")) {
                        releasePlayer = extras.getBoolean("extra_is_release_player");
                    }
                    stopPlayback(releasePlayer);
                    break;
                default:
                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * Releases the held locks, ends the media session on Lollipop and above, detaches the
     * listener, optionally releases the player, and removes the foreground notification. Each step
     * checks state first, so calling it again, as onDestroy does after a stop intent, releases
     * nothing twice.
     */
    private void stopPlayback(boolean release) {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            releaseMediaSession();
        }
        if (playerService != null) {
            try {
                // If removeListener throws, the release below is skipped as well.
                playerService.removeListener("main", playerListener);
                if (release) {
                    playerService.release("main");
                }
            } catch (RemoteException ignored) {}
        }
        // Passing true also removes the notification.
        stopForeground(true);
    }

    /**
     * Locks follow the play state: acquire when playing, release when paused. The notification is
     * rebuilt and the media session updated each time.
     */
    private void updatePlayState(boolean playing) {
        if (playing) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
            updateNotificationForState(PlaybackStateCompat.STATE_PLAYING);
        } else {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            updateNotificationForState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    /**
     * Listener callbacks use this so that the locks, the session and the notification are always
     * changed on the main thread.
     */
    private void postPlayState(final boolean playing) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updatePlayState(playing);
            }
        });
    }

    private void showNotification(String title, String text, boolean playing) {
        // Without a binding no notification is posted, and so startForeground is not called
        // either.
        if (playerService == null) {
            return;
        }
        Intent notificationIntent = new Intent(getApplicationContext(), LaunchActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
        // LaunchActivity.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setContentIntent(pendingNotificationIntent);

        builder.setSmallIcon(com.linecorp.live.R.drawable.ic_notification);
        builder.setContentTitle(title);
        builder.setContentText(text);
        // An ongoing notification cannot be swiped away while playback is active.
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        final Bitmap bitmapCoverThumbnail = BitmapFactory.decodeResource(getResources(), com.linecorp.live.R.drawable.ic_launcher);
        if (bitmapCoverThumbnail != null) {
            builder.setLargeIcon(bitmapCoverThumbnail);
        }
        // The single action sends UPDATE_PLAY_PAUSE back to this service; its icon and label show
        // what pressing it will do.
        if (playing) {
            builder.addAction(createNotificationAction(com.linecorp.live.R.drawable.img_live_ic_player_pause, "Pause", "com.linecorp.linelive.action.UPDATE_PLAY_PAUSE"));
        } else {
            builder.addAction(createNotificationAction(com.linecorp.live.R.drawable.img_live_ic_player_play, "Play", "com.linecorp.linelive.action.UPDATE_PLAY_PAUSE"));
        }

        // Using the same id 10001 on each call replaces the notification rather than adding
        // another.
        startForeground(10001, builder.build());
    }

    private NotificationCompat.Action createNotificationAction(int iconId, String label, String action) {
        // Targets this service's own class, so the action arrives in onStartCommand.
        final Intent intent = new Intent(getApplicationContext(), this.getClass());
        intent.setAction(action);
        final PendingIntent actionBarCloseIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        return new NotificationCompat.Action(iconId, label, actionBarCloseIntent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateMediaSession(final String name, final String title, final String coverImage, boolean playing) {
        // A session is created only if none exists; later state changes reuse it.
        if (mediaSession == null) {
            // The session tag is LiveVideoPlayerService's simple name.
            mediaSession = new MediaSessionCompat(getApplicationContext(), LiveVideoPlayerService.class.getSimpleName());
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        }

        final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        // updateNotificationForState passes the streamer name as name and the stream title as
        // title, so the stream title fills the artist fields and the streamer name fills the
        // metadata title.
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, title);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, name);
        mediaSession.setMetadata(metadataBuilder.build());

        final PlaybackStateCompat.Builder psBuilder = new PlaybackStateCompat.Builder();
        // Only play/pause is advertised, and the position is always reported as 0 at speed 1.0.
        psBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE);
        if (playing) {
            psBuilder.setState(PlaybackStateCompat.STATE_PLAYING, 0L, 1.0f);
        } else {
            psBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0L, 1.0f);
        }
        mediaSession.setPlaybackState(psBuilder.build());
        mediaSession.setActive(true);

        // The callback reuses metadataBuilder, so the art is added next to the same text fields.
        // It checks mediaSession because the session may be released before the image arrives.
        final SimpleTarget target = new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                final Bitmap bitmapCoverImage = (Bitmap) resource;
                if (mediaSession != null) {
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmapCoverImage);
                    mediaSession.setMetadata(metadataBuilder.build());
                }
            }
        };
        // The load is posted to the main looper, so it begins after the current call returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadWithTransformation(getApplicationContext(), coverImage, target);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void releaseMediaSession() {
        if (mediaSession != null) {
            // The session is deactivated before release; clearing the field makes the next update
            // create a fresh session.
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }
    }

    /**
     * This class only passes PLAYING or PAUSED; STOPPED tears down the session and the foreground
     * state, and any other value does nothing.
     */
    private void updateNotificationForState(int state) {
        if (playInfo == null) {
            return;
        }
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_PAUSED:
                boolean playing = state == PlaybackStateCompat.STATE_PLAYING;
                // Media session calls run only on Lollipop and above; the notification below is
                // posted on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    updateMediaSession(playInfo.getStream().getStreamer().getName(), playInfo.getStream().getTitle(), playInfo.getStream().getCoverImageUrl(), playing);
                }
                showNotification(playInfo.getStream().getStreamer().getName(), playInfo.getStream().getTitle(), playing);
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    releaseMediaSession();
                }
                stopForeground(true);
                break;
        }
    }
}
