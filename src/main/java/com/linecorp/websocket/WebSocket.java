/*
 * Minimal client contract; WebSocketFactory.create returns the WebSocketImpl implementation.
 */
package com.linecorp.websocket;

public interface WebSocket {
    void connect();
    void setTimeout(long sec);
    void setListener(WebSocketListener listener);
    void sendText(String text);
    void addHeader(String key, String value);
    void disconnect();
    boolean isConnected();
}
