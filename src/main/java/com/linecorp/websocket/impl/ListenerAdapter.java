package com.linecorp.websocket.impl;

import com.f.a.a.an;
import com.f.a.a.aq;
import com.f.a.a.as;
import com.linecorp.websocket.WebSocketListener;

/**
 * Forwards connection callbacks to the current WebSocketListener. Every callback is a no-op while
 * no listener is set.
 */
public final class ListenerAdapter implements as {
    WebSocketListener listener;

    @Override
    public final void a() throws Exception {
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public final void a(an cause) throws Exception {
        if (listener != null) {
            listener.onConnectFailed(cause);
        }
    }

    @Override
    public final void b() throws Exception {
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    @Override
    public final void c() throws Exception {
        if (listener != null) {
            listener.onClosing();
        }
    }

    @Override
    public final void a(String text) throws Exception {
        if (listener == null) {
            return;
        }
        listener.onTextMessage(text);
    }

    @Override
    public final void a(aq frame) throws Exception {
        if (listener != null) {
            // Only ping and pong frames are forwarded; other frames received here are ignored.
            if (frame.b()) {
                listener.onPing();
            } else if (frame.e()) {
                listener.onPong();
            }
        }
    }

    /**
     * This and the next three callbacks all map to onWriteFailed, so the listener cannot tell them
     * apart.
     */
    @Override
    public final void b(an cause) throws Exception {
        if (listener != null) {
            listener.onWriteFailed(cause);
        }
    }

    @Override
    public final void c(an cause) throws Exception {
        if (listener != null) {
            listener.onWriteFailed(cause);
        }
    }

    @Override
    public final void d(an cause) throws Exception {
        if (listener != null) {
            listener.onWriteFailed(cause);
        }
    }

    @Override
    public final void e(an cause) throws Exception {
        if (listener != null) {
            listener.onWriteFailed(cause);
        }
    }

    /**
     * The only callback mapped to onReadFailed.
     */
    @Override
    public final void f(an cause) throws Exception {
        if (listener != null) {
            listener.onReadFailed(cause);
        }
    }

    /**
     * Both this and the uncaught-throwable callback map to onError.
     */
    @Override
    public final void g(an cause) throws Exception {
        if (listener != null) {
            listener.onError(cause);
        }
    }

    @Override
    public final void a(Throwable uncaughtThrowable) throws Exception {
        if (listener != null) {
            listener.onError(uncaughtThrowable);
        }
    }
}
