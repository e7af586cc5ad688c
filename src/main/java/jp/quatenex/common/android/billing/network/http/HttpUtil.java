/*
 * Offers a debug-only pause and a factory for HttpURLConnection objects preset with method,
 * content type, UTF-8 charset headers and timeouts.
 */
package jp.quatenex.common.android.billing.network.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.quatenex.common.android.billing.common.BillingLogger;
import jp.quatenex.common.android.billing.config.BillingConfig;

public final class HttpUtil {
    public static BillingLogger logger = new BillingLogger("billing");

    // pauses between two log checks when debugging is enabled
    public static void debugDelay() {
        if (BillingConfig.debugEnabled) {
            BillingLogger.checkInitialized();
            try {
                // Sleeps for the configured timeout; an interrupt ends the pause early and is
                // swallowed.
                Thread.sleep(BillingConfig.timeoutMillis);
            } catch (InterruptedException ignored) {
            }
            BillingLogger.checkInitialized();
        }

    }

    public static HttpURLConnection createConnection(String url, String method, String contentType) throws IOException {
        // openConnection does not connect yet, so the caller can still write a body before
        // sending.
        HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();

        // Connect and read timeouts are 15 seconds each, independent of
        // BillingConfig.timeoutMillis.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);

        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", contentType);

        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        return connection;
    }

}
