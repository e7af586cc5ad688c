package com.linecorp.linecast.p7creator.pk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check made before a broadcast starts or when a poll fails: true while the device has an
 * active, connected network.
 */
public final class BroadcastNetworkChecker {

    private BroadcastNetworkChecker() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True while the active network has been validated as reaching the internet. */
    public static boolean isCertified(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        android.net.Network network = manager.getActiveNetwork();
        android.net.NetworkCapabilities capabilities = network != null ? manager.getNetworkCapabilities(network) : null;
        return capabilities != null && capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /** The same check as isNetworkAvailable: an active, connected network. */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
