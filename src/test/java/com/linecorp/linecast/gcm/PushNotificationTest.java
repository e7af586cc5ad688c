package com.linecorp.linecast.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.linecorp.linecast.Screens;
import com.linecorp.linecast.ui.LaunchActivity;
import com.linecorp.linecast.ui.SingleFragmentActivity;
import com.linecorp.linecast.ui.channel.ChannelPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: a push is shown as a notification; a tap opens LaunchActivity with its target_url, which is routed. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void pushIsShownAndItsTapOpensTheTarget() {
        // Firebase hands a push to the service the manifest registers for its messaging event
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo receiver = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), receiver.serviceInfo.name);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm")
                .addData("message", "Channel 7 is live")
                .addData("target_url", "linecast://channel/7")
                .build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("Channel 7 is live".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                shown = n;
            }
        }
        assertNotNull(shown);

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());
        Activity top = Screens.launch(tap);

        assertEquals(SingleFragmentActivity.class, top.getClass());
        boolean opened = false;
        for (Fragment fragment : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
            opened |= fragment instanceof ChannelPageFragment;
        }
        assertTrue(opened);
    }
}
