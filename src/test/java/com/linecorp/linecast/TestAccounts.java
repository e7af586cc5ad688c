package com.linecorp.linecast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.linecast.util.LoginHelper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Accounts on the local API server for tests that need a signed-in user. The SNS sign-in stand-ins never sign
 * anyone in, so the account is made on the server directly and handed to the app as a sign-in does
 * (LoginHelper.saveLoginSession).
 */
public final class TestAccounts {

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
}
