/*
 * Java side of a native controller. The constructor creates a native instance, passing this
 * object, and keeps the returned handle. The static n-prefixed natives take that handle to pass
 * start, interrupt and settings into native code. Events come back from native code through
 * package-private @Keep methods, and each is handed to LuaEventDispatcher. The dispatcher posts
 * the event to the main looper and calls the registered LuaEventListener there, dropping it if no
 * listener is set when it runs. No instance method frees the native instance;
 * releaseNativeInstance, which is also reachable by reflection through
 * getNativeInstanceDestroyMethod, destroys a given handle.
 */
package com.linecorp.andromeda.video.lua;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.lang.reflect.Method;

public class FacePlayLuaControl {

    /**
     * Receives events on the main thread through LuaEventDispatcher; transactionId values are
     * passed through unchanged from native code.
     */
    public interface LuaEventListener {

        void onPackageReady(long transactionId);

        void onPackageCleared(long transactionId);

        void onPackageLoadFail(long transactionId);

        void onCaptureScreen();

        void onPlayVibrate();

        /**
         * url receives whatever native code passed as filePath to onPlaySoundItem.
         */
        void onPlaySoundItem(String url, int loopCount);

        void onStopSoundItem(String url);

        void onStartFacePlay();

        void onFinishFacePlay(String jsonResult, double score);

        void onComplete(boolean interrupted);

        void onSendEventMessage(String message);

        void onNotFoundFaceObject();

        void onEnableMic(boolean enabled);

    }

    @Keep
    private static native void nDestroyInstance(long nativeInstance);

    @Keep
    public static void releaseNativeInstance(Long nativeHandle) {
        nDestroyInstance(nativeHandle);
    }

    /**
     * Returns null if the reflective lookup in the static block failed.
     */
    public static Method getNativeInstanceDestroyMethod() {
        return nativeInstanceDestroyMethod;
    }

    @Keep
    private static native long nCreateInstance(Object ref);

    /**
     * Handle passed to every native call; getNativeListenerAddr exposes the same value.
     */
    private final long nativeInstance;
    private final LuaEventDispatcher dispatcher;

    /**
     * Set once by the static initializer, and left null if the lookup throws.
     */
    private static Method nativeInstanceDestroyMethod;

    static {
        try {
            // The name string and the parameter type must match releaseNativeInstance exactly. A
            // mismatch leaves the field null with no error, because the exception is swallowed.
            nativeInstanceDestroyMethod = FacePlayLuaControl.class.getDeclaredMethod("releaseNativeInstance", new Class[]{Long.class});
        } catch (NoSuchMethodException e) {
            // Ignore...
        }
    }

    public FacePlayLuaControl() {
        // dispatcher is assigned only after this call returns, so native code must not deliver
        // callbacks during nCreateInstance.
        nativeInstance = nCreateInstance(this);
        // Bound to the main looper, so the listener runs on the UI thread whichever thread native
        // code calls back on.
        dispatcher = new LuaEventDispatcher(Looper.getMainLooper());
    }

    public long getNativeListenerAddr() {
        return nativeInstance;
    }

    public void setEventListener(LuaEventListener listener) {
        // Posted events read the listener when they run, so a change here also affects events
        // already queued but not yet run.
        dispatcher.setEventListener(listener);
    }

    @Keep
    private static native void nStart(long nativeInstance);

    @Keep
    private static native void nInterrupt(long nativeInstance, boolean connected);

    public void start() {
        nStart(nativeInstance);
    }

    /**
     * connected is passed to native code unchanged; its effect is decided there.
     */
    public void interrupt(boolean connected) {
        nInterrupt(nativeInstance, connected);
    }

    @Keep
    private static native void nSetResult(long nativeInstance, String jsonResult);

    public void setResult(String jsonResult) {
        nSetResult(nativeInstance, jsonResult);
    }

    @Keep
    private static native void nSetLogPath(long nativeInstance, String logPath);

    public void setLogPath(String path) {
        nSetLogPath(nativeInstance, path);
    }


    @Keep
    private static native void nSetFullScreen(long nativeInstance, boolean isFullScreen);

    public void setFullScreen(boolean isFullScreen) {
        nSetFullScreen(nativeInstance, isFullScreen);
    }

    @Keep
    private static native void nSetCaller(long nativeInstance, boolean caller);

    public void setCaller(boolean caller) {
        nSetCaller(nativeInstance, caller);
    }

    @Keep
    private static native void nSetEventMessage(long nativeInstance, String messageJsonLua);

    public void setEventMessage(String messageJsonLua) {
        nSetEventMessage(nativeInstance, messageJsonLua);
    }

    @Keep
    private static native void nSetMyCoordinateConversionMatrix(long nativeInstance, float[] matrix);

    public void setMyCoordinateConversionMatrix(float[] matrix) {
        nSetMyCoordinateConversionMatrix(nativeInstance, matrix);
    }

    @Keep
    private static native void nSetPeerCoordinateConversionMatrix(long nativeInstance, float[] matrix);

    public void setPeerCoordinateConversionMatrix(float[] matrix) {
        nSetPeerCoordinateConversionMatrix(nativeInstance, matrix);
    }

