/*
 * Wraps one private instance whose native methods take the connection type and convert RGBA frames
 * to NV21, NV12 or I420; the static methods forward to it. getNetworkType checks Wi-Fi before
 * mobile, so with both connected it reports Wi-Fi.
 */
package com.linecorp.yuki.live.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class YukiLiveNativeService {

    /**
     * Created at class load. The constructor is private, so every static call goes through this
     * one object.
     */
    private static YukiLiveNativeService sInstance = new YukiLiveNativeService();

    private YukiLiveNativeService() {}

    public static void updateNetworkType(Context context) {
        sInstance.updateNetworkType_native(getNetworkType(context));
    }

    public static void triggerTestCrash() {
        sInstance.testCrash_native();
    }

    public static void sendDummyUdp(String hostname, int port, int messageLength) {
        sInstance.sendDummyUdp_native(hostname, port, messageLength);
    }

    private native void updateNetworkType_native(int pType);
    private native void testCrash_native();
    private native void sendDummyUdp_native(String hostname, int port, int messageLength);

    /**
     * Returns 1 for connected Wi-Fi, else 2 for connected mobile data, else 0. A type the device
     * lacks yields null from getNetworkInfo and counts as not connected.
     */
    public static int getNetworkType(Context pContext)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(ni != null && ni.isConnected())
        {
            return 1; // wifi
        }

        ni = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(ni != null && ni.isConnected())
        {
            return 2; // mobile
        }

        return 0;
    }

    /**
     * Width and height describe the RGBA input; the output buffer comes from the native converter.
     */
    public static byte[] rgbaToNv21(byte[] rgba, int width, int height) {
        return sInstance.rgbaToNv21_native(rgba, width, height);
    }

    public static byte[] rgbaToNv12(byte[] rgba, int width, int height) {
        return sInstance.rgbaToNv12_native(rgba, width, height);
    }

    public static byte[] rgbaToI420(byte[] rgba, int width, int height) {
        return sInstance.rgbaToI420_native(rgba, width, height);
    }

    private native byte[] rgbaToNv21_native(byte[] rgba, int width, int height);
    private native byte[] rgbaToNv12_native(byte[] rgba, int width, int height);
    private native byte[] rgbaToI420_native(byte[] rgba, int width, int height);
}
