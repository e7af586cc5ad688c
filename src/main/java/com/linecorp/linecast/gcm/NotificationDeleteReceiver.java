package com.linecorp.linecast.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linecast.LineCastApp;

/**
 * Receives the delete intent of the system notifications that NotificationHelper builds: once the
 * user dismisses them, the backlog the inbox notification lists is emptied, so the next push
 * starts a new one.
 */
public final class NotificationDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LineCastApp.getSession().clearUnreadNotifications();
    }
}
