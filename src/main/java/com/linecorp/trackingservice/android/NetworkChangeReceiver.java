/*
 * On each broadcast it receives, checks the active network through ConnectivityManager and calls
 * onConnect when a network is connected, otherwise onDisconnect.
 */
package com.linecorp.trackingservice.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.linecorp.trackingservice.android.util.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "TrackingService." + NetworkChangeReceiver.class.getSimpleName();

    private final NetworkListener listener;

    /**
     * The listener is not null-checked, and onReceive calls it on every broadcast.
     */
    public NetworkChangeReceiver(NetworkListener listener) throws Exception {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is treated as a
        // disconnect.
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

        if (networkinfo != null && networkinfo.isConnected()) {
            Logger.debug(TAG, "onConnect : " + networkinfo.getTypeName());

            this.listener.onConnect();
        } else {
            this.listener.onDisconnect();
        }
    }

    public interface NetworkListener {
        void onConnect();

        void onDisconnect();
    }
}
