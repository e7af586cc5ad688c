package com.linecorp.linecast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.linecast.util.LoginHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Accounts and streams on the local API server, made through its REST paths as other devices would. The SNS
 * sign-in stand-ins never sign anyone in, so the account is made on the server directly and handed to the app as
 * a sign-in does (LoginHelper.saveLoginSession).
 */
public final class TestAccounts {

    private static int users;

    private TestAccounts() {
    }

    /** Calls the local server as the app does (/api/v1.5/<path>, JSON body); returns the envelope's result. */
    public static JsonObject call(String method, String path, String accessToken, JsonObject body) {
        Request.Builder request = new Request.Builder().url(TestLineCastApp.server().url() + "api/v1.5/" + path);
        if (accessToken != null) {
            request.header("X-Line-Live-AccessToken", accessToken);
        }
        if ("POST".equals(method)) {
            request.post(RequestBody.create(MediaType.parse("application/json"), body == null ? "{}" : body.toString()));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (!response.isSuccessful()) {
                throw new IllegalStateException(path + ": " + envelope);
            }
            return envelope.get("result").isJsonObject() ? envelope.getAsJsonObject("result") : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs up a new account for the SNS token {@code snsToken}; returns the sign-up answer (LoginInfo). */
    public static JsonObject signUp(String snsToken, String name) {
        JsonObject body = new JsonObject();
        body.addProperty("snsType", "TWITTER");
        body.addProperty("token", snsToken);
        body.addProperty("name", name);
        body.addProperty("country", "JP");
        return call("POST", "user/auth/signUp", null, body);
    }

    /** Signs up an account and signs the app in with it; returns the sign-up answer. */
    public static JsonObject signIn(String name) {
        JsonObject info = signUp("token-" + name, name);
        JsonObject tokens = info.getAsJsonObject("authTokenInfo");
        LoginHelper.saveLoginSession(tokens.get("accessToken").getAsString(), tokens.get("refreshToken").getAsString(),
                tokens.get("userId").getAsString(), "", name, "");
        return info;
    }

    /** Signs a new user up (another device); returns {userId, accessToken, refreshToken}. */
    public static String[] user(String name, String country) {
        JsonObject body = new JsonObject();
        body.addProperty("snsType", "LINE");
        body.addProperty("token", "sns-" + name + "-" + (++users));
        body.addProperty("name", name);
        body.addProperty("country", country);
        JsonObject token = call("POST", "user/auth/signUp", null, body).getAsJsonObject("authTokenInfo");
        return new String[] {token.get("userId").getAsString(), token.get("accessToken").getAsString(),
                token.get("refreshToken").getAsString()};
    }

    /** Signs the app in with a user made by {@link #user}, as a sign-in does. */
    public static void signIn(String[] user, String name) {
        LoginHelper.saveLoginSession(user[1], user[2], user[0], "", name, "");
    }

    /** The user goes on air with a public stream (its chat room open); returns its stream id. */
    public static String goLive(String[] user, String title, Long categoryId) {
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        if (categoryId != null) {
            body.addProperty("categoryId", categoryId);
        }
        return call("POST", "onair/register", user[1], body).getAsJsonObject("urlInfo").get("streamId").getAsString();
    }

    /** The user broadcasts with archiving on and ends the stream, which the server keeps as a recording; returns its id. */
    public static String archive(String[] user, String title) {
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("archiving", true);
        String streamId = call("POST", "onair/register", user[1], body).getAsJsonObject("urlInfo").get("streamId").getAsString();
        JsonObject end = new JsonObject();
        end.addProperty("streamId", streamId);
        call("POST", "onair/end", user[1], end);
        return streamId;
    }

    /** A device in the stream's chat room: each message it hears goes into heard, until the caller closes it. */
    public static WebSocket listen(String streamId, String accessToken, List<String> heard) {
        String room = call("GET", "onair/findChatRoom?streamId=" + streamId, accessToken, null).get("url").getAsString();
        return new OkHttpClient().newWebSocket(new Request.Builder().url(room).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                heard.add(text);
            }
        });
    }

    /** The viewer joins the stream, as the player does when it opens it. */
    public static void join(String[] viewer, String streamId) {
        JsonObject join = new JsonObject();
        join.addProperty("streamId", streamId);
        call("POST", "player/join", viewer[1], join);
    }

    /** The viewer sends the stream as many hearts, a second apart. */
    public static void sendHearts(String[] viewer, String streamId, int count) {
        JsonObject hearts = new JsonObject();
        hearts.addProperty("streamId", streamId);
        JsonArray times = new JsonArray();
        for (int i = 0; i < count; i++) {
            times.add(1000L * i);
        }
        hearts.add("timestamps", times);
        call("POST", "reaction/sendHeart", viewer[1], hearts);
    }
}
