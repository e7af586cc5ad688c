/*
 * Stand-in for the Samsung Camera SDK's capture processor (proprietary jar, on no registry). It has
 * no vendor image processing: it passes the platform camera2 callbacks, sessions and requests
 * through unchanged, and a still capture reports an error.
 */
package com.samsung.android.sdk.camera;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Handler;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A single lazily created instance returns the caller's own camera2 callbacks and requests, builds
 * a regular-mode SessionConfiguration from the outputs, and accepts initialize, deinitialize and
 * parameters without keeping any of them.
 */
public class SCameraCaptureProcessor {
    public static final String PARAMETER_ENABLE_FACE_BEAUTY = "enable_face_beauty";
    /** The error code a capture reports when no vendor processor is present. */
    public static final int ERROR_NOT_SUPPORTED = -1;

    private static SCameraCaptureProcessor instance;

    public static class CaptureParameter<T> {
        public final CaptureRequest.Key<T> key;
        public final T value;

        public CaptureParameter(CaptureRequest.Key<T> key, T value) {
            this.key = key;
            this.value = value;
        }
    }

    public abstract static class CaptureCallback {
        public void onShutter() {
        }

        public void onError(int errorCode) {
        }

        public void onPictureAvailable(ByteBuffer buffer) {
        }
    }

    public static synchronized SCameraCaptureProcessor getInstance() {
        if (instance == null) {
            instance = new SCameraCaptureProcessor();
        }
        return instance;
    }

    public void initialize(Context context, String cameraId, Size pictureSize) {
    }

    public void deinitialize() {
    }

    public <T> void setProcessorParameter(String key, T value) {
    }

    public CameraDevice.StateCallback createStateCallback(CameraDevice.StateCallback callback, Handler handler) {
        return callback;
    }

    public SessionConfiguration createSessionConfiguration(List<OutputConfiguration> outputs,
                                                           CameraCaptureSession.StateCallback callback,
                                                           Handler handler) {
        // A null handler runs session callbacks on the calling thread; any other handler gets them
        // posted to it.
        Executor executor = handler == null ? Runnable::run : handler::post;
        return new SessionConfiguration(SessionConfiguration.SESSION_REGULAR, outputs, executor, callback);
    }

    public CameraCaptureSession.CaptureCallback createCaptureCallback(CameraCaptureSession.CaptureCallback callback,
                                                                      Handler handler) {
        return callback;
    }

    public CaptureRequest buildCaptureRequest(CaptureRequest.Builder builder) {
        return builder.build();
    }

    public void capture(CameraCaptureSession session, CaptureCallback callback, Handler handler,
                        List<CaptureParameter> parameters) {
        callback.onError(ERROR_NOT_SUPPORTED);
    }
}
