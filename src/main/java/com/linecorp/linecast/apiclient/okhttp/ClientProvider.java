/*
 * Abstraction over how an OkHttpClient is created; ClientFactory implements it.
 */
package com.linecorp.linecast.apiclient.okhttp;

import okhttp3.OkHttpClient;

public interface ClientProvider {

    OkHttpClient createClient();

}
