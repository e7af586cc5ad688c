/*
 * Builds and posts notifications for pushes and a separate ongoing notification. On API 24+, each
 * push reposts a group summary under id 2 plus its own notification under a time-derived id. Below
 * 24, direct-message URLs get an id derived from the message path, and every other push is
 * appended to the session's unread list. The latest push then replaces notification 1, as an inbox
 * listing when more than one is unread. createBaseBuilder holds the shared look, delete broadcast
 * and group, and createLaunchIntent routes taps to LaunchActivity with the URL as data.
 */
package com.linecorp.linecast.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.LaunchActivity;
import com.linecorp.linecast.ui.UriRouter;
import com.linecorp.live.R;

import java.math.BigInteger;
import java.util.List;

public final class NotificationHelper {

    /**
     * Create a notification for ongoing
     */
    @Nullable
    public static Notification createNotification(Context context, Bitmap icon, String title, String text) {
        // Returns null when the NotificationManager service is unavailable. The tap intent just
        // opens LaunchActivity, using request code 0 and no flags.
        final NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr == null) {
            return null;
        }

        final Intent intent = new Intent(context, LaunchActivity.class);
        final PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 this uses the ongoing channel id from getOngoingChannelId, separate from
            // the app-name channel used for pushes.
            mBuilder = new NotificationCompat.Builder(context, getOngoingChannelId(context));
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        mBuilder.setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.red_04))
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(icon != null ? icon : BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setGroup("group_key")
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent);

        return mBuilder.build();
    }

    public static void cancelNotification(Context context) {
        if (context == null) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only notification id 3.
        notificationManager.cancel(3);
    }

    public static void cancelAllNotifications(Context context) {
        if (context == null) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24+ every notification of the app is removed, including the summary and
            // per-message ones. Below 24 only id 1, the shared system/inbox notification, is
            // cancelled.
            notificationManager.cancelAll();
        } else {
            notificationManager.cancel(1);
        }
    }

    static void showNotification(Context context, String message, String urlString, Bitmap mediaAttachmentBitmap) {
        final NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= 24) {
            final int groupSummaryId = 2;
            final Notification notification =
                createGroupSummary(context, mediaAttachmentBitmap);
            // The summary is reposted under the fixed id 2 on every push, so only one summary
            // exists at a time.
            manager.notify(groupSummaryId, notification);

            final Notification message_nofication =
                    createMessageNotification(context, message, urlString, mediaAttachmentBitmap);
            // int 범위 안의 id 를 만들기 위해 Integer.MAX_VALUE 로 나눈 나머지를 사용한다.
            final int maxValue = Integer.MAX_VALUE;
            final long now = System.currentTimeMillis();
            // The remainder stays within 0 to 2147483646. Ids repeat only after about 24.8 days of
            // milliseconds, but two pushes in the same millisecond share an id and the second
            // replaces the first.
            int messageId = (int) (now % maxValue);
            manager.notify(messageId, message_nofication);
        } else {
            final Uri uri = Uri.parse(urlString);
            UriRouter uriRouter = new UriRouter(uri);

            if (uriRouter.isMessageDetail()) {
                // DirectMessage 이며 해당 message 에 대한 notification 을 추가한다.
                String pathId = uriRouter.getPathId();

                if (!TextUtils.isEmpty(pathId)) {
                    // The first character of pathId is dropped and the rest is read as
                    // hexadecimal. Example: a remainder of "1f" is 31 and is posted as id 32.
                    // intValue keeps only the low 32 bits of larger values, and a non-hex
                    // remainder throws NumberFormatException.
                    String hexMessageId = pathId.substring(1);
                    BigInteger bigMessageId = new BigInteger(hexMessageId, 16);

                    final Notification notification = createSystemNotification(context, message, urlString, mediaAttachmentBitmap);

                    // 기본 Inbox notification 이 1인데 direct message 요청시 1 이 되어 겹치므로 notification id 값을 1 더한다.
                    manager.notify(bigMessageId.intValue() + 1, notification);
                    return;
                }
            }

            // The message is stored before the list is read, so backlogs always includes it.
            // Example: the third unread push gives a size of 3 and an inbox of three lines. The
            // first gives a size of 1 and a single system notification, both under id 1.
            LineCastApp.getSession().addUnreadNotification(message);
            List<String> backlogs = LineCastApp.getSession().getUnreadNotifications();
            final Notification notification = 1 < backlogs.size() ?
                    createInboxNotification(context, message, backlogs, mediaAttachmentBitmap) :
                    createSystemNotification(context, message, urlString, mediaAttachmentBitmap);
            manager.notify(1, notification);
        }
    }

    private static final String GROUP_KEY = "group_key";

    private static Notification createGroupSummary(Context context, Bitmap mediaAttachmentBitmap) {
        final NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Channel id is the app name, the same channel used by createBaseBuilder. The large
            // icon is set only when an attachment bitmap exists.
            builder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setSmallIcon(R.drawable.ic_notification)
                .setGroup(GROUP_KEY)
                .setGroupSummary(true)
                .setColor(ContextCompat.getColor(context, R.color.red_04));

        if (mediaAttachmentBitmap != null) {
            builder.setLargeIcon(mediaAttachmentBitmap);
        }

        return builder.build();
    }

    private static Notification createMessageNotification(Context context, String message, String urlString, Bitmap mediaAttachmentBitmap) {
        final PendingIntent pendingIntent = createLaunchIntent(context, urlString);

        return createBaseBuilder(context, message, mediaAttachmentBitmap)
                .setContentIntent(pendingIntent)
                .setContentTitle(message)
                .setContentText(null)
                .setColor(ContextCompat.getColor(context, R.color.red_04))
                .build();
    }

    private static Notification createSystemNotification(Context context, String message, String urlString, Bitmap mediaAttachmentBitmap) {
        final PendingIntent pendingIntent = createLaunchIntent(context, urlString);

        return createBaseBuilder(context, message, mediaAttachmentBitmap)
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getString(R.string.system_notification_one))
                .build();
    }

    private static Notification createInboxNotification(Context context, String message, List<String> backlogs, Bitmap mediaAttachmentBitmap) {
        final int backlogCount = backlogs.size();
        final String title;
        // Ten or more unread uses the "more" string, fewer uses the "other" string, both formatted
        // with the count (9 gives "other", 10 gives "more").
        if (10 <= backlogCount) {
            title = context.getString(R.string.system_notification_more, backlogCount);
        } else {
            title = context.getString(R.string.system_notification_other, backlogCount);
        }

        final NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        style.setBigContentTitle(title);
        for (String backlog : backlogs) {
            style.addLine(backlog);
        }
        // Tapping the inbox opens "<scheme>://notifications" rather than any single message URL.
        final Uri uri = new Uri.Builder()
                .scheme(context.getString(R.string.scheme))
                .authority("notifications")
                .build();
        final PendingIntent pendingIntent = createLaunchIntent(context, uri.toString());

        return createBaseBuilder(context, message, mediaAttachmentBitmap)
                .setContentTitle(title)
                .setStyle(style)
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * Create common part of the system notification
     */
    private static NotificationCompat.Builder createBaseBuilder(Context context, String message, Bitmap mediaAttachmentBitmap) {
        // for deletion
        final Intent deleteIntent = new Intent(context.getString(R.string.notification_delete_action));
        // An explicit component sends the delete broadcast to NotificationDeleteReceiver. Request
        // code 2 with FLAG_UPDATE_CURRENT makes every push share one delete PendingIntent.
        deleteIntent.setComponent(new ComponentName(context, NotificationDeleteReceiver.class));
        final NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new NotificationCompat.Builder(context, context.getString(R.string.app_name));
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        // Auto-cancel removes the notification on tap. Without an attachment, the launcher icon is
        // decoded as the large icon.
        return builder.setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(mediaAttachmentBitmap != null ? mediaAttachmentBitmap : BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setContentText(message)
                .setGroup(GROUP_KEY)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setDeleteIntent(PendingIntent.getBroadcast(context, 2, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static PendingIntent createLaunchIntent(Context context, @Nullable String urlString) {
        final Intent launchIntent = new Intent(context, LaunchActivity.class);
        launchIntent.setData(Uri.parse(urlString));
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // All launch intents use request code 1. PendingIntent matching compares intent data, so
        // each distinct URL still gets its own PendingIntent, and FLAG_UPDATE_CURRENT updates one
        // for a repeated URL.
        return PendingIntent.getActivity(context, 1, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static String getOngoingChannelId(Context context) {
        // Example: an app name "App" gives the channel id "Appongoing".
        return context.getString(R.string.app_name) + "ongoing";
    }
}
