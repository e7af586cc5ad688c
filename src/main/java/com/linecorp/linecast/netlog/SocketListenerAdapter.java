/*
 * Decorator for a WebSocketListener that writes a line under the CHAT log tag for every callback,
 * then forwards the same call to the wrapped listener. Logging happens first, so an entry is
 * written even if the delegate throws. Logging is skipped entirely when the disableWebSocketLog
 * flag is on. The logged labels do not always match the callback names: onClosing logs
 * onSentMessage() and onTextMessage logs onReceivedPayload(), so search the logs by those labels.
 */
package com.linecorp.linecast.netlog;

import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.websocket.WebSocketListener;

public final class SocketListenerAdapter implements WebSocketListener {
    private final WebSocketListener delegate;

    public SocketListenerAdapter(WebSocketListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onConnected() {
        log("onConnected()");
        delegate.onConnected();
    }

    @Override
    public void onConnectFailed(Exception e) {
        log("onConnectAsyncError() e=" + e);
        delegate.onConnectFailed(e);
    }

    @Override
    public void onDisconnected() {
        log("onDisconnected()");
        delegate.onDisconnected();
    }

    @Override
    public void onTextMessage(String payload) {
        // The full payload is logged, so a large message produces an equally large log line.
        log("onReceivedPayload(): " + payload);
        delegate.onTextMessage(payload);
    }

    @Override
    public void onReadFailed(Exception e) {
        log("onReceiveError() e=" + e);
        delegate.onReadFailed(e);
    }

    @Override
    public void onClosing() {
        log("onSentMessage()");
        delegate.onClosing();
    }

    @Override
    public void onWriteFailed(Exception e) {
        // Unlike the other failure callbacks, this one leaves the exception out of its log line.
        log("onSendError()");
        delegate.onWriteFailed(e);
    }

    @Override
    public void onError(Throwable t) {
        log("onUnexpectedError() t=" + t);
        delegate.onError(t);
    }

    private static void log(String tag) {
        if (FeatureFlags.disableWebSocketLog.getValue()) {
            return;
        }

        Logger.log("CHAT", tag);
    }

    @Override
    public void onPing() {
        log("onSendPing()");
        delegate.onPing();
    }

    @Override
    public void onPong() {
        log("onReceivePong()");
        delegate.onPong();
    }
}
