/*
 * Builds and caches Retrofit API service instances for the app. The constructor prepares one
 * shared OkHttp client wrapped in MockOkHttpClient, reads the default base URL from resources and
 * registers per-interface URLs. getApi then resolves a URL for the requested interface, reuses or
 * creates a Retrofit for that URL, and caches the created service under the interface name plus
 * URL. Every Retrofit shares the same client, the Gson converter from JsonUtils and
 * RxErrorCallAdapterFactory, so services report failures as ApiFailure types.
 */
package com.linecorp.linecast.apiclient;

import android.content.Context;
import android.text.TextUtils;

import com.linecorp.linecast.apiclient.api.P7DMApi;
import com.linecorp.linecast.apiclient.api.P7TestAccountApi;
import com.linecorp.linecast.apiclient.api.P7TestAdminApi;
import com.linecorp.linecast.apiclient.api.P7TestChatApi;
import com.linecorp.linecast.apiclient.okhttp.ClientFactory;
import com.linecorp.linecast.apiclient.okhttp.ClientProvider;
import com.linecorp.linecast.apiclient.okhttp.MockOkHttpClient;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.JsonUtils;
import com.linecorp.live.R;

import retrofit2.Retrofit;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rx.Single;

public final class ApiServiceFactory {

  /**
   * Connect timeout in milliseconds (30 seconds), handed to a ClientFactory before its client is
   * built and also passed to Single.timeout in getApi.
   */
  private static final long P7_CONNECT_TIMEOUT = 30000L;

  public static final class ApiServiceParams {

    public Context context;
    public ClientProvider config;
  }

  /**
   * Retrofit instances keyed by resolved URL; services below are keyed by interface name
   * concatenated with URL, and baseUrls holds per-interface URLs that replace the default.
   */
  private HashMap<String, Retrofit> retrofits = new HashMap<>();
  private HashMap<String, Object> services = new HashMap<>();
  private HashMap<Class<?>, String> baseUrls = new HashMap<>();
  private final ClientProvider config;
  private OkHttpClient httpClient = null;
  private String baseUrl = null;

  public ApiServiceFactory(Context context, ClientProvider config) {
    this.config = config;

    if (this.config instanceof ClientFactory) {
      services.clear();
      retrofits.clear();
      ((ClientFactory) this.config).timeoutMillis = P7_CONNECT_TIMEOUT;
      httpClient = new MockOkHttpClient(context, this.config.createClient());
    }

    // Providers that are not a ClientFactory get their client here, without the timeout override.
    if (httpClient == null) {
      httpClient = new MockOkHttpClient(context, config.createClient());
    }

    baseUrl = context.getString(R.string.p7api_base);

    // set alt urls
    baseUrls.put(P7TestChatApi.class,
        "http://internal-api.example"); // full url

    final String BUILD_TYPE_REAL = "REAL";
    final String BUILD_TYPE_BETA = "BETA";
    final String BUILD_TYPE_RC = "RC";

    // the build type is REAL here, so the test account urls are not registered
    if (BUILD_TYPE_REAL.equals(BUILD_TYPE_BETA) || BUILD_TYPE_REAL.equals(BUILD_TYPE_RC)) {
      baseUrls.put(P7TestAccountApi.class, context.getString(R.string.p7api_test_account)); // full url
      baseUrls.put(P7TestAdminApi.class, context.getString(R.string.p7api_test_account_admin)); // full url
    }

    String boardApiUrl = context.getString(R.string.p7api_board);
    baseUrls.put(P7DMApi.class, boardApiUrl);
  }

  private static Retrofit createRetrofit(String apiUrl, OkHttpClient client) throws IllegalArgumentException {
    if (apiUrl == null) {
      return null;
    }

    return new Retrofit.Builder()
        .baseUrl(apiUrl) // base url
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(JsonUtils.getGson())) // gson deserializer
        .addCallAdapterFactory(new RxErrorCallAdapterFactory()) // single wrapper
        .client(client) // ok http client
        .build();
  }

  /**
   * Resolution order is the feature-flag host when overrideApiHost is on, else the URL registered
   * for the type; an empty or missing result falls back to the default baseUrl. For example, with
   * no override P7DMApi uses the board URL and an unregistered interface uses the default.
   */
  public <T> T getApi(Class<T> type) {
    // apiUrl (basic, alt or hard-coded)
    String apiUrl = baseUrls.get(type);

    if (FeatureFlags.overrideApiHost.getValue()) {
      String overridedHost = FeatureFlags.apiHost.getValue();
      apiUrl = overridedHost;
    }

    if (TextUtils.isEmpty(apiUrl)) {
      apiUrl = baseUrl;
    }

    // Including the URL in the key gives a separate cached service when the override host changes,
    // instead of returning one bound to the old host.
    String key = type.getName() + apiUrl;

    if (!services.containsKey(key)) {
      if (!retrofits.containsKey(apiUrl)) {
        try {
          // Retrofit rejects a malformed base URL with IllegalArgumentException; the fallback
          // Retrofit uses the default baseUrl but is stored under the rejected apiUrl, so later
          // lookups reuse it without trying again.
          retrofits.put(apiUrl, createRetrofit(apiUrl, httpClient));
        } catch (IllegalArgumentException e) {
          Logger.logException(e);
          retrofits.put(apiUrl, createRetrofit(baseUrl, httpClient));
        }
      }

      Object service = retrofits.get(apiUrl).create(type);

      // timeout
      if (service instanceof Single) {
        ((Single<?>) service).timeout(P7_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
      }

      services.put(key, service);
    }

    return (T) services.get(key);
  }
}
