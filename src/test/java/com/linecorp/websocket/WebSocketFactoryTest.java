/*
 * Tests the socket made by WebSocketFactory against an OkHttp MockWebServer. The Recorder listener
 * turns connect, connect failure, text and disconnect callbacks into strings on one blocking
 * queue. Each test polls that queue with a time limit, so events from the socket's threads are
 * checked in the order they arrive. The server side echoes each text with a prefix and answers a
 * close with a close.
 */
package com.linecorp.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The chat socket: connect with the access-token header, send and receive text, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketFactoryTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Shared by Recorder and the tests: the socket's threads add to it while the test thread waits
     * on it.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including the one that has already shut the server down itself.
        server.shutdown();
    }

    @Test
    public void textGoesBothWaysOverTheSocket() throws Exception {
        // The upgrade response is queued before start so that the first request, the socket
        // handshake, gets it.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new okhttp3.WebSocketListener() {
            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                webSocket.send("echo:" + text);
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                // Closing back with the same code and reason completes the close handshake, so the
                // client's disconnect ends in onDisconnected.
                webSocket.close(code, reason);
            }
        }));
        server.start();

        WebSocket socket = WebSocketFactory.create("ws://127.0.0.1:" + server.getPort() + "/chat/1");
        socket.setListener(new Recorder());
        socket.addHeader("X-CastService-Client-AccessToken", "token-1");
        socket.connect();

        // poll returns null after ten seconds with no event, so a missing event fails the
        // comparison instead of hanging the test.
        assertEquals("connected", events.poll(10, TimeUnit.SECONDS));
        // takeRequest gives the handshake request, which shows that the header added before
        // connect went out with it.
        assertEquals("token-1", server.takeRequest().getHeader("X-CastService-Client-AccessToken"));
        assertTrue(socket.isConnected());

        socket.sendText("hello");
        // The echo arrives through onTextMessage, which Recorder adds as the bare text.
        assertEquals("echo:hello", events.poll(10, TimeUnit.SECONDS));

        socket.disconnect();
        assertEquals("disconnected", events.poll(10, TimeUnit.SECONDS));
        assertFalse(socket.isConnected());
    }

    @Test
    public void aRefusedConnectionIsReportedAsAConnectFailure() throws Exception {
        // Starting and then shutting down gives a port that was just in use and now has no
        // listener, so the connect is refused.
        server.start();
        int port = server.getPort();
        server.shutdown();

        WebSocket socket = WebSocketFactory.create("ws://127.0.0.1:" + port + "/chat/1");
        socket.setListener(new Recorder());
        socket.connect();

        assertEquals("connect failed", events.poll(10, TimeUnit.SECONDS));
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyWebSocketAndHttpSchemesAreAccepted() throws Exception {
        // The scheme is rejected as soon as the socket is created, before any connection is tried.
        WebSocketFactory.create("ftp://127.0.0.1/chat");
    }

    private final class Recorder implements WebSocketListener {
        @Override public void onConnected() { events.add("connected"); }
        @Override public void onConnectFailed(Exception cause) { events.add("connect failed"); }
        @Override public void onTextMessage(String text) { events.add(text); }
        /**
         * These callbacks record nothing, so an error or failed read or write never appears in the
         * queue and shows up only as a missing event.
         */
        @Override public void onError(Throwable error) { }
        @Override public void onDisconnected() { events.add("disconnected"); }
        @Override public void onWriteFailed(Exception cause) { }
        @Override public void onPing() { }
        @Override public void onReadFailed(Exception cause) { }
        @Override public void onPong() { }
        @Override public void onClosing() { }
    }
}
