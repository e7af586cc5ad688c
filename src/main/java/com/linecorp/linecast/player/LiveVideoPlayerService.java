/*
 * Extends the player library's VideoPlayerService to build players with this app's user agent and
 * to keep the process in the foreground with an ongoing notification. createPlayerInstance picks a
 * player from the id and URL. The foreground hooks post a notification with a loaded cover image,
 * post one without an image, or remove it. A static foregroundRunning flag blocks duplicate
 * image-based starts and tells late image callbacks whether foreground mode has been stopped in
 * the meantime.
 */
package com.linecorp.linecast.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.gcm.NotificationHelper;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.UserAgentProvider;
import com.linecorp.linecast.ui.LaunchActivity;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerFactory;
import com.linecorp.videoplayer.media.MediaVideoPlayer;
import com.linecorp.videoplayer.service.VideoPlayerService;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Player service that keeps playback in the foreground with an ongoing notification.
 */
public class LiveVideoPlayerService extends VideoPlayerService {
    private AudioManager audioManager;

    /**
     * Because it is static, this is shared by every instance in the process. It is set before the
     * image load starts and cleared by stopForegroundService and onDestroy.
     */
    private static final AtomicBoolean foregroundRunning = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onDestroy() {
        // The flag is cleared first so that a pending image callback cannot bring back foreground
        // mode after destruction.
        foregroundRunning.set(false);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The "main" player is released before the base class handles the task removal.
        release("main");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public VideoPlayer createPlayerInstance(final String id, final String playUrl) {
        // Ids that start with "auto_play", such as the tags built in PlayerProvider, get players
        // in auto-play mode; a null id counts as not auto-play.
        final boolean isAutoPlay = id != null && id.startsWith("auto_play");
        VideoPlayer player = VideoPlayerFactory
                .createOptimalPlayer(getApplicationContext(), playUrl, isAutoPlay);
        // When the factory returns null for a URL, a MediaVideoPlayer with the same auto-play
        // setting is used instead.
        if (player == null) {
            player = new MediaVideoPlayer(getApplicationContext(), isAutoPlay);
        }
        player.setUserAgent(UserAgentProvider.getUserAgent());

        return player;
    }

    @Override
    public void onPlaying(String id, final VideoPlayer player, boolean reloadServer) {
        super.onPlaying(id, player, reloadServer);
    }

    @Override
    public void onPaused(String id, final VideoPlayer player) {
        super.onPaused(id, player);
    }

    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Starts at 0, and a repeated focus value is ignored, so each change is handled once.
        private int focusState = 0;

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusState == focusChange) {
                return;
            }
            focusState = focusChange;

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Gaining focus restarts "main"; both kinds of loss fall through and do
                    // nothing.
                    LiveVideoPlayerService.this.start("main");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    break;
            }
        }
    };

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // The intent is ignored; the sticky result asks the system to recreate the service after
        // it is killed.
        return START_STICKY;
    }


    @Override
    public void startForegroundService(final String imageUrl, final String title, final String text) {
        // The first call wins; later calls are ignored, even with a different title, until
        // stopForegroundService or onDestroy clears the flag.
        if (foregroundRunning.get()) {
            return;
        }

        final String TAG = "LiveVideoPlayerService";

        Logger.log(TAG, "startForegroundService(+) " + title);
        // The flag is set before the asynchronous load, so calls that come in during the load
        // return early.
        foregroundRunning.set(true);

        final SimpleTarget target = new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                Bitmap bitmapCoverThumbnail = (Bitmap) resource;
                Logger.log(TAG, "startForegroundService(-) onResourceReady " + title + " running " + foregroundRunning.get());
                // The load can finish after a stop, and checking the flag keeps a stale result
                // from reviving the notification. Reusing id 1 replaces any notification shown
                // earlier.
                if (foregroundRunning.get()) {
                    stopForeground(true);
                    startForeground(1,
                            NotificationHelper.createNotification(LiveVideoPlayerService.this, bitmapCoverThumbnail,
                                    title, text));
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed load still posts the notification, just without a cover bitmap.
                Logger.log(TAG, "startForegroundService(-) onLoadFailed " + title + " running " + foregroundRunning.get());
                if (foregroundRunning.get()) {
                    stopForeground(true);
                    startForeground(1,
                            NotificationHelper.createNotification(LiveVideoPlayerService.this, null,
                                    title, text));
                }
            }
        };

        ImageLoader.loadWithTransformation(LineCastApp.getInstance(), imageUrl, target);
    }

    @Override
    public void startForegroundServiceWithoutImage(String title, String text) {
        // This path neither reads nor sets foregroundRunning.
        stopForeground(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            startForeground(1, null);
            return;
        }

        Intent intent = new Intent(LiveVideoPlayerService.this, LaunchActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(LiveVideoPlayerService.this, 0, intent, 0);

        NotificationCompat.Builder builder;

        // On Oreo and above the builder needs the ongoing notification channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final String CHANNEL_ID = NotificationHelper.getOngoingChannelId(this);
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        Notification notification = builder
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(this, R.color.red_04))
                .setContentTitle(title)
                .setContentText(text)
                .setGroup("group_key")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .build();

        startForeground(1, notification);
    }

    @Override
    public void stopForegroundService() {
        Logger.log("LiveVideoPlayerService", "stopForegroundService(+)");
        // Clearing the flag makes pending image callbacks do nothing and lets the next
        // startForegroundService go ahead.
        foregroundRunning.set(false);
        stopForeground(true);
        Logger.log("LiveVideoPlayerService", "stopForegroundService(-)");
    }
}
