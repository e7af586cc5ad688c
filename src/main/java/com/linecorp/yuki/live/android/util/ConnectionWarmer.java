package com.linecorp.yuki.live.android.util;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a TCP connection to the media server ahead of the first guest channel, so that the
 * channel's own connection finds DNS and the route ready. The connections are held until stop, at
 * most maxConnections of them.
 */
public final class ConnectionWarmer {
    private static ConnectionWarmer instance;

    public String host;
    public int port;
    public int timeoutMs;
    public int maxConnections;

    private final List<Socket> sockets = new ArrayList<>();

    private ConnectionWarmer() {
    }

    public static synchronized ConnectionWarmer getInstance() {
        if (instance == null) {
            instance = new ConnectionWarmer();
        }
        return instance;
    }

    /** Connects on a new thread; a failed connection is dropped. */
    public void warmUp(Context context) {
        final String targetHost = host;
        final int targetPort = port;
        final int timeout = timeoutMs;
        if (targetHost == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(targetHost, targetPort), timeout);
                } catch (IOException e) {
                    closeQuietly(socket);
                    return;
                }
                synchronized (ConnectionWarmer.this) {
                    if (sockets.size() < maxConnections) {
                        sockets.add(socket);
                        return;
                    }
                }
                closeQuietly(socket);
            }
        }, "ConnectionWarmer").start();
    }

    /** Closes the held connections. */
    public synchronized void stop() {
        for (Socket socket : sockets) {
            closeQuietly(socket);
        }
        sockets.clear();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
