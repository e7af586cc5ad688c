/*
 * Holds the native EGL renderer instance used through EGLRendererJNI, together with the GL version
 * and version-bit values passed when a context is created. ensureCreated creates the instance
 * lazily. release frees only the context and clears contextCreated. The native instance itself is
 * freed only when the object is finalized.
 */
package com.linecorp.opengl;

import com.linecorp.opengl.jni.EGLRendererJNI;

public final class EglRendererHandle {
    public Long handle;
    public boolean initAttempted;
    public boolean contextCreated;
    public int glVersion;
    public int glEsVersionBit;
    
    public EglRendererHandle() {
        glVersion = 2;
        glEsVersionBit = 4;
    }

    public EglRendererHandle(byte unused) {
        this();
    }

    public final void render() {
        EGLRendererJNI.render(handle);
    }

    public final void makeCurrent() {
        EGLRendererJNI.makeCurrent(handle);
    }

    public final void release() {
        EGLRendererJNI.release(handle);
        contextCreated = false;
    }

    /**
     * Restores the default values only while no context exists, and returns false otherwise.
     */
    public final boolean resetVersion() {
        if (contextCreated)
            return false;
        glVersion = 2;
        glEsVersionBit = 4;
        return true;
    }

    @Override
    protected final void finalize() throws Throwable {
        if (handle != null)
            EGLRendererJNI.releaseInstance(handle);
        super.finalize();
    }

    /**
     * Loads the native library before the first instance is made; later calls reuse the existing
     * handle.
     */
    public final void ensureCreated() throws Throwable {
        if (handle == null) {
            EGLRendererJNI.loadLibrary();
            handle = EGLRendererJNI.newInstance();
        }
    }
}
