package com.linecorp.websocket;

import android.net.SSLCertificateSocketFactory;

import com.f.a.a.a_2;
import com.f.a.a.ac;
import com.f.a.a.ad;
import com.f.a.a.af;
import com.f.a.a.al;
import com.f.a.a.ap;
import com.f.a.a.s;
import com.linecorp.websocket.impl.WebSocketImpl;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;

import javax.net.ssl.SSLSocketFactory;

public final class WebSocketFactory {
    public static WebSocket create(String uri) throws IOException {
        ap ofactory = new ap();
        // Handshake timeout of 30000 ms, with no TLS session cache.
        SSLSocketFactory sslFactory = (SSLSocketFactory) SSLCertificateSocketFactory.getDefault(30000, null);
        ofactory.a.a = sslFactory;

        URI wsUri = readUri(uri);
        String scheme = wsUri.getScheme();
        String userInfo = wsUri.getUserInfo();
        String host = s.a(wsUri);
        int port = wsUri.getPort();
        String path = wsUri.getRawPath();
        String query = wsUri.getRawQuery();
        if (scheme == null || scheme.length() == 0) {
            throw new IllegalArgumentException("The scheme part is empty.");
        }

        boolean secure;
        // http and https are accepted as aliases for ws and wss and only decide whether TLS is
        // used.
        if ("wss".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            secure = true;
        } else if ("ws".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
            secure = false;
        } else {
            throw new IllegalArgumentException("Bad scheme: ".concat(String.valueOf(scheme)));
        }

        // The host comes from s.a rather than URI.getHost, so the check applies to whatever that
        // call returns.
        if (host == null || host.length() == 0) {
            throw new IllegalArgumentException("The host part is empty.");
        }

        // A missing or empty path becomes "/", and a path without a leading slash gets one, so the
        // request line always starts with "/".
        if (path != null && path.length() != 0) {
            if (!path.startsWith("/")) {
                path = "/".concat(String.valueOf(path));
            }
        } else {
            path = "/";
        }

        int resolvedPort = ap.a(port, secure);
        af connector;
        // Proxy branch: the socket comes from the proxy's own factory and targets the proxy
        // address. The TLS factory is passed only when the target itself is secure.
        if (ofactory.b.d != null) {
            // Connect through the configured proxy
            int proxyPort = ap.a(ofactory.b.e, ofactory.b.c);
            ad proxy = ofactory.b;
            Socket socket = proxy.b.a(proxy.c).createSocket();
            a_2 proxyAddress = new a_2(ofactory.b.d, proxyPort);
            ac handshaker = new ac(socket, host, resolvedPort, ofactory.b);
            SSLSocketFactory tlsFactory = secure ? (SSLSocketFactory) ofactory.a.a(secure) : null;
            connector = new af(socket, proxyAddress, handshaker, tlsFactory, host, resolvedPort);
            connector.h = ofactory.c;
        } else {
            Socket socket = ofactory.a.a(secure).createSocket();
            a_2 address = new a_2(host, resolvedPort);
            connector = new af(socket, address);
            connector.h = ofactory.c;
        }

        // URI.getPort returns -1 when no port was given, so the Host value carries a port only if
        // the URI named one explicitly, e.g. "example.com:8080" but plain "example.com".
        String hostHeader = port >= 0 ? host + ":" + port : host;
        // The raw query is kept undecoded and appended after "?" only when present.
        String pathAndQuery = query != null ? path + "?" + query : path;
        al connection = new al(ofactory, secure, userInfo, hostHeader, pathAndQuery, connector);
        return new WebSocketImpl(connection);
    }

    private static URI readUri(String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("The given URI is null.");
        }

        URI wsUri = URI.create(uri);
        if (wsUri == null) {
            throw new IllegalArgumentException("The given URI is null.");
        }

        return wsUri;
    }
}
