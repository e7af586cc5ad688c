package com.linecorp.kuru.video.gl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The EGL objects of a context shared with the caller's context; the extractor fills and clears
 * the fields.
 */
public final class EglContextHolder {
    public EGL10 egl;
    public EGLDisplay display;
    public EGLContext context;
    public EGLSurface surface;

    public void checkError(String msg) {
        int error = egl.eglGetError();
        if (error != EGL10.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
