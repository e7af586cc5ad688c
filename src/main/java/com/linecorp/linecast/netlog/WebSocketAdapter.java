/*
 * Wraps a WebSocket and logs each outgoing operation under the CHAT log tag before forwarding it
 * to the delegate, unless disableWebSocketLog is set. setListener and isConnected are forwarded
 * without logging. Some labels differ from the method names: connect logs connectAsync() and
 * setTimeout logs setPingInterval(), so match log lines by those strings.
 */
package com.linecorp.linecast.netlog;

import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.websocket.WebSocket;
import com.linecorp.websocket.WebSocketListener;

public final class WebSocketAdapter implements WebSocket {
    private final WebSocket delegate;

    public WebSocketAdapter(WebSocket delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void setListener(WebSocketListener listener) {
        // The listener is passed through as given; incoming events are logged only if it is itself
        // a SocketListenerAdapter.
        this.delegate.setListener(listener);
    }

    @Override
    public final void addHeader(String name, String value) {
        log("addHeader() name=" + name + ", value=" + value);
        this.delegate.addHeader(name, value);
    }

    @Override
    public final void connect() {
        log("connectAsync()");
        this.delegate.connect();
    }

    @Override
    public final void disconnect() {
        log("disconnect()");
        this.delegate.disconnect();
    }

    @Override
    public final boolean isConnected() {
        return this.delegate.isConnected();
    }

    @Override
    public final void setTimeout(long interval) {
        log("setPingInterval() interval=" + interval);
        this.delegate.setTimeout(interval);
    }

    @Override
    public final void sendText(String data) {
        // The full outgoing text is logged on every send.
        log("sendText() json=" + data);
        this.delegate.sendText(data);
    }

    private static void log(String tag) {
        if (FeatureFlags.disableWebSocketLog.getValue()) {
            return;
        }

        Logger.log("CHAT", tag);
    }
}
