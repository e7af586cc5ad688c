/*
 * Translates the library's WebSocketAdapter callbacks into calls on one WebSocketListener.
 * WebSocketImpl.setListener sets the listener field, and every callback checks it, so events that
 * arrive while it is null are dropped. Message, decompression, text-message and send errors all
 * become onWriteFailed. Frame errors become onReadFailed, and both onError and handleCallbackError
 * become onError.
 */
package com.linecorp.websocket.impl;

import com.linecorp.websocket.WebSocketListener;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.util.List;
import java.util.Map;

public final class ListenerAdapter extends WebSocketAdapter {
    /**
     * Package-private so WebSocketImpl can assign it; null means no listener.
     */
    WebSocketListener listener;

    @Override
    public final void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public final void onConnectError(WebSocket websocket, WebSocketException cause) throws Exception {
        if (listener != null) {
            listener.onConnectFailed(cause);
        }
    }

    @Override
    public final void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame,
            WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        // Reported the same way whether the server or the client closed the connection.
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    @Override
    public final void onCloseFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        // Fires when a close frame is received, so onClosing can come before onDisconnected.
        if (listener != null) {
            listener.onClosing();
        }
    }

    @Override
    public final void onTextMessage(WebSocket websocket, String text) throws Exception {
        if (listener == null) {
            return;
        }
        listener.onTextMessage(text);
    }

    @Override
    public final void onFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        if (listener != null) {
            // onFrame sees every frame, but only ping and pong are forwarded; text content reaches
            // the listener through onTextMessage.
            if (frame.isPingFrame()) {
                listener.onPing();
            } else if (frame.isPongFrame()) {
                listener.onPong();
            }
        }
    }

    @Override
    public final void onMessageError(WebSocket websocket, WebSocketException cause,
            List<WebSocketFrame> frames) throws Exception {
        // Only the cause is passed on, not the frames that formed the failed message.
        if (listener != null) {
            listener.onWriteFailed(cause);
        }
    }

    @Override
    public final void onMessageDecompressionError(WebSocket websocket, WebSocketException cause,
            byte[] compressed) throws Exception {
        // The compressed bytes are dropped; only the cause is forwarded.
        if (listener != null) {
            listener.onWriteFailed(cause);
        }
    }

    @Override
    public final void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] data)
            throws Exception {
        if (listener != null) {
            listener.onWriteFailed(cause);
        }
    }

    @Override
    public final void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame)
            throws Exception {
        if (listener != null) {
            listener.onWriteFailed(cause);
        }
    }

    @Override
    public final void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame)
            throws Exception {
        if (listener != null) {
            listener.onReadFailed(cause);
        }
    }

    @Override
    public final void onError(WebSocket websocket, WebSocketException cause) throws Exception {
        if (listener != null) {
            listener.onError(cause);
        }
    }

    @Override
    public final void handleCallbackError(WebSocket websocket, Throwable uncaughtThrowable) throws Exception {
        if (listener != null) {
            listener.onError(uncaughtThrowable);
        }
    }
}
