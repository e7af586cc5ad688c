/*
 * Sends log messages as UDP datagrams to the host and port set through setHost and setPort.
 * sendLog queues a PacketSendTask on a single-thread executor, which splits the message and calls
 * sendPacket. sendPacket creates the socket and resolves the address lazily. Every packet carries
 * a prefix built once from the device model and part of the Android ID. Send failures are dropped
 * silently.
 */
package com.linecorp.linecast.netlog;

import android.os.Build;
import android.provider.Settings;

import com.linecorp.linecast.LineCastApp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class UdpLogger {
    public Executor executor = Executors.newSingleThreadExecutor();

    String prefix;
    InetAddress address = null;
    String host = "";
    int port = 0;
    int maxPacketSize = 4096;
    DatagramSocket socket = null;

    private UdpLogger() {
        final String deviceName = "P7_REAL_" + Build.MODEL;
        // Uses the first 8 chars of the Android ID in upper case. The singleton is built when the
        // class loads, so the application instance must already exist by then.
        final String deviceId = Settings.Secure.getString(
                LineCastApp.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID).substring(0, 8).toUpperCase(Locale.ENGLISH);
        prefix = String.format("|%s - %s|", deviceName, deviceId);
    }

    private static UdpLogger instance = new UdpLogger();
    public static UdpLogger getInstance() {
        return instance;
    }

    final void sendPacket(byte[] buffer) {
        try {
            if (socket == null) {
                socket = new DatagramSocket();
            }

            if (address == null) {
                // Resolution is retried on each send while address is null, for example after
                // setHost failed to resolve. UnknownHostException is an IOException, so it is
                // swallowed below.
                address = InetAddress.getByName(host);
            }

            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, address, port);
            socket.send(packet);
        } catch (IOException e) {
        }
    }

    public final void sendLog(String message) {
        executor.execute(new PacketSendTask(this, message));
    }

    public static void setHost(String host) {
        getInstance().host = host;

        try {
            // Resolved at once on the caller's thread, so this call can block on DNS.
            getInstance().address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            // unknown host
            getInstance().address = null;
        }
    }

    public static void setPort(int port) {
        getInstance().port = port;
    }
}
