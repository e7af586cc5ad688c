package com.cyvevik.crash;

import java.nio.charset.Charset;

/**
 * Keeps one transport and creates a new one from the factory when it is no longer available.
 */
public final class TransportHolder {

    private Transport transport = null;
    boolean initialized = false;

    String host;
    LogQueue2 factory;
    Charset charset;
    int port;
    String path;

    public TransportHolder(String host, LogQueue2 factory, Charset charset, int port, String path) {
        this.host = host;
        this.factory = factory;
        this.charset = charset;
        this.port = port;
        this.path = path;
    }

    /**
     * Reuses the current transport while it is available; otherwise it takes the next one from the
     * factory, which may replace it with null.
     */
    final synchronized Transport getTransport() throws Exception {
        if (this.transport != null && this.transport.isAvailable()) {
            return this.transport;
        }

        this.transport = this.factory.poll();

        return this.transport;
    }
}
