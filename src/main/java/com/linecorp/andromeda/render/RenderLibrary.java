package com.linecorp.andromeda.render;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.andromeda.render.common.RenderPixelFormat;
import com.linecorp.andromeda.render.common.RenderSourceType;
import com.linecorp.andromeda.render.jni.RenderNativeInterface;
import com.linecorp.andromeda.render.jni.RenderSharedLibrary;

public final class RenderLibrary {
    /**
     * Read once at class load; getNativeInterface() asks again while this is still null.
     */
    private static RenderNativeInterface jniRenderNativeInterface = RenderSharedLibrary.INSTANCE.getNativeInterface();

    public static boolean prepare(Context context) {
        return RenderSharedLibrary.INSTANCE.load(context);
    }

    @NonNull
    public static RenderNativeInterface getNativeInterface() {
        // A non-null native interface is cached and reused; the mock is never cached, so later
        // calls try the native one again.
        if (jniRenderNativeInterface != null) {
            return jniRenderNativeInterface;
        }

        jniRenderNativeInterface = RenderSharedLibrary.INSTANCE.getNativeInterface();
        // falls back to the mock interface while the native one is unavailable
        return jniRenderNativeInterface == null
                ? RenderSharedLibrary.MOCK_INTERFACE
                : jniRenderNativeInterface;
    }

    /**
     * Create a rendering engine.
     * A {@link RenderSourceType#TEXTURE} engine always uses {@link RenderPixelFormat#RGBA}.
     *
     * @param type source type of rendering input.
     * @param pixelFormat output pixel format of rendering result.
     * @return a rendering engine instance, or null if the native library is not loaded.
     * @see RenderSourceType
     * @see RenderPixelFormat
     */
    @Nullable
    public static RenderEngine newRenderEngineInstance(@NonNull RenderSourceType type, @NonNull RenderPixelFormat pixelFormat) {
        if (isNativePrepared()) {
            // For a TEXTURE source the requested pixel format is ignored and RGBA is used.
            if (type == RenderSourceType.TEXTURE) {
                return new RenderEngine(RenderSourceType.TEXTURE, RenderPixelFormat.RGBA);
            } else {
                return new RenderEngine(type, pixelFormat);
            }
        } else {
            return null;
        }
    }

    /**
     * Create a render output for render target.
     *
     * @param pixelFormat output pixel format of rendering result.
     * @return a render output instance, or null if the native library is not loaded.
     * @see RenderPixelFormat
     */
    @Nullable
    public static RenderOutput newOutputInstance(@NonNull RenderPixelFormat pixelFormat) {
        if (isNativePrepared()) {
            return new RenderOutput(pixelFormat);
        } else {
            return null;
        }
    }

    /**
     * Keeps strides by default.
     */
    @Nullable
    public static RenderByteBufferOutput newByteBufferOutputInstance() {
        return newByteBufferOutputInstance(true);
    }

    @Nullable
    public static RenderByteBufferOutput newByteBufferOutputInstance(boolean saveStrides) {
        if (isNativePrepared()) {
            return new RenderByteBufferOutput(saveStrides);
        } else {
            return null;
        }
    }

    static boolean isNativePrepared() {
        // Tries to load the library when it is not yet loaded, so the first call may do the
        // loading.
        return RenderSharedLibrary.INSTANCE.isLoaded() || RenderSharedLibrary.INSTANCE.load();
    }

    private RenderLibrary() {
    }
}
