package com.linecorp.andromeda.render.egl;

import android.view.Surface;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.common.AndromedaLog;
import com.linecorp.andromeda.render.jni.RenderNativeBase;

/**
 * Main EGL 을 정의한다. OpenGL Context 생성을 위해 사용된다.
 */
public final class EGLCore extends RenderNativeBase {
    /**
     * Returned when the core is not initialized, so getErrorCode reports no error instead of
     * calling into native code.
     */
    private static final int EGL_SUCCESS = 0x3000;

    @NonNull
    private final EGLNativeInterface eglInterface;
    /**
     * Guarded by the synchronized init and release; isInitialized reads it without a lock.
     */
    private boolean initialized = false;

    EGLCore() {
        eglInterface = nativeInterface.getEGLInterface();
    }

    /**
     * OpenGL Context 를 초기화한다.
     *
     * @return 성공/실패
     */
    public final synchronized boolean init() {
        if (initialized) {
            return true;
        }

        // Stays false when native init fails, so a later call to init tries again.
        initialized = eglInterface.coreInit(getNativeInstance().address);
        return initialized;
    }

    /**
     * OpenGL Context 를 해제한다.
     */
    public final synchronized void release() {
        if (!initialized) {
            return;
        }
        // Ordinary calls after release return 0 or false until init succeeds again.
        eglInterface.coreRelease(getNativeInstance().address);
        initialized = false;
    }

    /**
     * @return 초기화 되었는지 여부
     */
    public final boolean isInitialized() {
        return initialized;
    }

    /**
     * EGL Context 를 생성시킨다.
     *
     * @return 성공시 0 이 아닌 값이 리턴됨.
     */
    final long createContext() {
        // Zero means failure to callers, and the destroy methods ignore a zero handle.
        if (!initialized) {
            return 0;
        }

        final long result = eglInterface.coreCreateContext(getNativeInstance().address);
        AndromedaLog.debug(toString(), "createContext : " + result);
        return result;
    }

    /**
     * EGL Context 를 파괴시킨다.
     */
    final void destroyContext(long context) {
        if (!initialized || context == 0) {
            return;
        }
        AndromedaLog.debug(toString(), "destroyContext : " + context);
        eglInterface.coreDestroyContext(getNativeInstance().address, context);
    }

    /**
     * OpenGL 에서 관리되는 EGL Surface 를 생성한다.
     *
     * @param window EGL Surface 를 생성할 Surface
     * @return 성공시 0 이 아닌 값이 반환됨.
     */
    final long createSurface(Surface window) {
        // A null window returns 0 without reaching native code.
        if (!initialized || window == null) {
            return 0;
        }

        final long result = eglInterface.coreCreateWindowSurface(getNativeInstance().address, window);
        AndromedaLog.debug(toString(), "createSurface : " + result);
        return result;
    }

    /**
     * OpenGL 에 관리되는 EGL Surface 를 파괴시킨다.
     */
    final void destroySurface(long surface) {
        // Destroying before init or with a zero handle does nothing, so a failed create can be
        // cleaned up without a check.
        if (!initialized || surface == 0) {
            return;
        }

        AndromedaLog.debug(toString(), "destroySurface : " + surface);
        eglInterface.coreDestroyWindowSurface(getNativeInstance().address, surface);
    }

    /**
     * 지정된 Surface 와 Context 를 OpenGL 의 현재 스레드에 연결시킨다.
     */
    final boolean makeCurrent(long surface, long context) {
        if (!initialized) {
            return false;
        }
        AndromedaLog.debug(toString(), "makeCurrent : " + surface + " - " + context);
        // A handle is passed straight through, so the caller must keep surface and context from
        // this same core.
        return eglInterface.coreMakeCurrent(getNativeInstance().address, surface, context);
    }

    /**
     * Surface 에 그려진 결과를 화면에 보여진다.
     */
    final boolean swapBuffer(long surface) {
        if (!initialized) {
            return false;
        }
        AndromedaLog.debug(toString(), "swapBuffer : " + surface);
        return eglInterface.coreSwapBuffer(getNativeInstance().address, surface);
    }

    /**
     * @return OpenGL Thread 에 적용된 EGL Context 값을 리턴한다.
     */
    final long getCurrentContext() {
        if (!initialized) {
            return 0;
        }
        return eglInterface.coreGetCurrentContext(getNativeInstance().address);
    }

    /**
     * @return OpenGL Thread 에 적용된 EGL Surface 값을 리턴한다.
     */
    final long getCurrentSurface() {
        if (!initialized) {
            return 0;
        }
        return eglInterface.coreGetCurrentSurface(getNativeInstance().address);
    }

    /**
     * @return OpenGL Thread 에서 마지막 수행된 결과의 에러값을 리턴한다.
     */
    final int getErrorCode() {
        if (!initialized) {
            return EGL_SUCCESS;
        }
        return eglInterface.coreGetErrorCode(getNativeInstance().address);
    }

    @Override
    public final String toString() {
        return "EGLCore(" + getNativeInstance() + ")";
    }
}
