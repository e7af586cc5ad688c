/*
 * Turns connectivity broadcasts into three listener events by comparing each broadcast's
 * active-network state with the last one seen. Events arrive only after startMonitoring, which
 * first calls stopMonitoring so that this instance has at most one receiver registered.
 * stopMonitoring unregisters it. The connected and networkType fields carry the last state between
 * broadcasts and are updated even when no listener is set.
 */
package com.linecorp.linecast.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkMonitor {

    private final Context context;
    private BroadcastReceiver receiver;
    public NetworkStateListener listener;
    final ConnectivityManager connectivityManager;
    /**
     * Starts false, so the first connected broadcast after construction fires onNetworkConnect.
     */
    boolean connected;
    int networkType;

    public NetworkMonitor(final Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void startMonitoring() {
        stopMonitoring();

        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                boolean connected = false;
                NetworkInfo networkInfo = NetworkMonitor.this.connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    connected = true;
                }
                
                // -1 when there is no active network
                int networkType = -1;
                NetworkInfo activeNetworkInfo = NetworkMonitor.this.connectivityManager.getActiveNetworkInfo();
                if(activeNetworkInfo != null) {
                    networkType = activeNetworkInfo.getType();
                }

                // Staying connected with a new type, such as wifi to mobile, fires
                // onNetworkTypeChanged. A new connection fires onNetworkConnect, and a lost
                // connection fires onNetworkDisconnect. An unchanged state fires nothing.
                if (listener != null) {
                    if (connected) {
                        if (NetworkMonitor.this.connected) {
                            if (networkType != NetworkMonitor.this.networkType) {
                                listener.onNetworkTypeChanged(networkType);
                            }
                        } else {
                            listener.onNetworkConnect();
                        }
                    } else {
                        if (NetworkMonitor.this.connected) {
                            listener.onNetworkDisconnect();
                        }
                    }
                }

                NetworkMonitor.this.networkType = networkType;
                NetworkMonitor.this.connected = connected;
            }
        };
        context.registerReceiver(NetworkMonitor.this.receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // Only the type is reset, so connected keeps its last value across restarts.
        this.networkType = -1;
    }

    public void stopMonitoring() {
        try {
            // Unregistering a receiver that is null or not registered throws
            // IllegalArgumentException. That exception is ignored, so this can be called before
            // startMonitoring.
            this.context.unregisterReceiver(this.receiver);
        } catch (final IllegalArgumentException e2) {
        }
        this.receiver = null;
    }

    public interface NetworkStateListener {
        void onNetworkConnect();

        void onNetworkTypeChanged(int networkType);

        void onNetworkDisconnect();
    }

}
