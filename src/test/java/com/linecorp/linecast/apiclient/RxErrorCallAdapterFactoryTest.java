/*
 * Builds a Retrofit client for the category API against a local MockWebServer, using the app's
 * Gson and RxErrorCallAdapterFactory, and checks what callers receive. Each test enqueues canned
 * answers, which the server hands out in order. It then blocks on the returned single and inspects
 * either the model or the thrown error. The URL test calls ApiUrlV15Converter directly. setUp and
 * tearDown start and stop a fresh server around every test.
 */
package com.linecorp.linecast.apiclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.linecorp.linecast.apiclient.api.P7CategoryApi;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.caller.MetaResponse;
import com.linecorp.linecast.apiclient.caller.QueryResponse;
import com.linecorp.linecast.apiclient.p7model.Category;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.util.JsonUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** How API answers reach callers: results as models, error statuses as the app's error types. */
@RunWith(RobolectricTestRunner.class)
public class RxErrorCallAdapterFactoryTest {

    private final MockWebServer server = new MockWebServer();
    private P7CategoryApi api;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The base URL is the local server, so every call made through api lands on it and gets
        // the enqueued answers.
        api = new Retrofit.Builder()
                .baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create(JsonUtils.getGson()))
                .addCallAdapterFactory(new RxErrorCallAdapterFactory())
                .build()
                .create(P7CategoryApi.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aResultArrivesAsItsModel() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"code\":200,\"message\":\"OK\",\"result\":[{\"id\":3,\"name\":\"Music\"}]}"));

        ResultContainer<List<Category>> answer = api.getList().toBlocking().value();

        assertEquals("Music", answer.getResult().get(0).getName());
        // The id is a Long, so the expected value is boxed as a Long too; a bare 3 would box to
        // Integer and never equal it.
        assertEquals(Long.valueOf(3), answer.getResult().get(0).getId());
        // The recorded path shows that getList hits category/getList with no version prefix added
        // on this client.
        assertEquals("/category/getList", server.takeRequest().getPath());
    }

    @Test
    public void errorStatusesBecomeTheAppsErrorTypesWithTheServersCodeAndMessage() {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"code\":404,\"message\":\"no such user\"}"));
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"code\":401,\"message\":\"login\"}"));

        // The first call takes the 404 answer and the second takes the 401 one, in the order they
        // were enqueued.
        BaseResponse notFound = (BaseResponse) failureOf(() -> api.getList().toBlocking().value());
        assertTrue(notFound instanceof MetaResponse);
        assertEquals(404, notFound.getCode());
        assertEquals("no such user", notFound.getResponseMessage());

        assertTrue(failureOf(() -> api.getList().toBlocking().value()) instanceof QueryResponse);
    }

    @Test
    public void apiPathsGetTheVersionPrefixOnce() {
        assertEquals("http://host/api/v1.5/user/getMyHome?x=1",
                ApiUrlV15Converter.convertApiUrl("http://host/user/getMyHome?x=1"));
        assertEquals("http://host/api/v1.0/user/getMyHome",
                ApiUrlV15Converter.convertApiUrl("http://host/api/v1.0/user/getMyHome"));
        assertEquals("http://host/test/sendChat", ApiUrlV15Converter.convertApiUrl("http://host/test/sendChat"));
    }

    private static Throwable failureOf(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            // The blocking call may wrap the failure in a RuntimeException; the cause, when
            // present, is the error the adapter produced.
            return e.getCause() != null ? e.getCause() : e;
        }
        fail("the call succeeded");
        // Never reached, since fail throws; it only gives this path a return value.
        return null;
    }
}
