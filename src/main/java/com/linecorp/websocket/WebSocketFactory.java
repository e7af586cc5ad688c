/*
 * Validates a WebSocket URI and wraps an unopened library socket for it in WebSocketImpl. TLS
 * connections use Android's SSLCertificateSocketFactory with a 30000 ms handshake timeout and no
 * session cache.
 */
package com.linecorp.websocket;

import android.net.SSLCertificateSocketFactory;

import com.linecorp.websocket.impl.WebSocketImpl;
import com.neovisionaries.ws.client.WebSocket;

import java.io.IOException;
import java.net.URI;

import javax.net.ssl.SSLSocketFactory;

public final class WebSocketFactory {
    public static com.linecorp.websocket.WebSocket create(String uri) throws IOException {
        com.neovisionaries.ws.client.WebSocketFactory ofactory = new com.neovisionaries.ws.client.WebSocketFactory();
        SSLSocketFactory sslFactory = (SSLSocketFactory) SSLCertificateSocketFactory.getDefault(30000, null);
        ofactory.setSSLSocketFactory(sslFactory);

        URI wsUri = readUri(uri);
        String scheme = wsUri.getScheme();
        String host = wsUri.getHost();
        if (scheme == null || scheme.length() == 0) {
            throw new IllegalArgumentException("The scheme part is empty.");
        }

        boolean secure;
        if ("wss".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            secure = true;
        } else if ("ws".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
            secure = false;
        } else {
            throw new IllegalArgumentException("Bad scheme: ".concat(String.valueOf(scheme)));
        }

        if (host == null || host.length() == 0) {
            throw new IllegalArgumentException("The host part is empty.");
        }

        // The served client connects directly, or through the proxy its settings name.
        WebSocket connection = ofactory.createSocket(wsUri);
        // The socket is not connected yet; WebSocketImpl.connect starts the handshake.
        return new WebSocketImpl(connection);
    }

    private static URI readUri(String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("The given URI is null.");
        }

        // URI.create throws IllegalArgumentException on malformed syntax, so invalid input fails
        // here, before the scheme checks.
        URI wsUri = URI.create(uri);
        if (wsUri == null) {
            throw new IllegalArgumentException("The given URI is null.");
        }

        return wsUri;
    }
}
