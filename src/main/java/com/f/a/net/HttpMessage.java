/*
 * Holds one HTTP message's status code (starting at -1), reason, protocol, version, keep-alive
 * flag, body buffer and headers. The header map ignores case, so "Host" and "host" share one list
 * of values.
 */
package com.f.a.net;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class HttpMessage {
    public final BodyBuffer body;
    private final ProxyHandler owner;
    public boolean keepAlive;
    public String reasonPhrase;
    public int statusCode;
    String protocol;
    String version;
    final Map<String, List<String>> headers;

    HttpMessage(ProxyHandler owner) {
        this.owner = owner;
        this.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.body = new BodyBuffer();
        this.keepAlive = false;
        this.reasonPhrase = null;
        this.statusCode = -1;
        this.protocol = null;
        this.version = null;
        this.headers.clear();
    }
}
