package com.linecorp.opengl;

import android.view.Surface;

import com.linecorp.opengl.jni.EGLRendererJNI;

/**
 * An EGL context with its surface, held by the native renderer (libopengljni). The native
 * instance is made on the first reset or createWithSurface, so an unused renderer needs no native
 * library. A window surface context shares the objects of another renderer's context.
 */
public final class EglRenderer {
    public long nativeHandle;
    public boolean initialized;
    public boolean offscreen;
    public int glVersion = 2;
    public int glEsVersionBit = 4;

    /**
     * Makes the native instance if there is none and marks the renderer as not initialized.
     */
    public void reset() {
        if (nativeHandle == 0) {
            try {
                EGLRendererJNI.loadLibrary();
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
            nativeHandle = EGLRendererJNI.newInstance();
        }
        initialized = false;
    }

    /**
     * Builds a window surface context on surface that shares the context of shared.
     */
    public void createWithSurface(Surface surface, EglRenderer shared) {
        reset();
        offscreen = false;
        glVersion = shared.glVersion;
        glEsVersionBit = shared.glEsVersionBit;
        if (!EGLRendererJNI.createWithWindowContext(nativeHandle, surface, 0, glVersion, false, shared.nativeHandle)) {
            throw new IllegalStateException("Could not create EGLRenderer with surface. glVersion: " + glVersion);
        }
        initialized = true;
    }

    public void makeCurrent() {
        EGLRendererJNI.makeCurrent(nativeHandle);
    }

    /**
     * Posts the drawn frame to the surface.
     */
    public void swapBuffers() {
        EGLRendererJNI.render(nativeHandle);
    }

    public void release() {
        EGLRendererJNI.release(nativeHandle);
        initialized = false;
    }
}