    @Keep
    private static native void nSetRenderedTextureBound(long nativeInstance,
                                                        float left,
                                                        float right,
                                                        float top,
                                                        float bottom);

    /**
     * The order is left, right, top, bottom, not left, top, right, bottom; swapping arguments
     * silently changes the bound.
     */
    public void setRenderedTextureBound(float left, float right, float top, float bottom) {
        nSetRenderedTextureBound(nativeInstance, left, right, top, bottom);
    }

    @Keep
    private static native void nSetReward(long nativeInstance, int level);

    public void setReward(int level) {
        nSetReward(nativeInstance, level);
    }

    @Keep
    private static native void nSetHardMode(long nativeInstance, boolean isHard);

    public void setHardMode(boolean isHard) {
        nSetHardMode(nativeInstance, isHard);
    }

    // Callbacks invoked from native code; forwarded to the listener on the main thread
    @Keep
    void onPackageReady(long transactionId) {
        // Posting returns at once, so the native calling thread never waits for listener work.
        dispatcher.dispatchPackageReady(transactionId);
    }

    @Keep
    void onPackageCleared(long transactionId) {
        dispatcher.dispatchPackageCleared(transactionId);
    }

    @Keep
    void onPackageLoadFail(long transactionId) {
        dispatcher.dispatchPackageLoadFail(transactionId);
    }

    @Keep
    void onStartFacePlay() {
        dispatcher.dispatchStartFacePlay();
    }

    @Keep
    void onFinishFacePlay(String jsonResult, double score) {
        dispatcher.dispatchFinishFacePlay(jsonResult, score);
    }

    @Keep
    void onComplete(boolean interrupted) {
        dispatcher.dispatchComplete(interrupted);
    }

    @Keep
    void onPlayVibrate() {
        dispatcher.dispatchPlayVibrate();
    }

    /**
     * filePath reaches the listener as its url parameter.
     */
    @Keep
    void onPlaySoundItem(String filePath, int loopCount) {
        dispatcher.dispatchPlaySoundItem(filePath, loopCount);
    }

    @Keep
    void onCaptureScreen() {
        dispatcher.dispatchCaptureScreen();
    }

    @Keep
    void onStopSoundItem(String filePath) {
        dispatcher.dispatchStopSoundItem(filePath);
    }

    @Keep
    void onSendEventMessage(String messageJson) {
        dispatcher.dispatchSendEventMessage(messageJson);
    }

    @Keep
    void onNotFoundFaceObject() {
        dispatcher.dispatchNotFoundFaceObject();
    }

    @Keep
    void onEnableMic(boolean enabled) {
        dispatcher.dispatchEnableMic(enabled);
    }

    /**
     * Moves events onto the handler's looper; each dispatch method posts one Runnable, and the
     * handler runs posted Runnables in order.
     */
    static class LuaEventDispatcher {
        /**
         * Written by setEventListener and read inside each Runnable, so the listener used is the
         * one current at run time, not at post time.
         */
        private LuaEventListener eventListener;
        private final Handler handler;

        LuaEventDispatcher(@NonNull Looper looper) {
            this.handler = new Handler(looper);
        }

        void setEventListener(LuaEventListener listener) {
            eventListener = listener;
        }

        void dispatchPackageReady(final long transactionId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // With no listener at run time, the event is dropped rather than kept for a
                    // listener set later.
                    if (eventListener != null) {
                        eventListener.onPackageReady(transactionId);
                    }
                }
            });
        }

        void dispatchPackageCleared(final long transactionId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onPackageCleared(transactionId);
                    }
                }
            });
        }

        void dispatchPackageLoadFail(final long transactionId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onPackageLoadFail(transactionId);
                    }
                }
            });
        }

        void dispatchStartFacePlay() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onStartFacePlay();
                    }
                }
            });
        }

        void dispatchFinishFacePlay(final String jsonResult, final double score) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onFinishFacePlay(jsonResult, score);
                    }
                }
            });
        }

        /**
         * The parameter named interrupt is forwarded as the listener's interrupted argument.
         */
        void dispatchComplete(final boolean interrupt) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onComplete(interrupt);
                    }
                }
            });
        }

        void dispatchCaptureScreen() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onCaptureScreen();
                    }
                }
            });
        }

        void dispatchPlayVibrate() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onPlayVibrate();
                    }
                }
            });
        }

        /**
         * loopCount is passed through unchanged; its meaning is left to the listener.
         */
        void dispatchPlaySoundItem(final String filePath, final int loopCount) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onPlaySoundItem(filePath, loopCount);
                    }
                }
            });
        }

        void dispatchStopSoundItem(final String filePath) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onStopSoundItem(filePath);
                    }
                }
            });
        }

        void dispatchSendEventMessage(final String messageJson) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onSendEventMessage(messageJson);
                    }
                }
            });
        }

        void dispatchNotFoundFaceObject() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onNotFoundFaceObject();
                    }
                }
            });
        }

        void dispatchEnableMic(final boolean enabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Same run-time null check as every other dispatch, so a mic toggle sent
                    // before a listener is set is lost.
                    if (eventListener != null) {
                        eventListener.onEnableMic(enabled);
                    }
                }
            });
        }
    }
}
