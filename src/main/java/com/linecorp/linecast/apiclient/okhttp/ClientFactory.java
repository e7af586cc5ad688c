/*
 * Builds the app's OkHttpClient with an in-memory cookie jar, the header interceptor bound to the
 * session preferences, the network logger, and equal connect and read timeouts. Each createClient
 * call makes a new client with its own new cookie jar, so separately created clients do not share
 * cookies.
 */
package com.linecorp.linecast.apiclient.okhttp;

import com.linecorp.linecast.apiclient.InMemoryCookieJar;
import com.linecorp.linecast.netlog.NetworkLogger;
import com.linecorp.linecast.util.AppPreferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Factory class that creates a new {@link OkHttpClient}.
 */
public final class ClientFactory implements ClientProvider {

    private AppPreferences session;

    /**
     * Public and mutable; a change applies only to clients created afterwards. The default is
     * 30000 ms.
     */
    public long timeoutMillis = TimeUnit.SECONDS.toMillis(30);

    public ClientFactory(AppPreferences session) {
        super();
        this.session = session;
    }

    @Override
    public OkHttpClient createClient() {

        // Interceptors run in the order they are added, so the logger sees the request after
        // HeaderInterceptor has rewritten it.
        return new OkHttpClient.Builder()
                .cookieJar(new InMemoryCookieJar())
                .addInterceptor(new HeaderInterceptor(session))
                .addInterceptor(new NetworkLogger())
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

}
