package com.linecorp.linecast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Puts people and streams on the local API server through its own REST paths, as other devices would:
 * a user signs up with an SNS account, a streamer goes on air.
 */
public final class LiveSeed {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private LiveSeed() {
    }

    /** Signs a new user up; returns {userId, accessToken, refreshToken}. */
    public static String[] signUp(String name, String country) {
        JsonObject body = new JsonObject();
        body.addProperty("snsType", "LINE");
        body.addProperty("token", "seed-" + name);
        body.addProperty("name", name);
        body.addProperty("country", country);
        JsonObject token = call("user/auth/signUp", null, body).getAsJsonObject("authTokenInfo");
        return new String[] {token.get("userId").getAsString(), token.get("accessToken").getAsString(),
                token.get("refreshToken").getAsString()};
    }

    /** The user goes on air with a public stream; returns its stream id. */
    public static String goLive(String[] user, String title, Long categoryId) {
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        if (categoryId != null) {
            body.addProperty("categoryId", categoryId);
        }
        return call("onair/register", user[1], body).getAsJsonObject("urlInfo").get("streamId").getAsString();
    }

    /** A user's POST to the API (path below /api/v1.5/); returns the envelope's result. */
    public static JsonObject call(String path, String accessToken, JsonObject body) {
        Request.Builder request = new Request.Builder()
                .url(TestLineCastApp.server().url() + "api/v1.5/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        if (accessToken != null) {
            request.header("X-Line-Live-AccessToken", accessToken);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            String text = response.body().string();
            if (!response.isSuccessful()) {
                throw new IllegalStateException(path + ": " + text);
            }
            return JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("result");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first fragment of the given class shown anywhere in the activity (child fragments included), or null. */
    public static <T> T find(android.app.Activity activity, Class<T> type) {
        return find(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static <T> T find(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        for (androidx.fragment.app.Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The texts shown inside one view (a fragment's screen), top to bottom in view order. */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(android.view.View view, java.util.List<String> out) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Signs the app in with a user made by signUp, as a sign-in does (LoginHelper.saveLoginSession). */
    public static void signIn(String[] user, String name) {
        com.linecorp.linecast.util.LoginHelper.saveLoginSession(user[1], user[2], user[0], "", name, "");
    }

    /** A GET of the API (path below /api/v1.5/, with its query); returns the envelope's result. */
    public static JsonObject get(String pathAndQuery, String accessToken) {
        Request.Builder request = new Request.Builder().url(TestLineCastApp.server().url() + "api/v1.5/" + pathAndQuery);
        if (accessToken != null) {
            request.header("X-Line-Live-AccessToken", accessToken);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            String text = response.body().string();
            if (!response.isSuccessful()) {
                throw new IllegalStateException(pathAndQuery + ": " + text);
            }
            return JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("result");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
