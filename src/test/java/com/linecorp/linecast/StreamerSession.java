package com.linecorp.linecast;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.linecast.util.LoginHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;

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
     * The device's audio engine starting to record. Android's ByteBuffer.allocateDirect gives array-backed buffers,
     * the JVM's do not, so the engine's check for one is left out; its native start is a no-op here anyway.
     * For @Config(shadows = StreamerSession.AudioEngine.class) in tests whose broadcast session connects.
     */
    @Implements(className = "com.linecorp.yuki.live.android.audio.NativeAudioEngine")
    public static class AudioEngine {
        @Implementation
        protected void startRecord() {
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

    /**
     * The publishing engine of the given recorder reports its RTMP session connected (session status 3), as its
     * native side calls back into the engine's broadcaster; the recorder's onBroadcastStarted follows.
     */
    public static void sessionConnected(android.app.Activity recorder) {
        Object engine = field(field(recorder, "recorderManager"), "service");
        ((com.linecorp.yuki.live.android.YukiLiveSingletonService.CallbackListener) field(engine, "callbackListener"))
                .onSessionStatusChanged(3);
    }

    private static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name + " in " + owner.getClass());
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
