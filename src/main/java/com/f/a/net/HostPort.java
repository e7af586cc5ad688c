package com.f.a.net;

public final class HostPort {
    final String host;
    final int port;
    private transient String cachedString;

    public HostPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public final String toString() {
        // Built once on first call, e.g. host "a", port 80 gives "a:80". The fields are final, so
        // the cached text never goes stale.
        if(cachedString == null) {
            cachedString = String.format("%s:%d", new Object[] { this.host, Integer.valueOf(this.port) });
        }

        return cachedString;
    }
}
