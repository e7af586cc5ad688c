/*
 * OkHttp interceptor that logs each request before it is sent, and each response with its elapsed
 * time, through Logger. Feature flags decide whether anything is logged and whether headers and
 * bodies are included. A body is logged only when its first bytes look like text. Bodies are read
 * from copies, so the request and response continue unchanged through the rest of the chain.
 * Errors inside the logging are caught and logged, so they never fail the call itself.
 */
package com.linecorp.linecast.netlog;

import java.io.EOFException;
import java.io.IOException;
import java.util.Locale;

import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okio.Buffer;
import okio.BufferedSource;

public final class NetworkLogger implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logRequest(request);

        long startTime = System.currentTimeMillis();
        Response response = chain.proceed(request);
        // Measured around proceed, so it covers the network exchange and any interceptors after
        // this one, but not the caller's later reading of the response body.
        long elapsedMs = System.currentTimeMillis() - startTime;
        logResponse(response, elapsedMs);

        return response;
    }

    public static void logRequest(Request request) {
        if (FeatureFlags.disableHttpLog.getValue()) {
            return;
        }

        try {
            final String url = request.url().toString();

            if (url.startsWith("https://acme-")) {
                Logger.log("XXX", "TODO " + request.url());
            }

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("[HTTP] --> ").append(request.url()).append(" ").append(request.method());

            if (FeatureFlags.httpHeaderLog.getValue()) {
                stringBuilder.append("\n").append(request.headers());
            }

            if (FeatureFlags.httpBodyLog.getValue() && request.body() != null) {
                Buffer requestBuffer = new Buffer();
                // The body is written into a separate buffer just for logging; the request passed
                // to proceed is the same object.
                request.body().writeTo(requestBuffer);

                if (isPrintableBody(requestBuffer)) {
                    // buffered body as text
                    stringBuilder.append("\n").append(requestBuffer.clone().readUtf8());
                }
            }

            Logger.info(stringBuilder.toString());
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    public static void logResponse(Response response, long elapsedMs) {
        if (FeatureFlags.disableHttpLog.getValue()) {
            return;
        }

        try {
            final StringBuilder log = new StringBuilder();
            log.append("[HTTP] <-- ")
                    .append(response.request().url())
                    .append(" code=")
                    .append(response.code());

            final ResponseBody responseBody = response.body();
            log.append(String.format(Locale.ENGLISH, " elapsed=%dms", elapsedMs));

            String body = null;
            if (FeatureFlags.httpBodyLog.getValue() && HttpHeaders.hasBody(response)) {
                BufferedSource source = responseBody.source();
                // Requests the whole body so that it sits in the source's buffer. Reading from
                // that buffer through a clone, rather than from the source, leaves the body intact
                // for the caller.
                source.request(Long.MAX_VALUE);
                Buffer responseBuffer = source.buffer();
                if (isPrintableBody(responseBuffer)) {
                    body = responseBuffer.clone().readUtf8();
                }
            }
            // The figure is the length of the decoded string, so it counts chars rather than
            // bytes. It is 0 when the body was skipped or not printable.
            log.append(String.format(Locale.ENGLISH, " body=%dbytes", body == null ? 0 : body.length()));

            if (FeatureFlags.httpHeaderLog.getValue()) {
                log.append("\n").append(response.headers());
            }

            if (FeatureFlags.httpBodyLog.getValue()) {
                // When body logging is on but no body was captured, StringBuilder appends the text
                // null.
                log.append("\n").append(body);
            }

            Logger.info(log.toString());
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    // Checks up to 16 code points of the first 64 bytes for control characters.
    private static boolean isPrintableBody(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // At most 64 bytes are copied, e.g. a 10-byte body copies 10. An empty buffer is
            // exhausted at once and counts as printable.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int c = 0; c < 16; c++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // Thrown when the copied prefix ends in the middle of a multi-byte UTF-8 sequence;
            // that case is treated as not printable.
            return false;
        }
    }
}
