package com.linecorp.linecast;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * A streamer's device for the recorder tests: an account on the local API server signed in to the app, an ARM
 * device (the recorder refuses other CPUs) with camera, microphone and storage granted.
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

    private StreamerSession() {
    }

    /**
     * Signs up an account on the server, signs the app in with it; the device is an ARM phone with a front camera
     * and grants the recorder's permissions.
     */
    public static String[] signIn(String name) {
        String[] user = TestAccounts.user(name, "JP");
        TestAccounts.signIn(user, name);
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return user;
    }
}
