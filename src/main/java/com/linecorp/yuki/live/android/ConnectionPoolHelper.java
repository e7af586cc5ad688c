/*
 * Forwards reset, disconnect and add of pooled connections straight to static
 * YukiPlayNativeService calls, through a lazily built singleton that holds no state of its own.
 */
package com.linecorp.yuki.live.android;

import androidx.annotation.Keep;

public class ConnectionPoolHelper {
    /**
     * Holder class: the instance is built once, on the first getInstance call, under the JVM's
     * class-initialization guarantee.
     */
    final static class InstanceHolder {
        private final static ConnectionPoolHelper INSTANCE = new ConnectionPoolHelper();
    }

    @Keep
    public static ConnectionPoolHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ConnectionPoolHelper() {

    }

    @Keep
    public void resetAllConnection() {
        YukiPlayNativeService.resetAllConnections();
    }

    @Keep
    public void disConnectConnection(int connectionId) {
        YukiPlayNativeService.disconnectConnection(connectionId);
    }

    @Keep
    public int addConnection(String host, int port) {
        return YukiPlayNativeService.addConnection(host, port);
    }
}
