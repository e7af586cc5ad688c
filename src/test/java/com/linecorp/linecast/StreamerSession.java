package com.linecorp.linecast;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.linecast.util.LoginHelper;

import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.lang.reflect.Method;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * A streamer's device for the recorder tests: an account on the local API server signed in to the app, an ARM
 * device (the recorder refuses other CPUs) with camera, microphone and storage granted; and the server's REST
 * paths, called as other devices call them.
 */
public final class StreamerSession {

    /**
     * A phone's primary audio output (48 kHz, 192 frames), which AudioManager's output properties report;
     * Robolectric's audio system has none. For @Config(shadows = StreamerSession.PhoneAudio.class).
     */
    @Implements(className = "android.media.AudioSystem", isInAndroidSdk = false)
    public static class PhoneAudio extends ShadowAudioSystem {
        @Implementation
        protected static int getPrimaryOutputSamplingRate() {
            return 48000;
        }

        @Implementation
        protected static int getPrimaryOutputFrameCount() {
            return 192;
        }
    }

    /**
     * Android's runtime lets reflection call a public method of a class that is not public (the recorder's
     * fragments subscribe to EventBus with anonymous objects); the JVM refuses it. Each subscriber method EventBus
     * finds is opened as the device's runtime would. For @Config(shadows = StreamerSession.ArtReflection.class,
     * instrumentedPackages = "org.greenrobot.eventbus").
     */
    @Implements(value = SubscriberMethod.class, isInAndroidSdk = false)
    public static class ArtReflection {
        @RealObject
        private SubscriberMethod real;

        @Implementation
        protected void __constructor__(Method method, Class<?> eventType, ThreadMode threadMode, int priority,
                boolean sticky) {
            method.setAccessible(true);
            Shadow.invokeConstructor(SubscriberMethod.class, real, ClassParameter.from(Method.class, method),
                    ClassParameter.from(Class.class, eventType), ClassParameter.from(ThreadMode.class, threadMode),
                    ClassParameter.from(int.class, priority), ClassParameter.from(boolean.class, sticky));
        }
    }

    private static final OkHttpClient HTTP = new OkHttpClient();

    private StreamerSession() {
    }

    /**
     * Signs up an account on the server, signs the app in with it; the device is an ARM phone with a front camera
     * and grants the recorder's permissions.
     */
    public static String[] signIn(String name) {
        String[] user = signUp(name);
        LoginHelper.saveLoginSession(user[1], user[2], user[0], "", name, "");
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return user;
    }

    /** Signs a new user up on the server; returns {userId, accessToken, refreshToken}. */
    public static String[] signUp(String name) {
        JsonObject body = new JsonObject();
        body.addProperty("snsType", "LINE");
        body.addProperty("token", "sns-" + name);
        body.addProperty("name", name);
        body.addProperty("country", "JP");
        JsonObject token = call("POST", "user/auth/signUp", null, body).getAsJsonObject("authTokenInfo");
        return new String[] {token.get("userId").getAsString(), token.get("accessToken").getAsString(),
                token.get("refreshToken").getAsString()};
    }

    /** A GET (body null) or POST to the API (path below /api/v1.5/, query included); the envelope's result. */
    public static JsonObject call(String method, String path, String accessToken, JsonObject body) {
        Request.Builder request = new Request.Builder().url(TestLineCastApp.server().url() + "api/v1.5/" + path);
        if (accessToken != null) {
            request.header("X-Line-Live-AccessToken", accessToken);
        }
        if ("POST".equals(method)) {
            request.post(RequestBody.create(MediaType.parse("application/json"), body == null ? "{}" : body.toString()));
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            String text = response.body().string();
            if (!response.isSuccessful()) {
                throw new IllegalStateException(path + ": " + text);
            }
            JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
            return envelope.get("result").isJsonObject() ? envelope.getAsJsonObject("result") : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
