/*
 * Events a WebSocket user receives; ListenerAdapter maps the library's callbacks onto them and
 * sends four kinds of error to onWriteFailed.
 */
package com.linecorp.websocket;

/**
 * WebSocket Listener interface
 */
public interface WebSocketListener {

    void onConnected();

    void onConnectFailed(Exception cause);

    void onTextMessage(String text);

    void onError(Throwable error);

    void onDisconnected();

    void onWriteFailed(Exception cause);

    void onPing();

    void onReadFailed(Exception cause);

    void onPong();

    void onClosing();

}
