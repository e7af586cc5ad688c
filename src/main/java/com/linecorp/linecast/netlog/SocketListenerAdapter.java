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
    public void onConnectAsyncError(Exception e) {
        log("onConnectAsyncError() e=" + e);
        delegate.onConnectAsyncError(e);
    }

    @Override
    public void onDisconnected() {
        log("onDisconnected()");
        delegate.onDisconnected();
    }

    @Override
    public void onReceivedPayload(String payload) {
        log("onReceivedPayload(): " + payload);
        delegate.onReceivedPayload(payload);
    }

    @Override
    public void onReceiveError(Exception e) {
        log("onReceiveError() e=" + e);
        delegate.onReceiveError(e);
    }

    @Override
    public void onSentMessage() {
        log("onSentMessage()");
        delegate.onSentMessage();
    }

    @Override
    public void onSendError(Exception e) {
        log("onSendError()");
        delegate.onSendError(e);
    }

    @Override
    public void onUnexpectedError(Throwable t) {
        log("onUnexpectedError() t=" + t);
        delegate.onUnexpectedError(t);
    }

    private static void log(String tag) {
        if (FeatureFlags.disableWebSocketLog.getValue()) {
            return;
        }

        Logger.log("CHAT", tag);
    }

    @Override
    public void onSendPing() {
        log("onSendPing()");
        delegate.onSendPing();
    }

    @Override
    public void onReceivePong() {
        log("onReceivePong()");
        delegate.onReceivePong();
    }
}
