/*
 * Rewrites each outgoing request's URL and headers, then records a config revision from the
 * response. URLs that start with the board prefix go through the v10 converter, the two
 * test-account prefixes pass unchanged, and all others go through the v15 converter. The language
 * and user-agent headers are replaced. Unless a feature flag disables them, custom headers derived
 * from the session are also added. The prefixes are read once from string resources in the
 * constructor, which therefore needs the application instance to exist.
 */
package com.linecorp.linecast.apiclient.okhttp;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.ApiUrlV10Converter;
import com.linecorp.linecast.apiclient.ApiUrlV15Converter;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.network.UserAgentProvider;
import com.linecorp.linecast.util.AppPreferences;
import com.linecorp.live.R;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor that rewrites API URLs and adds the common request headers.
 */
final class HeaderInterceptor implements Interceptor {

    private AppPreferences session;
    /**
     * Matched with startsWith against the full URL string, scheme included.
     */
    private String boardUrlPrefix;
    private String testAccountUrlPrefix;
    private String testAccountAdminUrlPrefix;

    public HeaderInterceptor(AppPreferences session) {
        this.session = session;
        LineCastApp app = LineCastApp.getInstance();
        boardUrlPrefix = app.getResources().getString(R.string.p7api_board);
        testAccountUrlPrefix = app.getResources().getString(R.string.p7api_test_account);
        testAccountAdminUrlPrefix = app.getResources().getString(R.string.p7api_test_account_admin);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();
        String url = originalRequest.url().toString();

        boolean isBoardRequest = url.startsWith(boardUrlPrefix);
        boolean isTestAccountRequest = url.startsWith(testAccountUrlPrefix) ||
                url.startsWith(testAccountAdminUrlPrefix);

        // The board prefix is checked first, so a URL matching both a board prefix and a
        // test-account prefix goes to the v10 converter.
        if (isBoardRequest) {
            requestBuilder.url(ApiUrlV10Converter.convertApiUrl(url));
        } else if (isTestAccountRequest) {
            // Sets the same URL back, leaving test-account requests unconverted.
            requestBuilder.url(url);
        } else {
            requestBuilder.url(ApiUrlV15Converter.convertApiUrl(url));
        }

        // Removing before adding keeps exactly one value even if the caller set its own. The value
        // is only the language code, for example "ja" for a Japanese locale, with no region.
        requestBuilder.removeHeader("Accept-Language")
                .addHeader("Accept-Language", Locale.getDefault().getLanguage());
        requestBuilder.removeHeader("User-Agent").addHeader("User-Agent", UserAgentProvider.getUserAgent());


        // P7 LIVE Api specific header
        if (!FeatureFlags.disableP7LiveApiHeader.getValue()) {
            // addHeaderIfPresent skips null values, so a missing token simply omits its header.
            // Unlike the two headers above, these are added, not replaced.
            addHeaderIfPresent(requestBuilder, "X-Line-Live-AccessToken", session.getApiToken());
            addHeaderIfPresent(requestBuilder, "X-Line-Live-PushToken", session.getDeviceToken());
            // The push type is sent only when a device token exists.
            addHeaderIfPresent(requestBuilder, "X-Line-Live-PushType", session.hasDeviceToken() ? "GCM" : null);
            // Always sent, because the ternary never yields null.
            addHeaderIfPresent(requestBuilder, "X-Line-Live-PushSetting", session.isNotificationEnabled() ? "allMessages" : "none");
            addHeaderIfPresent(requestBuilder, "X-Line-Live-TimeZoneId", TimeZone.getDefault().getID());
            addHeaderIfPresent(requestBuilder, "X-Line-Live-Country", GlobalConfigManager.getInstance().getCountry2());
            AppPreferences preferences = session;
            // The value is cached on the shared preferences object after the first read. Because
            // the default is an empty string, a missing stored value is cached too and then sent
            // as an empty header.
            if (preferences.googleAdvertisingId == null) {
                preferences.googleAdvertisingId = preferences.getString("key.GoogleAdvertisingId", "");
            }
            addHeaderIfPresent(requestBuilder, "X-Line-Live-Adid", preferences.googleAdvertisingId);
        }

        Request request = requestBuilder.build();
        Response response = chain.proceed(request);
        // Runs after the response arrives, so the headers of each response can update the global
        // config revision.
        GlobalConfigManager.getInstance().updateRevisionFromHeader(response);
        return response;
    }

    /**
     * Only null means skip; empty strings are still added.
     */
    private static void addHeaderIfPresent(Request.Builder requestBuilder, String header, String value) {
        if (value != null) {
            requestBuilder.addHeader(header, value);
        }
    }

}
