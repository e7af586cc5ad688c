/*
 * Serves canned JSON from app assets for selected API calls during development and passes
 * everything else to a real client. newCall first decides whether a request is a mock target. It
 * is one when the global mock flag is on, or when a per-endpoint flag whose key equals the request
 * path is on. A target is then served from an asset only if a file named after its path and query
 * exists. Served calls are MockCall objects that read the asset, wait the configured delay and
 * build a 200 response; all other calls go to the delegate.
 */
package com.linecorp.linecast.apiclient.okhttp;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.SystemClock;

import com.linecorp.linecast.config.BooleanPref;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.netlog.NetworkLogger;
import com.linecorp.linecast.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.Timeout;

public final class MockOkHttpClient extends OkHttpClient {

    /**
     * Shared by every mocked response and the only header those responses carry.
     */
    private static final Headers mockHeaders = new Headers.Builder().add("Host", "mock").build();

    private final Context context;
    /**
     * Real client that handles every request not served from assets.
     */
    private final OkHttpClient delegate;

    public MockOkHttpClient(Context context, OkHttpClient delegate) {
        super();
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public Call newCall(Request request) {
        boolean targetForMocking = false;
        // The global flag makes every request a candidate, but the asset check below still
        // decides.
        if (FeatureFlags.enableMockApiResponse.getValue()) {
            targetForMocking = true;
        } else {
            // Only the enabled API paths are mocked unless mocking is enabled for all requests
            String requestPath = Uri.parse(request.url().toString()).getPath();
            // Each flag's key is compared with the exact request path, and that flag must also be
            // on. For example, a path equal to apiSearchGetAll's key is mocked only while that
            // flag is enabled.
            if (matchesPath(FeatureFlags.apiHomeGetMain, requestPath) ||
                    matchesPath(FeatureFlags.apiNotificationGetList, requestPath) ||
                    matchesPath(FeatureFlags.apiNotificationGetNewCount, requestPath) ||
                    matchesPath(FeatureFlags.apiRankingGetStreamerList, requestPath) ||
                    matchesPath(FeatureFlags.apiUserGetMyHome, requestPath) ||
                    matchesPath(FeatureFlags.apiUserGetPushSetting, requestPath) ||
                    matchesPath(FeatureFlags.apiReactionGetAllGiftList, requestPath) ||
                    matchesPath(FeatureFlags.apiReactionGetAvailableGiftList, requestPath) ||
                    matchesPath(FeatureFlags.apiSearchGetAll, requestPath) ||
                    matchesPath(FeatureFlags.apiSearchGetStreamList, requestPath) ||
                    matchesPath(FeatureFlags.apiSearchGetStreamerList, requestPath) ||
                    matchesPath(FeatureFlags.apiStreamerGetFanList, requestPath) ||
                    matchesPath(FeatureFlags.apiPlayerGetPlayInfo, requestPath)) {
                targetForMocking = true;
            }
        }
        if (targetForMocking) {
            String fileName = buildMockFileName(request);
            // Without a matching asset, a targeted request still goes to the real network.
            if (assetExists(context, fileName)) {
                return new MockCall(context, request);
            }
        }
        return delegate.newCall(request);
    }

    private static boolean matchesPath(BooleanPref pref, String path) {
        // Exact string equality, so a path with a trailing slash or an extra segment does not
        // match.
        return pref.getKey().equals(path) && pref.getValue();
    }

    /**
     * Opens the asset only to test whether it exists and closes it at once; any IOException counts
     * as missing. A null context always yields false.
     */
    private boolean assetExists(Context context, String fileName) {
        if (context == null) {
            getClass().getClassLoader().getResource("./");
            Logger.debug("MockOkHttpClient", "SKIP. context is null. filename=" + fileName);
            return false;
        }

        AssetManager assets = context.getResources().getAssets();

        boolean exists;
        InputStream stream = null;

        try {
            stream = assets.open(fileName);
            exists = true;
        } catch (IOException e) {
            exists = false;
            Logger.debug("MockOkHttpClient", "SKIP. assets file not exist. filename=" + fileName);
        } finally {
            IoUtils.closeQuietly(stream);
        }

        return exists;
    }

    /**
     * Derives the asset path from the encoded path plus the query, with "?" written as %3F. For
     * example, /v1/home?x=1 becomes mock-response/v1/home%3Fx=1.json. The query is already
     * encoded, so escaped characters keep their percent form in the name.
     */
    private static String buildMockFileName(Request request) {
        HttpUrl url = request.url();
        String encodedPath = url.encodedPath();
        String encodedQuery = url.encodedQuery();
        if (encodedQuery != null) {
            encodedPath += "%3F" + encodedQuery;
        }
        return "mock-response" + encodedPath + ".json";
    }

    static final class MockCall implements Call {

        private final Context context;

        private final Request request;

        private boolean executed;

        private boolean canceled;

        public MockCall(Context context, Request request) {
            this.context = context;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Response execute() throws IOException {
            Response response;
            // Set before any I/O, so isExecuted reports true even if reading the asset fails.
            executed = true;
            try {
                Request request = this.request;
                // Rebuilds the same name that newCall tested, so both use the same asset.
                String fileName = buildMockFileName(request);
                Headers headers = mockHeaders;
                NetworkLogger.logRequest(request);
                Logger.debug("MockOkHttpClient",
                        "APPLY. filename=" + fileName + ", delay=" + FeatureFlags.mockApiResponseDelay.getValue() + "ms");

                AssetManager assets = context.getResources().getAssets();
                InputStream openedStream = assets.open(fileName);
                // The whole asset is read into memory so that contentLength can report its exact
                // size.
                final byte[] bytes = IoUtils.readBytes(openedStream);

                final Buffer buffer = new Buffer();
                // Filled once up front. source() returns this same buffer, and reading drains it,
                // so the body can be consumed only once.
                buffer.readFrom(new ByteArrayInputStream(bytes), Long.MAX_VALUE);

                // Blocks the calling thread for the configured delay to simulate latency; a delay
                // of 0 returns at once.
                SystemClock.sleep(FeatureFlags.mockApiResponseDelay.getValue());

                // The status is always 200 over HTTP/1.1, whatever the request.
                response = new Response.Builder().request(request)
                        .protocol(Protocol.HTTP_1_1).code(200).headers(headers)
                        .body(new ResponseBody() {
                            @Override
                            public MediaType contentType() {
                                return MediaType.parse("application/json");
                            }

                            @Override
                            public long contentLength() {
                                return bytes.length;
                            }

                            @Override
                            public BufferedSource source() {
                                return buffer;
                            }
                        }).build();

                // Logs the configured delay as the timing value instead of a measured time.
                NetworkLogger.logResponse(response, FeatureFlags.mockApiResponseDelay.getValue());
            } catch (IOException e) {
                // An I/O failure is passed on to the caller as an exception.
                throw e;
            }
            return response;
        }

        @Override
        public Call clone() {
            // The copy shares the context and request but starts with new executed and canceled
            // flags.
            return copy();
        }

        private MockCall copy() {
            return new MockCall(context, request);
        }

        @Override
        public void enqueue(Callback responseCallback) {
            // Asynchronous calls are not served by the mock.
        }

        @Override
        public void cancel() {
            // Only records the flag that isCanceled reports.
            canceled = true;
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Timeout timeout() {
            // No timeout applies to mocked calls.
            return Timeout.NONE;
        }

    }

}
