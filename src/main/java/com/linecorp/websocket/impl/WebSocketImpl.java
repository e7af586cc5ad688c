/*
 * Adapts one library WebSocket to the WebSocket interface. The constructor registers a single
 * ListenerAdapter on the connection. setListener only replaces that adapter's target, so it works
 * before or after connect, and each call replaces the previous listener.
 */
package com.linecorp.websocket.impl;

import com.linecorp.websocket.WebSocket;
import com.linecorp.websocket.WebSocketListener;
import com.neovisionaries.ws.client.WebSocketState;

public final class WebSocketImpl implements WebSocket {
    private com.neovisionaries.ws.client.WebSocket connection;
    private ListenerAdapter listenerAdapter;

    public WebSocketImpl(com.neovisionaries.ws.client.WebSocket connection) {
        this.connection = connection;

        this.listenerAdapter = new ListenerAdapter();
        ListenerAdapter adapter = this.listenerAdapter;
        if (adapter != null) {
            connection.addListener(adapter);
        }
    }

    @Override
    public final void setListener(WebSocketListener listener) {
        listenerAdapter.listener = listener;
    }

    @Override
    public final void addHeader(String key, String value) {
        // A null or empty key is ignored; a null value is sent as an empty header value.
        if (key != null && key.length() != 0) {
            if (value == null) {
                value = "";
            }
            connection.addHeader(key, value);
        }
    }

    @Override
    public final void connect() {
        // Returns at once; the outcome arrives as onConnected or onConnectFailed.
        connection.connectAsynchronously();
    }

    @Override
    public final void disconnect() {
        connection.disconnect();
    }

    @Override
    public final boolean isConnected() {
        // Only the OPEN state counts, so a socket that is still connecting or closing reports
        // false.
        return connection.getState() == WebSocketState.OPEN;
    }

    @Override
    public final void setTimeout(long mills) {
        // The value goes unchanged to the library as its ping interval.
        connection.setPingInterval(mills);
    }

    @Override
    public final void sendText(String text) {
        // Null and empty text both reach the library as null.
        if (text == null || text.length() == 0) {
            connection.sendText(null);
        } else {
            connection.sendText(text);
        }
    }

}
