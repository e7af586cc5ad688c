package com.linecorp.websocket.impl;

import com.f.a.a.al;
import com.f.a.a.aq;
import com.f.a.a.au;
import com.f.a.a.d_2;
import com.f.a.a.m;
import com.f.a.a.r;
import com.f.a.a.s;
import com.linecorp.websocket.WebSocket;
import com.linecorp.websocket.WebSocketListener;

import java.util.ArrayList;

/**
 * Adapts the connection object to the WebSocket interface. The listener adapter is registered
 * once, at construction.
 */
public final class WebSocketImpl implements WebSocket {
    private al connection;
    private ListenerAdapter listenerAdapter;

    public WebSocketImpl(al connection) {
        this.connection = connection;

        this.listenerAdapter = new ListenerAdapter();
        ListenerAdapter adapter = this.listenerAdapter;
        r listenerManager = this.connection.d;
        // The adapter is registered before any listener is set. Events arriving while no listener
        // is set are dropped.
        if (adapter != null) {
            synchronized (listenerManager.a) {
                listenerManager.a.add(adapter);
                listenerManager.b = true;
            }
        }
    }

    @Override
    public final void setListener(WebSocketListener listener) {
        listenerAdapter.listener = listener;
    }

    @Override
    public final void addHeader(String key, String value) {
        m handshake = connection.c;
        // A null or empty key is ignored; a null value is sent as an empty header value.
        if (key != null && key.length() != 0) {
            if (value == null) {
                value = "";
            }
            // Headers are kept in insertion order, and duplicate keys are all kept.
            synchronized (handshake) {
                if (handshake.j == null) {
                    handshake.j = new ArrayList<>();
                }
                handshake.j.add(new String[]{key, value});
            }
        }
    }

    @Override
    public final void connect() {
        Thread thread = new d_2(connection);
        r listenerManager = connection.d;
        if (listenerManager != null) {
            // The listener manager is prepared before the connecting thread starts, so the thread
            // never runs ahead of it.
            listenerManager.f();
        }
        thread.start();
    }

    @Override
    public final void disconnect() {
        connection.b();
    }

    @Override
    public final boolean isConnected() {
        return connection.a(au.c);
    }

    @Override
    public final void setTimeout(long mills) {
        connection.e.a(mills);
    }

    @Override
    public final void sendText(String text) {
        aq frame = new aq();
        frame.a = true;
        frame.e = 1;
        // Null and empty text both send a final text frame with a null payload.
        if (text == null || text.length() == 0) {
            connection.a(frame.a(null));
        } else {
            connection.a(frame.a(s.a(text)));
        }
    }

}
