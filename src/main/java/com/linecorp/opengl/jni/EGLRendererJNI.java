/*
 * Declares the Java side of a native EGL renderer. newInstance returns a long handle that every
 * other call takes, and releaseInstance frees it. A handle is set up with one of the create
 * variants, either on an Android Surface window or on an offscreen pixel buffer, and may share a
 * context passed as a long. loadLibrary must run before any native method is called. Most entry
 * points are static synchronized and so serialize on the class object; render and
 * renderWithPresentationTime are not, so they can run alongside those calls.
 */
package com.linecorp.opengl.jni;

import android.view.Surface;

public class EGLRendererJNI {

    public synchronized static native long newInstance();
    public synchronized static native void releaseInstance(long instanceId);

    public synchronized static native boolean createWithWindowContext(long instanceId, Surface surface, int numSamples, int glesVersion,
                                                   boolean runOnMainThread, long sharedContext);

    public synchronized static native boolean createWithWindow(long instanceId, Surface window, int depthSize, int stencilSize,
                                            boolean runOnMainThread, long sharedContext);

    public synchronized static native boolean createWithPixelBufferContext(long instanceId, int depthSize, int stencilSize,
                                                        int version, int numSamples, boolean runOnMainThread, long sharedContext);

    public synchronized static native boolean createWithPixelBuffer(long instanceId, int depthSize, int stencilSize, int version,
                                             int numSamples, boolean runOnMainThread, long sharedContext);

    public synchronized static native boolean makeCurrent(long instanceId);

    public synchronized static native void release(long instanceId);

    public synchronized static native boolean checkExtension(long instanceId, String extName);

    public static native void render(long instanceId);

    public static native void renderWithPresentationTime(long instanceId, long presentationTime);

    public synchronized static native void resize(long instanceId, int width, int height);

    public synchronized static native int getWidth(long instanceId);

    public synchronized static native int getHeight(long instanceId);

    public static synchronized void loadLibrary() throws Throwable {
        // Loads the native library behind every native method above; calling one of them before
        // this throws UnsatisfiedLinkError.
        System.loadLibrary("opengljni");
    }
}
