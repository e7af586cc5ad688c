package com.linecorp.andromeda.render.egl;

import androidx.annotation.NonNull;

import com.linecorp.andromeda.common.AndromedaLog;

/**
 * OpenGL 리소스가 포함된 객체는 {@link GLContextResource} 를 상속받아야 한다.
 */
public class GLContextResource {
    /**
     * Guards only renderThread; the initialized flag is not synchronized.
     */
    private final Object threadAccessLock = new Object();
    private GLRenderThread renderThread = null;
    private boolean initialized = false;

    /**
     * 커스텀 된 OpenGL 작업 Thread 를 설정한다.
     *
     * @param renderThread 적용할 OpenGL Thread
     * @return 성공시 true, 이미 다른 Thread 가 설정된 상태시 false
     */
    final boolean attachThread(@NonNull GLRenderThread renderThread) {
        final boolean result;
        synchronized (threadAccessLock) {
            if (this.renderThread == null) {
                this.renderThread = renderThread;
                // Runs under the lock, so overrides must not call back into attach or detach from
                // another thread.
                onThreadAttached(renderThread);
                result = true;
            } else {
                //이미 다른 Thread 가 할당된 경우 해당 동작은 무시된다.
                result = this.renderThread == renderThread;
            }
        }
        AndromedaLog.debug(toString(), "attachThread : " + result + " - " + renderThread.toString());
        return result;
    }

    /**
     * 설정된 OpenGL Thread 를 해제한다.
     */
    final void detachThread() {
        synchronized (threadAccessLock) {
            if (renderThread != null) {
                // The hook is called with the old thread before the field is cleared.
                onThreadDetached(renderThread);
                renderThread = null;
            }
        }
        AndromedaLog.debug(toString(), "detachThread");
    }

    final GLRenderThread getAttachedThread() {
        synchronized (threadAccessLock) {
            return renderThread;
        }
    }

    /**
     * Object 의 OpenGL 리소스를 초기화한다.
     */
    final void initGLResource() {
        // Repeat calls do nothing, so onInitGLResource runs once per init and release pair.
        if (initialized) {
            return;
        }
        initialized = true;
        AndromedaLog.debug(toString(), "initGLResource");
        onInitGLResource();
    }

    /**
     * Object 의 OpenGL 리소스를 사용 중지한다.
     */
    final void releaseGLResource() {
        if (!initialized) {
            return;
        }
        // The flag is cleared before the hook runs, so an exception in the hook still leaves the
        // resource counted as released.
        initialized = false;
        AndromedaLog.debug(toString(), "releaseGLResource");
        onReleaseGLResource();
    }

    final boolean isInitialized() {
        return initialized;
    }

    protected void onInitGLResource() {
    }

    protected void onReleaseGLResource() {
    }

    protected void onThreadAttached(@NonNull GLRenderThread renderThread) {
    }

    protected void onThreadDetached(@NonNull GLRenderThread renderThread) {
    }

    @Override
    public String toString() {
        return "GLContextResource@" + Integer.toHexString(hashCode());
    }
}
