/*
 * Handles incoming Firebase Cloud Messaging messages. Token handling comes from the parent
 * MyFirebaseInstanceIDService. A message needs a non-empty data payload, a deviceToken field that
 * is absent or equal to the session's stored token, and both "message" and "target_url". It is
 * then shown through NotificationHelper.showNotification, optionally with an image loaded through
 * ImageLoader. A sticky EventBus event is posted whose type depends on the target URL.
 */
package com.linecorp.linecast.gcm;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.messaging.RemoteMessage;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.events.push.MessageUpdatedEvent;
import com.linecorp.linecast.events.push.NotificationUpdatedEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.image.ImageLoader;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.debug(TAG, "From: " + remoteMessage.getFrom());

        final Map<String, String> data = remoteMessage.getData();
        // With no data map there is nothing to show; the notification block alone is only logged.
        if (data == null || data.size() == 0) {
            Logger.error(TAG, "Message data payload empty.. -> : " + data);
            return;
        }

        if (remoteMessage.getNotification() != null) {
            Logger.debug(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        Logger.debug(TAG, "Message data payload: " + data);

        String deviceToken = data.get("deviceToken");
        // Only a mismatching token rejects the message. A payload without deviceToken goes
        // through.
        if (deviceToken != null && !deviceToken.equals(LineCastApp.getSession().getDeviceToken())) {
            Logger.error(TAG, "DeviceToken different");
        } else {
            final String message = data.get("message");
            final String url = data.get("target_url");

            // Both fields are required. The URL becomes the notification's tap target and selects
            // the event type below.
            if (message != null && url != null) {
                final String mediaAttachmentUrl = data.get("media-attachment");

                if (mediaAttachmentUrl == null) {
                    NotificationHelper.showNotification(this, message, url, null);
                } else {
                    // Load the attachment image on the main thread, then notify with or without it
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            // The notification is shown asynchronously once loading finishes.
                            // onLoadFailed still shows it without an image, so a bad attachment
                            // URL does not lose the message.
                            ImageLoader.loadWithTransformation(MyFirebaseMessagingService.this,
                                    mediaAttachmentUrl, new SimpleTarget() {
                                        @Override
                                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                                            NotificationHelper.showNotification(MyFirebaseMessagingService.this, message, url, (Bitmap) resource);
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            NotificationHelper.showNotification(MyFirebaseMessagingService.this, message, url, null);
                                        }
                                    });
                        }
                    });
                }

                // The event is posted immediately, before an image-backed notification appears.
                // Sticky posting lets subscribers that register later still receive it. Example:
                // ".../mypage/message/abc" posts MessageUpdatedEvent; any other URL posts
                // NotificationUpdatedEvent.
                if (url.contains("mypage/message/")) {
                    EventBus.getDefault().postSticky(new MessageUpdatedEvent());
                } else {
                    EventBus.getDefault().postSticky(new NotificationUpdatedEvent());
                }
            } else {
                // Missing fields mean no notification and no event.
                Logger.error(TAG, "message=" + message + ", url=" + url);
            }
        }
    }

    private static final String TAG = "MyFirebaseMessagingService";
}
