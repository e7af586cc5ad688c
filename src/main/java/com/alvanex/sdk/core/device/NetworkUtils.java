/*
 * Answers three network questions from the connectivity service: whether a network allowed by a
 * given send mode is connected, what kind the active connection is, and which local address it
 * has. Each method works on its own, accepts a possibly null Context, and returns a fallback
 * instead of throwing when the context or service is missing. getIpAddress pairs the active
 * network's type name with the interface-name prefix tables to pick an address from the Java
 * network interfaces.
 */
package com.alvanex.sdk.core.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.symelor.core.SendMode;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Utility to get the network information
 */
public final class NetworkUtils {
    /**
     * Mobile interface name
     */
    public static final String[] mobileInterfaces = {
        "rmnet", "ppp", "pdp", "pnp",
        "rmnet_sdio", "uwbr", "wimax", "vsnet",
        "usb", "ccmni", "eth"};

    /**
     * Wifi interface name
     */
    public static final String[] wifiInterfaces = {
        "wlan", "eth", "tiwlan", "athwlan", "ra"};

    /**
     * Gets network connected status
     *
     * @param context Context instance
     * @param sendMode sendMode
     * @return if true is connected (true = connected / false = not connected)
     */
    public static boolean isConnected(Context context, SendMode sendMode) {
        // Wi-Fi is checked first and counts under every send mode; the wider check below runs only
        // when Wi-Fi is down and sendMode is ALL, so any other mode returns true only for
        // connected Wi-Fi.
        boolean isConnected = false;

        // A null context or a missing connectivity service skips this check and leaves the result
        // false.
        if (context != null) {
            ConnectivityManager connectivityManger = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManger != null) {
                NetworkInfo netInfo = connectivityManger
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.isConnected()) {
                    isConnected = true;
                }
            }
        }

        if (!isConnected) {
            // Example: with sendMode ALL and only a cellular link up, Wi-Fi fails above but
            // TYPE_MOBILE matches below, giving true; under any other mode the same device gives
            // false.
            if (sendMode == SendMode.ALL) {
                if (context != null) {
                    ConnectivityManager connectivityManger = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManger != null) {
                        NetworkInfo mobileNetInfo = connectivityManger
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        NetworkInfo wifiNetInfo = connectivityManger
                                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo mobileMmsNetInfo = connectivityManger
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
                        NetworkInfo mobileSuplNetInfo = connectivityManger
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE_SUPL);
                        NetworkInfo mobileDunNetInfo = connectivityManger
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN);
                        NetworkInfo mobileHipriNetInfo = connectivityManger
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
                        NetworkInfo mobileWimaxNetInfo = connectivityManger
                                .getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                        NetworkInfo bluetoothNetInfo = connectivityManger
                                .getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
                        NetworkInfo dummyNetInfo = connectivityManger
                                .getNetworkInfo(ConnectivityManager.TYPE_DUMMY);
                        NetworkInfo ethernetNetInfo = connectivityManger
                                .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                        // Wi-Fi is read again here along with the mobile variants, WiMAX,
                        // Bluetooth, dummy and Ethernet; one connected type is enough.
                        if ((mobileNetInfo != null && mobileNetInfo.isConnected())
                                || (wifiNetInfo != null && wifiNetInfo
                                        .isConnected())
                                || (mobileMmsNetInfo != null && mobileMmsNetInfo
                                        .isConnected())
                                || (mobileSuplNetInfo != null && mobileSuplNetInfo
                                        .isConnected())
                                        || (mobileDunNetInfo != null && mobileDunNetInfo
                                                .isConnected())
                                        || (mobileHipriNetInfo != null && mobileHipriNetInfo
                                                .isConnected())
                                                || (mobileWimaxNetInfo != null && mobileWimaxNetInfo
                                                        .isConnected())
                                                        || (bluetoothNetInfo != null && bluetoothNetInfo
                                                                .isConnected())
                                                                || (dummyNetInfo != null && dummyNetInfo
                                                                        .isConnected())
                                                                        || (ethernetNetInfo != null && ethernetNetInfo
                                                                                .isConnected())) {
                            isConnected = true;
                        } else {
                            // Reached when no listed type is connected, which includes the Wi-Fi
                            // already found down above.
                            isConnected = false;
                        }
                    }
                }
            }
        }

        return isConnected;
    }

    /**
     * Gets the type name of the active connection
     *
     * @param context Context instance
     * @return connection type name
     */
    public static String getConnectionType(Context context) {
        // Stays the result when there is no context, no connectivity service, no active network,
        // or an active type that no switch names, such as TYPE_DUMMY.
        String connectionType = "No Connection";

        if (context == null) {
            return connectionType;
        }

        ConnectivityManager connectivityManger = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManger == null) {
            return connectionType;
        }

        NetworkInfo netInfo = connectivityManger.getActiveNetworkInfo();

        if (netInfo == null) {
            return connectionType;
        }

        // getType is read once and tested by three switches; each type appears in only one switch,
        // so their order does not change the label.
        @SuppressWarnings("deprecation")
        int actualType = netInfo.getType();

        // Bluetooth and Ethernet are named only from level 13, and WiMAX and the extra mobile
        // types only from level 8; below those levels such networks report 'No Connection'.
        if (Build.VERSION.SDK_INT >= 13) {
            switch (actualType) {
            case ConnectivityManager.TYPE_BLUETOOTH:
                connectionType = "Bluetooth";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                connectionType = "Ethernet";
                break;
            default:
                break;
            }
        }

        if (Build.VERSION.SDK_INT >= 8) {
            switch (actualType) {
            case ConnectivityManager.TYPE_WIMAX:
                connectionType = "WIMAX";
                break;
            // Example: an active TYPE_MOBILE_HIPRI network on level 8 or higher is labelled
            // 'Cellular', the same as plain TYPE_MOBILE below.
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                connectionType = "Cellular";
                break;
            default:
                break;
            }
        }

        switch (actualType) {
        case ConnectivityManager.TYPE_WIFI:
            connectionType = "Wi-Fi";
            break;
        case ConnectivityManager.TYPE_MOBILE:
            connectionType = "Cellular";
            break;
        default:
            break;
        }

        return connectionType;
    }

    /**
     * Gets IP address
     *
     * @param context Context instance
     * @return ip address, or the local host name when no matching interface is found
     */
    public static String getIpAddress(Context context) {
        // Returned as is when the context or connectivity service is missing; otherwise replaced
        // below by the host name when no interface address matches.
        String ipAddress = "localhost";

        if (context == null) {
            return ipAddress;
        }

        ConnectivityManager connectivityManger = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManger == null) {
            return ipAddress;
        }

        // Read once before the scan so every interface is judged against the same active network;
        // when it is null, or its type name is neither WIFI nor MOBILE, no address can match and
        // the scan only falls through.
        NetworkInfo netInfo = connectivityManger.getActiveNetworkInfo();

        try {
            for (Enumeration<NetworkInterface> interfaceEnum = NetworkInterface
                    .getNetworkInterfaces(); interfaceEnum.hasMoreElements();) {
                NetworkInterface networkInterface = interfaceEnum
                        .nextElement();
                for (Enumeration<InetAddress> addEnum = networkInterface
                        .getInetAddresses(); addEnum.hasMoreElements();) {
                    InetAddress address = addEnum.nextElement();
                    // IPv6 and loopback addresses are skipped, so only a non-loopback IPv4 address
                    // can be returned.
                    if (address instanceof Inet6Address) {
                        continue;
                    }
                    if (!address.isLoopbackAddress()) {
                        if (netInfo != null
                                && netInfo.getTypeName() != null
                                && netInfo.getTypeName()
                                .equalsIgnoreCase("WIFI")) {
                            for (String eachName : wifiInterfaces) {
                                if (networkInterface.getDisplayName()
                                        .startsWith(eachName)) {
                                    return address.getHostAddress();
                                }
                            }
                        } else if (netInfo != null
                                && netInfo.getTypeName() != null
                                && netInfo.getTypeName()
                                .equalsIgnoreCase("MOBILE")) {

                            // 'eth' is in both tables, so an interface whose name starts with
                            // 'eth' matches whether the active type is Wi-Fi or mobile.
                            for (String eachName : mobileInterfaces) {
                                if (networkInterface.getDisplayName()
                                        .startsWith(eachName)) {
                                    return address.getHostAddress();
                                }
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException ends the scan and falls through to the host-name fallback; nothing
            // is rethrown.
            new StringBuilder("[getCurrentNetworkIPAddress] SocketException : ").append(e.toString())
            .append(" / message : ").append(e.getMessage());
        }

        try {
            // The fallback is the local host name, not an address; if looking it up throws, the
            // method returns 'localhost'.
            ipAddress = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            new StringBuilder("[getCurrentNetworkIPAddress] error occur when get HostName : ").append(e.toString())
            .append(" / message : ").append(e.getMessage());
        }
        return ipAddress;
    }
}
